/*
 * End-to-end Robolectric tests that start the stub server as a separate process before each test
 * and stop it after. Each test drives MainActivity and its dialogs by clicks, then checks both
 * what the screens show and what the server holds. idle and waitUntil advance the main looper
 * while Retrofit works on its own threads, and offline hides the active network for a block.
 */
package app.playlist.settings

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.takwene.masterPackage.application.MyApplication
import com.takwene.masterPackage.utils.LanguageStore
import com.takwene.masterPackage.utils.PreferenceHelper
import com.takwene.masterPackage.view.activity.MainActivity
import com.takwene.sha3byat.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

/** Drives the app's screens under Robolectric against a fresh stubs/server.py on the app's port. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var server: Process
    private lateinit var app: MainActivity

    @Before
    fun startServer() {
        // inheritIO sends the server's output to the test log.
        server = ProcessBuilder("python3", "stubs/server.py").inheritIO().start()
        // Blocks until the port accepts a connection, so no request races the server's start.
        waitUntil { runCatching { Socket("localhost", 8765).close() }.isSuccess }
    }

    @After
    fun stopServer() {
        server.destroy()
        // Waiting for the process to exit frees the port before a later startServer binds it
        // again.
        server.waitFor()
    }

    /**
     * Runs every task queued on the main looper, such as list.post and runOnUiThread blocks and
     * LiveData dispatches.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(condition: () -> Boolean) {
        // 300 tries with 20 ms sleeps, about 6 seconds plus idle time, before the test fails.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Gson given List::class.java yields a list of maps, which is why the tests cast entries to
     * Map.
     */
    private fun playlists() = Gson().fromJson(URL("http://localhost:8765/playlists?token=user-token").readText(), List::class.java)

    /**
     * setup() takes the activity through create, start and resume. The stub serves two tracks, so
     * two rows mean loading has finished.
     */
    private fun startApp() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        app = it
        waitUntil { it.findViewById<ListView>(R.id.tracks)!!.count == 2 }
    }

    private inline fun <reified T : DialogFragment> shown() = app.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    private fun DialogFragment.click(id: Int) = (dialog as AlertDialog).getButton(id).performClick()

    /**
     * Error dialogs may sit in this fragment's child manager or in the activity's, so both are
     * searched and their message texts returned.
     */
    private fun DialogFragment.errorShown() = (childFragmentManager.fragments + app.supportFragmentManager.fragments)
        .filterIsInstance<ErrorDialogFragment>().map { it.dialog!!.findViewById<TextView>(android.R.id.message)!!.text }

    private fun offline(block: () -> Unit) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        // With no active network, the app's connectivity checks report no connection until the
        // network is restored.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        block()
        shadowOf(connectivity).setActiveNetworkInfo(network)
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    // The newest PlaylistResultDialog's list, once loaded
    private fun resultList(): ListView {
        // Lets the dialog be added before it is looked up; the adapter is only set once the
        // playlists answer arrives.
        idle()
        val list = shown<PlaylistResultDialog>()!!.dialog!!.window!!.decorView.find(ListView::class.java)!!
        waitUntil { list.adapter != null }
        return list
    }

    // Taps the first track, then New playlist
    private fun openCreateDialog(): CreateNewPlaylistDialog {
        // Taps position 0, whose track the later assertions expect to be t1.
        app.findViewById<ListView>(R.id.tracks)!!.performItemClick(null, 0, 0)
        // Waiting for the list lets the loading dialog close before New playlist is tapped.
        resultList()
        shown<PlaylistResultDialog>()!!.click(BUTTON_POSITIVE)
        waitUntil { shown<CreateNewPlaylistDialog>() != null }
        return shown<CreateNewPlaylistDialog>()!!
    }

    private fun CreateNewPlaylistDialog.create(name: String) {
        requireView().findViewById<EditText>(R.id.playlistname)!!.setText(name)
        requireView().findViewById<View>(R.id.create_new_playList)!!.performClick()
        idle()
    }

    @Test
    fun showsTheServersTracksAndCachesThem() {
        // The first run fetches from the server. After the server stops, a second activity still
        // lists both tracks from the cache.
        assertEquals("Morning Song", startApp().findViewById<ListView>(R.id.tracks)!!.getItemAtPosition(0))
        stopServer()
        assertEquals(2, startApp().findViewById<ListView>(R.id.tracks)!!.count)
    }

    private fun pickLanguage(position: Int): View {
        startApp().findViewById<Button>(R.id.language)!!.performClick()
        idle()
        val view = shown<ChangeLanguageDialog>()!!.requireView()
        view.findViewById<RecyclerView>(R.id.language_rec)!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return view
    }

    @Test
    fun changeLanguageSavesItAndRestartsTheAppInIt() {
        // Row 1 is the "ar" entry in LanguageStore's order.
        pickLanguage(1).findViewById<View>(R.id.change)!!.performClick()
        assertEquals("ar", PreferenceHelper.getString("AppDefaultLanguage", null))
        // The track cache is emptied, so the next start fetches the tracks again.
        assertTrue(MyApplication.getDatabase().getTracks().isEmpty())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(FLAG_ACTIVITY_CLEAR_TASK or FLAG_ACTIVITY_NEW_TASK, intent.flags)
        // Starting the captured intent should give an activity whose Language button uses the ar
        // resources.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("اللغة", restarted.findViewById<Button>(R.id.language)!!.text)
    }

    @Test
    fun cancelLeavesTheLanguageAsItWas() {
        // The snapshot holds copies, since comparing against the same objects would always pass.
        // The unselected row is picked so that a kept change would show.
        val languages = LanguageStore.languages.map { it.copy() }
        pickLanguage(languages.indexOfFirst { !it.selected }).findViewById<View>(R.id.cancel)!!.performClick()
        assertEquals(languages, LanguageStore.languages)
        assertNull(PreferenceHelper.getString("AppDefaultLanguage", null))
    }

    @Test
    fun createsAPlaylistWithTheTrackAndListsIt() {
        startApp()
        // Cancel goes back to the playlists
        openCreateDialog().requireView().findViewById<View>(R.id.cancel)!!.performClick()
        assertEquals(0, resultList().count)
        var dialog = openCreateDialog()
        // An empty name shows a field error and sends nothing.
        dialog.create("")
        assertEquals("Enter a playlist name", dialog.requireView().findViewById<EditText>(R.id.playlistname)!!.error)
        assertTrue(playlists().isEmpty())
        dialog.create("Road")
        // On success the dialog closes and the server holds the chosen track.
        waitUntil { !dialog.isAdded }
        assertEquals(listOf("t1"), (playlists().single() as Map<*, *>)["tracks"])
        assertEquals("Road", resultList().getItemAtPosition(0))
        // The server refuses a name the user has: the dialog stays, with no message
        dialog = openCreateDialog()
        dialog.create("Road")
        // Once the loading dialog is gone, the server's refusal has been handled.
        waitUntil { shown<LoadingDialogFragment>() == null }
        assertTrue(dialog.isAdded && dialog.errorShown().isEmpty())
        assertEquals(1, playlists().size)
    }

    @Test
    fun createReportsNoNetworkAndAnUnreachableServer() {
        startApp()
        val dialog = openCreateDialog()
        offline {
            // With no network, the error appears at once and the server receives nothing.
            dialog.create("Road")
            assertEquals(listOf("No internet connection"), dialog.errorShown())
            assertTrue(playlists().isEmpty())
        }
        stopServer()
        // With the process stopped, the connection is refused, which the app reports as server not
        // found.
        dialog.create("Road")
        waitUntil { dialog.errorShown().contains("Server not found") }
        assertTrue(dialog.isAdded)
        // Retry creates it once the server is back
        startServer()
        // Retry on the error dialog creates the playlist again, now that the server is up.
        shown<ErrorDialogFragment>()!!.click(BUTTON_POSITIVE)
        waitUntil { !dialog.isAdded }
        assertEquals(1, playlists().size)
    }

    // Creates "Road" through the app and opens its settings sheet from the PlaylistResultDialog that follows
    private fun openSheet(): PlayListSettingBottomSheetDialog {
        startApp()
        openCreateDialog().create("Road")
        waitUntil { shown<CreateNewPlaylistDialog>() == null }
        resultList().performItemClick(null, 0, 0)
        idle()
        // PlaylistResultDialog shows the sheet through its childFragmentManager, and single()
        // checks that it is the only child.
        return shown<PlaylistResultDialog>()!!.childFragmentManager.fragments.single() as PlayListSettingBottomSheetDialog
    }

    private fun PlayListSettingBottomSheetDialog.tap(id: Int) {
        requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    @Test
    fun editRenamesThePlaylistAndRefreshesTheList() {
        val sheet = openSheet()
        sheet.tap(R.id.edit_laYOUT)
        val nameDialog = shown<PlayListNameDialogFragment>()!!
        // OK with an empty field leaves the name dialog open with a field error.
        nameDialog.click(BUTTON_POSITIVE)
        assertEquals("Enter a playlist name", nameDialog.dialog!!.window!!.decorView.find(EditText::class.java)!!.error)
        nameDialog.dialog!!.window!!.decorView.find(EditText::class.java)!!.setText("Drive")
        nameDialog.click(BUTTON_POSITIVE)
        // The sheet's refresh callback reloads the playlists, so the list shows the new name.
        waitUntil { resultList().getItemAtPosition(0) == "Drive" }
        assertEquals("Drive", (playlists().single() as Map<*, *>)["name"])
        assertEquals("Playlist updated", ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isAdded)
    }

    @Test
    fun deleteRemovesThePlaylistOnceConfirmed() {
        val sheet = openSheet()
        sheet.tap(R.id.delete_layout)
        // Confirming sends the delete; the refreshed list then has no rows.
        shown<ConfirmDeleteDialogFragment>()!!.click(BUTTON_POSITIVE)
        waitUntil { resultList().count == 0 }
        assertTrue(playlists().isEmpty())
        assertFalse(sheet.isAdded)
    }

    @Test
    fun editAndDeleteReportEachFailure() {
        val sheet = openSheet()
        offline {
            sheet.tap(R.id.edit_laYOUT)
            sheet.tap(R.id.delete_layout)
            assertEquals(listOf("No internet connection", "No internet connection"), sheet.errorShown())
            assertTrue(shown<PlayListNameDialogFragment>() == null && shown<ConfirmDeleteDialogFragment>() == null)
        }
        // Deleted behind the app's back, the server answers an error
        val delete = URL("http://localhost:8765/playlists?id=1&token=user-token").openConnection() as HttpURLConnection
        delete.requestMethod = "DELETE"
        assertEquals(200, delete.responseCode)
        sheet.tap(R.id.edit_laYOUT)
        shown<PlayListNameDialogFragment>()!!.apply { dialog!!.window!!.decorView.find(EditText::class.java)!!.setText("Drive") }
            .click(BUTTON_POSITIVE)
        // The server rejects an update to a playlist it no longer has, and a non-success answer
        // maps to 124, shown as something went wrong.
        waitUntil { sheet.errorShown().contains("Something went wrong") }
        stopServer()
        sheet.tap(R.id.delete_layout)
        shown<ConfirmDeleteDialogFragment>()!!.click(BUTTON_POSITIVE)
        // A refused connection maps to 123, shown as server not found, and the sheet stays open.
        waitUntil { sheet.errorShown().contains("Server not found") }
        assertTrue(sheet.isAdded)
    }
}
