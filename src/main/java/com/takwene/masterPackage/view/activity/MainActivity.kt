/*
 * Shows the track list, taken from the local cache when it has rows and otherwise fetched from the
 * server and then cached. attachBaseContext applies the saved language before any resources load.
 * Tapping a track opens PlaylistResultDialog for it, with a fresh loading dialog.
 */
package com.takwene.masterPackage.view.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.playlist.settings.ChangeLanguageDialog
import app.playlist.settings.LoadingDialogFragment
import app.playlist.settings.PlaylistResultDialog
import com.takwene.masterPackage.application.MyApplication
import com.takwene.masterPackage.data.network.ApiService
import com.takwene.masterPackage.models.Track
import com.takwene.masterPackage.utils.PreferenceHelper
import com.takwene.sha3byat.R
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/** The track list; a track opens its playlists, Language opens ChangeLanguageDialog. */
class MainActivity : AppCompatActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val apiService: ApiService by instance()

    // Shows the app in the language ChangeLanguageDialog saved
    override fun attachBaseContext(newBase: Context) {
        val language = PreferenceHelper.getString("Locale.Helper.Selected.Language", null)
        val configuration = Configuration(newBase.resources.configuration)
        // With no saved language, the device's configuration is kept. A saved "ar" makes resources
        // resolve from the ar-qualified folders.
        if (language != null) configuration.setLocale(Locale(language))
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.language)!!.setOnClickListener { ChangeLanguageDialog().show(supportFragmentManager, "") }
        // This is set in MyApplication.onCreate, which runs before any activity is created.
        val database = MyApplication.getDatabase()
        val tracks = database.getTracks()
        // If the server answered an empty list, the cache stays empty, so the list is fetched
        // again on the next start.
        if (tracks.isNotEmpty()) {
            showTracks(tracks)
            return
        }
        // Nothing cached yet, or the cache was cleared: the list is fetched from the server
        apiService.getTracks().enqueue(object : Callback<List<Track>> {
            override fun onResponse(call: Call<List<Track>>, response: Response<List<Track>>) {
                // A non-2xx answer has no body, so the method ends here with the
                // something-went-wrong toast.
                val fetched = response.body() ?: return showError(R.string.something_go_wrong)
                // The tracks are saved before they are shown, on the callback's thread, so the
                // next start reads the cache instead.
                database.saveTracks(fetched)
                runOnUiThread { showTracks(fetched) }
            }

            // Any transport failure, not only an unreachable server, shows the server-not-found
            // toast.
            override fun onFailure(call: Call<List<Track>>, t: Throwable) = showError(R.string.server_not_found)
        })
    }

    /**
     * runOnUiThread lets both callbacks call this from whatever thread they run on.
     */
    private fun showError(message: Int) = runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_LONG).show() }

    private fun showTracks(tracks: List<Track>) {
        val list = findViewById<ListView>(R.id.tracks)!!
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tracks.map { it.name })
        // tracks and the adapter's names share the same order, so position picks the tapped track.
        list.setOnItemClickListener { _, _, position, _ ->
            PlaylistResultDialog(LoadingDialogFragment(), tracks[position]).show(supportFragmentManager, "")
        }
    }

    // ChangeLanguageDialog starts the new MainActivity
    fun restart() = finish()
}
