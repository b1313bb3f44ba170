package app.playlist.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.takwene.masterPackage.view.activity.MainActivity
import com.takwene.sha3byat.R
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.Socket
import java.net.URL

/** Runs each test against a fresh stubs/server.py on the app's port, and drives the app's screens. */
@RunWith(RobolectricTestRunner::class)
abstract class StubServerTest {
    private lateinit var server: Process

    @Before
    fun startServer() {
        server = ProcessBuilder("python3", "stubs/server.py").inheritIO().start()
        waitUntil { runCatching { Socket("localhost", 8765).close() }.isSuccess }
    }

    @After
    fun stopServer() {
        server.destroy()
        server.waitFor()
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun playlists(): List<*> = Gson().fromJson(URL("http://localhost:8765/playlists?token=user-token").readText(), List::class.java)

    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        waitUntil { it.findViewById<ListView>(R.id.tracks)!!.count == 2 }
    }

    inline fun <reified T : DialogFragment> MainActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    /** Taps the first track and waits for its PlaylistResultDialog to list the user's playlists. */
    fun openPlaylists(app: MainActivity): ListView {
        app.findViewById<ListView>(R.id.tracks)!!.performItemClick(null, 0, 0)
        val list = app.shown<PlaylistResultDialog>()!!.dialog!!.window!!.decorView.find(ListView::class.java)!!
        waitUntil { list.adapter != null }
        return list
    }
}
