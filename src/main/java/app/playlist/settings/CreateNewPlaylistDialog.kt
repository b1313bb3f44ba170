/*
 * Asks for a playlist name and creates a server playlist that contains the given track.
 * createPlaylist checks that the name is not empty and that a network is connected, then shows the
 * shared loading dialog and enqueues the API request on the view model's repository. It routes the
 * reply that reaches viewModel.liveData by status code to a result or error dialog. Without a
 * network, an error dialog offers a retry that runs createPlaylist again. The view model is set
 * only in onViewCreated, so the button handlers may call createPlaylist only after it has run.
 */
package app.playlist.settings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.callbacks.ActionCallback
import com.takwene.masterPackage.data.repository.PlaylistRemoteCallback
import com.takwene.masterPackage.models.CreateNewPlayListObject
import com.takwene.masterPackage.models.RequestStatus
import com.takwene.masterPackage.models.Track
import com.takwene.masterPackage.response.ApiResponse
import com.takwene.masterPackage.utils.Constants
import com.takwene.masterPackage.utils.PreferenceHelper
import com.takwene.masterPackage.view.viewModel.CreateNewPlayListDilougViewModel
import com.takwene.masterPackage.view.viewModel.PlaylistObserver
import com.takwene.masterPackage.view.viewModelFactory.CreateNewPlayListDilougViewModelFactory
import com.takwene.sha3byat.R
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * The loading dialog and the track are handed on to PlaylistResultDialog, both after a successful
 * create and on cancel.
 */
class CreateNewPlaylistDialog(private val loadingDialogFragment: LoadingDialogFragment, private val track: Track) : DialogFragment(), View.OnClickListener, KodeinAware {

    override val kodein: Kodein by closestKodein()
    /**
     * The factory is resolved lazily from the nearest Kodein container when the view model is
     * first built.
     */
    private val createNewPlayListDilougViewModelFactory: CreateNewPlayListDilougViewModelFactory by instance()

    /**
     * This is lateinit, so reading it before onViewCreated throws.
     */
    private lateinit var viewModel: CreateNewPlayListDilougViewModel

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    // Looks a view up by id once and keeps it until the view is destroyed
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        val cachedView = viewCache!![viewId]
        return if (cachedView == null) {
            view?.findViewById<View>(viewId)?.also {
                viewCache!![viewId] = it
            }
        } else {
            cachedView
        }
    }

    fun createPlaylist() {
        val playlistName = (findCachedView(R.id.playlistname) as EditText).text
        // Only a zero-length name is rejected; a name of just spaces such as "  " passes and is
        // sent.
        if (playlistName.isEmpty()) {
            (findCachedView(R.id.playlistname) as EditText).error = resources.getString(R.string.playlistinsertnameerror)
        } else {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no default network, which takes the offline
            // branch.
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                loadingDialogFragment.show(requireActivity().supportFragmentManager, "")
                // A fresh LiveData holds no value, so the observer added below cannot receive a
                // reply left over from an earlier attempt.
                viewModel.liveData = MutableLiveData<ApiResponse>()
                // Language id sent to the server: 1 for English, 2 otherwise
                val createNewPlayListObject = CreateNewPlayListObject(PlayListSettingBottomSheetDialog.APP_ID.toInt(),
                        if (PreferenceHelper.getString("AppDefaultLanguage", null) == "en") 1 else 2, playlistName.toString(), track.trackUid, Constants.TOKEN)
                // The repository's LiveData is replaced before the call is enqueued and observed,
                // so each attempt starts without an old value.
                viewModel.repository.liveData = MutableLiveData()
                viewModel.repository.apiService.createPlayList(createNewPlayListObject).enqueue(PlaylistRemoteCallback(viewModel.repository))
                viewModel.repository.liveData.observeForever(PlaylistObserver(viewModel))

                // The observer is tied to the view lifecycle and is removed when the dialog's view
                // is destroyed; null responses are ignored.
                viewModel.liveData.observe(viewLifecycleOwner, object : Observer<ApiResponse> {
                    override fun onChanged(response: ApiResponse?) {
                        if (response != null) {
                            loadingDialogFragment.dismiss()

                            // The payload is cast to RequestStatus; when statusAction is false, or
                            // the code is not 200, 123 or 124, only the loading dialog closes.
                            val result = response.data as RequestStatus

                            if (result.statusAction!!) {
                                when (response.statusCode) {
                                    200 -> {
                                        // dismiss() here refers to the enclosing dialog because
                                        // the anonymous Observer has no such member.
                                        PlaylistResultDialog(loadingDialogFragment, track).show(requireActivity().supportFragmentManager, "")
                                        dismiss()
                                    }
                                    123 -> {
                                        // Inside apply, this is the ErrorDialogFragment, so the
                                        // qualified label is needed to reach this dialog's
                                        // resources and activity.
                                        ErrorDialogFragment(ServerNotFoundCallback(this@CreateNewPlaylistDialog)).apply {
                                            setErrorMessage(this@CreateNewPlaylistDialog.resources.getString(R.string.server_not_found))
                                            show(this@CreateNewPlaylistDialog.requireActivity().supportFragmentManager, "")
                                        }
                                        loadingDialogFragment.dismiss()
                                    }
                                    124 -> {
                                        ErrorDialogFragment(SomethingWentWrongCallback(this@CreateNewPlaylistDialog)).apply {
                                            setErrorMessage(this@CreateNewPlaylistDialog.resources.getString(R.string.something_go_wrong))
                                            show(this@CreateNewPlaylistDialog.requireActivity().supportFragmentManager, "")
                                        }
                                        loadingDialogFragment.dismiss()
                                    }
                                }
                            }
                        }
                    }
                })
            } else {
                // The retry re-reads the name field and repeats every check; this error dialog
                // uses the child fragment manager, while the others use the activity's.
                ErrorDialogFragment(ActionCallback { createPlaylist() }).show(childFragmentManager, "")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment and built by the injected factory.
        viewModel = ViewModelProvider(this, createNewPlayListDilougViewModelFactory).get(CreateNewPlayListDilougViewModel::class.java)

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(false)

        (findCachedView(R.id.cancel) as TextView).setOnClickListener(this)

        (findCachedView(R.id.create_new_playList) as TextView).setOnClickListener(this)
    }
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cancel -> {
                // Cancel goes back to the result dialog with the same loading dialog and track
                // before this dialog closes.
                PlaylistResultDialog(loadingDialogFragment, track).show(requireActivity().supportFragmentManager, "")
                dismiss()
            }
            R.id.create_new_playList -> {
                createPlaylist()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached to container here, because the dialog attaches it.
        return inflater.inflate(R.layout.create_new_playlist_diloug, container, false)
    }
}
