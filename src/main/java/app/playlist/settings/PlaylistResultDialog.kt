/*
 * Shows the user's playlists in a ListView inside an AlertDialog. loadPlaylists shows the shared
 * loading dialog, fetches the playlists, then dismisses that dialog and fills the list. Tapping a
 * row opens that playlist's settings sheet, whose refresh callback reloads the same list. New
 * playlist passes the same loading dialog and track to CreateNewPlaylistDialog.
 */
package app.playlist.settings

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.callbacks.RefreshCallback
import com.takwene.masterPackage.data.network.ApiService
import com.takwene.masterPackage.models.Playlist
import com.takwene.masterPackage.models.Track
import com.takwene.masterPackage.utils.Constants
import com.takwene.sha3byat.R
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's playlists. A playlist opens its settings sheet; New playlist asks for a new one
 * holding track.
 */
class PlaylistResultDialog(private val loadingDialogFragment: LoadingDialogFragment, private val track: Track) :
    DialogFragment(), KodeinAware {

    /**
     * Takes the Kodein container from the app, which supplies apiService.
     */
    override val kodein by closestKodein()
    private val apiService: ApiService by instance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val list = ListView(requireContext())
        // The list is empty when the dialog first appears; the network answer fills it later.
        loadPlaylists(list)
        return AlertDialog.Builder(requireContext()).setView(list)
            .setPositiveButton(R.string.new_playlist) { _, _ ->
                CreateNewPlaylistDialog(loadingDialogFragment, track).show(requireActivity().supportFragmentManager, "")
            }
            .create()
    }

    private fun loadPlaylists(list: ListView) {
        loadingDialogFragment.show(requireActivity().supportFragmentManager, "")
        apiService.getPlayLists(Constants.TOKEN).enqueue(object : Callback<List<Playlist>> {
            // A failed call and an answer with no body both end in an empty list, so errors show
            // up as no playlists.
            override fun onResponse(call: Call<List<Playlist>>, response: Response<List<Playlist>>) =
                show(response.body().orEmpty())

            override fun onFailure(call: Call<List<Playlist>>, t: Throwable) = show(emptyList())

            fun show(playlists: List<Playlist>) {
                // list.post runs the dismissal and the adapter change on the main thread.
                list.post {
                    loadingDialogFragment.dismiss()
                    // Names are mapped in order, so a row's position indexes the same playlist in
                    // playlists.
                    list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, playlists.map { it.name })
                    list.setOnItemClickListener { _, _, position, _ ->
                        PlayListSettingBottomSheetDialog(playlists[position].id, RefreshCallback { loadPlaylists(list) })
                            .show(childFragmentManager, "")
                    }
                }
            }
        })
    }
}
