/*
 * A bottom sheet offering to edit or delete the playlist identified by playListId, and reporting
 * the result back through refreshCallback. The view model and both click listeners are set up only
 * once the dialog is shown. Each action checks connectivity first. When offline, it shows a
 * retryable error. When online, it asks for confirmation or a new name, shows a loading dialog,
 * resets the LiveData pair on the view model and its repository, starts the request, and observes
 * the view model's result. A 200 code toasts, refreshes and dismisses the sheet.
 */
package app.playlist.settings

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.callbacks.ActionCallback
import app.callbacks.ConfirmCallback
import app.callbacks.PlayListNameCallback
import app.callbacks.RefreshCallback
import app.network.repository.DeletePlayListCallback
import app.utils.UserSession
import app.viewmodel.DeletePlayListObserver
import app.viewmodel.PlayListSettingBottomSheetDialogViewModel
import app.viewmodel.UpdatePlayListObserver
import app.viewmodelfactory.PlayListSettingBottomSheetDialogViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.takwene.masterPackage.models.UpdatePlayListObject
import com.takwene.masterPackage.utils.PreferenceHelper
import com.takwene.sha3byat.R
import kotlinx.android.synthetic.main.playlist_setting_bottom_sheet_dialog.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class PlayListSettingBottomSheetDialog(
    private val playListId: Int,
    private val refreshCallback: RefreshCallback
) : BottomSheetDialogFragment(),
    KodeinAware, View.OnClickListener {
    /**
     * Kodein container resolved lazily for this fragment; it supplies viewModelFactory below.
     */
    override val kodein by kodein()
    /**
     * Assigned only in the show listener, so onClick, deletePlayList and updatePlayList all depend
     * on the dialog having been shown first.
     */
    private lateinit var viewModel: PlayListSettingBottomSheetDialogViewModel
    /**
     * Resolved lazily by instance() on first access, which happens inside the show listener.
     */
    private val viewModelFactory: PlayListSettingBottomSheetDialogViewModelFactory by instance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds its dialog as a
        // BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // By the time the dialog is shown, onCreateView has inflated the layout, so the synthetic
        // references edit_laYOUT and delete_layout resolve to real views here.
        dialog.setOnShowListener {
            viewModel =
                ViewModelProvider(this, viewModelFactory).get(PlayListSettingBottomSheetDialogViewModel::class.java)
            edit_laYOUT.setOnClickListener(this)
            delete_layout.setOnClickListener(this)

        }
        // The window paints nothing of its own, so only the inflated layout is visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(
            R.layout.playlist_setting_bottom_sheet_dialog,
            container,
            false
        )
    }

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch and does nothing.
        when (view?.id) {
            R.id.edit_laYOUT -> {
                updatePlayList()
            }
            R.id.delete_layout -> {
                deletePlayList()
            }
        }


    }

    private fun deletePlayList() {
        // When there is no active network, activeNetworkInfo is null, which sends control to the
        // offline branch.
        val connMgr =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
        // Both vals are assigned exactly once in each branch, then used by the single show call at
        // the end.
        val dialogFragment: DialogFragment
        val fragmentManager: FragmentManager
        if (networkInfo != null && networkInfo.isConnected) {
            // Online, nothing is sent until the user confirms; the whole request flow lives in
            // onConfirm.
            dialogFragment = ConfirmDeleteDialogFragment(object : ConfirmCallback {
                override fun onConfirm() {
                    val loadingDialogFragment = LoadingDialogFragment()
                    // The loading dialog is captured by the observer below so it can be dismissed
                    // once a non-null result arrives.
                    loadingDialogFragment.show(this@PlayListSettingBottomSheetDialog.fragmentManager!!, "")

                    // Fresh LiveData instances for each attempt keep a value left from an earlier
                    // attempt from being delivered to the new observers, since LiveData replays
                    // its last value.
                    viewModel.deleteLiveData = MutableLiveData()
                    viewModel.deleteListRepository.liveData = MutableLiveData()
                    val repository = viewModel.deleteListRepository
                    // The API expects "1" for English and "2" for any other language
                    val language = when (PreferenceHelper.getString("AppDefaultLanguage", null)) {
                        "en" -> "1"
                        "ar" -> "2"
                        else -> "2"
                    }
                    // The call is enqueued asynchronously, and DeletePlayListCallback receives the
                    // repository whose liveData was just replaced.
                    repository.apiService.deletePlayList(APP_ID, playListId, language, UserSession.token)
                        .enqueue(DeletePlayListCallback(repository))
                    // This observer is not tied to a lifecycle; it is built with the view model,
                    // whose deleteLiveData is the one read below.
                    viewModel.deleteListRepository.liveData.observeForever(DeletePlayListObserver(viewModel))
                    // Bound to viewLifecycleOwner, so delivery stops once the sheet's view is
                    // destroyed; null values are skipped.
                    viewModel.deleteLiveData.observe(viewLifecycleOwner, Observer {
                        if (it != null) {
                            loadingDialogFragment.dismiss()
                            // returnCode 200 toasts, refreshes and closes the sheet; 124 shows the
                            // generic error and 123 the server-not-found error, both with retry.
                            // Any other code only closes the loading dialog and leaves the sheet
                            // open.
                            when (it.returnCode) {
                                200 -> {
                                    Toast.makeText(
                                        context,
                                        resources.getString(R.string.playlistdeleted),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    refreshCallback.onRefresh()
                                    dismiss()
                                }
                                124 -> {
                                    val errorDialogFragment = ErrorDialogFragment(object : ActionCallback {
                                        override fun onAction() {
                                            // Retry reruns the whole flow, including the
                                            // connectivity check and the confirmation.
                                            deletePlayList()
                                        }
                                    })
                                    errorDialogFragment.setErrorMessage(resources.getString(R.string.something_go_wrong))
                                    errorDialogFragment.show(
                                        requireActivity().supportFragmentManager,
                                        ""
                                    )

                                }
                                123 -> {
                                    val errorDialogFragment = ErrorDialogFragment(object : ActionCallback {
                                        override fun onAction() {
                                            deletePlayList()
                                        }
                                    })
                                    errorDialogFragment.setErrorMessage(resources.getString(R.string.server_not_found))
                                    errorDialogFragment.show(
                                        requireActivity().supportFragmentManager,
                                        ""
                                    )

                                }
                            }
                        }
                    })
                }
            })
            // The confirmation goes on the activity's manager, while the offline error below goes
            // on this sheet's child manager.
            fragmentManager = requireActivity().supportFragmentManager
        } else {
            dialogFragment = ErrorDialogFragment(object : ActionCallback {
                override fun onAction() {
                    deletePlayList()
                }
            })
            fragmentManager = childFragmentManager
        }
        // One show call serves whichever dialog the branch chose.
        dialogFragment.show(fragmentManager, "")


    }
    /**
     * Follows the same flow as deletePlayList, but the name dialog replaces the confirmation and
     * the repository starts the request itself.
     */
    private fun updatePlayList() {

        val connMgr =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            // Created up front but shown only after a name is entered, so the observer below can
            // dismiss this same instance.
            val loadingDialogFragment = LoadingDialogFragment()
            val playListNameDialogFragment = PlayListNameDialogFragment(object : PlayListNameCallback {
                override fun onNameEntered(playListName: String) {
                    loadingDialogFragment.show(requireActivity().supportFragmentManager, "")
                    // The API expects "1" for English and "2" for any other language
                    val language = when (PreferenceHelper.getString("AppDefaultLanguage", null)) {
                        "en" -> "1"
                        "ar" -> "2"
                        else -> "2"
                    }
                    // APP_ID "9" becomes 9, and the language code "1" or "2" becomes 1 or 2; the
                    // entered name and the session token are passed unchanged.
                    val updatePlayListObject = UpdatePlayListObject(
                        arrayListOf(), APP_ID.toInt(),
                        language.toInt(),
                        playListName,
                        arrayListOf(),
                        UserSession.token
                    )
                    // Both LiveData objects are replaced per attempt, for the same replay reason
                    // as in deletePlayList.
                    viewModel.liveData = MutableLiveData()
                    viewModel.updateRepository.liveData = MutableLiveData()
                    // The request starts before the observers attach. Because LiveData keeps its
                    // latest value, a result that arrives first is still delivered when
                    // observation begins.
                    viewModel.updateRepository.updatePlayList(playListId, updatePlayListObject)
                    viewModel.updateRepository.liveData.observeForever(UpdatePlayListObserver(viewModel))
                    viewModel.liveData.observe(viewLifecycleOwner, Observer {
                        if (it != null) {
                            loadingDialogFragment.dismiss()
                            // The codes are handled as in deletePlayList, except that retries call
                            // updatePlayList and success shows the updated message.
                            when (it.returnCode) {
                                200 -> {
                                    Toast.makeText(
                                        requireContext(),
                                        resources.getString(R.string.playlistupdated),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    refreshCallback.onRefresh()
                                    dismiss()
                                }
                                124 -> {
                                    val errorDialogFragment = ErrorDialogFragment(object : ActionCallback {
                                        override fun onAction() {
                                            updatePlayList()
                                        }
                                    })
                                    errorDialogFragment.setErrorMessage(resources.getString(R.string.something_go_wrong))
                                    errorDialogFragment.show(
                                        requireActivity().supportFragmentManager,
                                        ""
                                    )

                                }
                                123 -> {
                                    val errorDialogFragment = ErrorDialogFragment(object : ActionCallback {
                                        override fun onAction() {
                                            updatePlayList()
                                        }
                                    })
                                    errorDialogFragment.setErrorMessage(resources.getString(R.string.server_not_found))
                                    errorDialogFragment.show(
                                        requireActivity().supportFragmentManager,
                                        ""
                                    )

                                }
                            }
                        }
                    })
                }
            })
            // The name prompt is shown on the activity's manager, not the child manager.
            playListNameDialogFragment.show(requireActivity().supportFragmentManager, "")

        } else {
            // Offline, only a retryable error is shown on the child manager; the name prompt is
            // never opened.
            ErrorDialogFragment(object : ActionCallback {
                override fun onAction() {
                    updatePlayList()
                }

            }).show(childFragmentManager, "")
        }


    }

    /**
     * Shared by both requests. Delete sends it as a string and update converts it with toInt.
     */
    companion object {
        // Identifier sent with every playlist request
        const val APP_ID = "9"
    }
}
