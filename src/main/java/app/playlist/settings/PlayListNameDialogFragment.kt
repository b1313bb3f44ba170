package app.playlist.settings

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.callbacks.PlayListNameCallback
import com.takwene.sha3byat.R

/** Asks for a playlist's new name; an empty name only shows an error on the field. */
class PlayListNameDialogFragment(private val callback: PlayListNameCallback) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val name = EditText(requireContext()).apply { setHint(R.string.playlist_name) }
        val dialog = AlertDialog.Builder(requireContext()).setView(name)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // Set once shown, so that OK with an empty name leaves the dialog open
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (name.text.isEmpty()) {
                    name.error = getString(R.string.playlistinsertnameerror)
                } else {
                    callback.onNameEntered(name.text.toString())
                    dismiss()
                }
            }
        }
        return dialog
    }
}
