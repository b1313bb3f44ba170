/*
 * Builds a two-button alert: Delete calls the ConfirmCallback, and Cancel has no listener, so it
 * only closes the dialog.
 */
package app.playlist.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.callbacks.ConfirmCallback
import com.takwene.sha3byat.R

/** Asks before a playlist is deleted; Delete confirms. */
class ConfirmDeleteDialogFragment(private val confirmCallback: ConfirmCallback) : DialogFragment() {
    /**
     * AlertDialog dismisses itself after either button's listener runs, so onConfirm does not need
     * to close it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.delete_playlist)
        .setPositiveButton(R.string.delete) { _, _ -> confirmCallback.onConfirm() }
        .setNegativeButton(R.string.cancel, null)
        .create()
}
