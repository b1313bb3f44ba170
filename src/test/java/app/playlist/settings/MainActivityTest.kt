package app.playlist.settings

import android.widget.ListView
import com.takwene.masterPackage.application.MyApplication
import com.takwene.sha3byat.R
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : StubServerTest() {
    @Test
    fun showsTheServersTracksAndCachesThem() {
        val list = startApp().findViewById<ListView>(R.id.tracks)!!
        assertEquals("Morning Song", list.getItemAtPosition(0))
        stopServer()
        // With the server gone, a new start shows the cached list
        assertEquals(2, startApp().findViewById<ListView>(R.id.tracks)!!.count)
        assertEquals(2, MyApplication.getDatabase().getTracks().size)
    }
}
