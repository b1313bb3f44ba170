package app.playlist.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.callbacks.ActionCallback
import com.takwene.sha3byat.R

/** Shows an error (no connection, unless another message is set); Retry runs the callback. */
class ErrorDialogFragment(private val callback: ActionCallback) : DialogFragment() {
    private var message: String? = null

    fun setErrorMessage(message: String) {
        this.message = message
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(message ?: getString(R.string.no_connection))
        .setPositiveButton(R.string.retry) { _, _ -> callback.onAction() }
        .setNegativeButton(R.string.cancel, null)
        .create()
}

/** Creates the playlist again after "server not found". */
class ServerNotFoundCallback(private val dialog: CreateNewPlaylistDialog) : ActionCallback {
    override fun onAction() = dialog.createPlaylist()
}

/** Creates the playlist again after "something went wrong". */
class SomethingWentWrongCallback(private val dialog: CreateNewPlaylistDialog) : ActionCallback {
    override fun onAction() = dialog.createPlaylist()
}
