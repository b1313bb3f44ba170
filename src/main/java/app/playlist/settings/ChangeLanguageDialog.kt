/*
 * Shows a non-cancelable dialog that lists the languages from LanguageStore in a RecyclerView and
 * lets the user apply one. onCreateView inflates the layout, and onViewCreated then wires both
 * buttons and the adapter through findCachedView, whose cache lives until onDestroyView. Pressing
 * change writes the adapter's list back to LanguageStore and saves the chosen prefix under two
 * preference keys. It then clears the database, resets MyApplication.User and relaunches
 * MainActivity in a fresh task, while cancel only dismisses.
 */
package app.playlist.settings

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.takwene.masterPackage.application.MyApplication
import com.takwene.masterPackage.utils.LanguageStore
import com.takwene.masterPackage.utils.PreferenceHelper
import com.takwene.masterPackage.view.activity.MainActivity
import com.takwene.masterPackage.view.adapter.recycler.LanguageListAdapter
import com.takwene.sha3byat.R

class ChangeLanguageDialog : DialogFragment(), View.OnClickListener {

    private var languageAdapter: LanguageListAdapter? = null
    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so keeping them would hand stale
        // views to a recreated view.
        viewCache?.clear()
    }

    /**
     * Stays null until the first lookup; only non-null results are stored, so a failed lookup is
     * retried next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks a view up by id once and keeps it until the view is destroyed
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        val cachedView = viewCache!![viewId]
        return if (cachedView == null) {
            // Before the view exists, view is null and this returns null without caching anything.
            view?.findViewById<View>(viewId)?.also {
                viewCache!![viewId] = it
            }
        } else {
            cachedView
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no title, a transparent window and no cancel on back or outside touch, only the
        // layout's own buttons close the dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(false)
        (findCachedView(R.id.change) as TextView).setOnClickListener(this)
        (findCachedView(R.id.cancel) as TextView).setOnClickListener(this)
        // The adapter starts from the current LanguageStore list; onClick later copies its
        // possibly changed list back.
        languageAdapter = LanguageListAdapter(requireContext(), LanguageStore.languages)
        (findCachedView(R.id.language_rec) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (findCachedView(R.id.language_rec) as RecyclerView).adapter = languageAdapter
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.change -> {
                LanguageStore.languages = languageAdapter?.languages!!
                // The prefix is lowercased, so "EN" is stored as "en", the value
                // CreateNewPlaylistDialog compares against; a missing selection stores null.
                PreferenceHelper.setString("AppDefaultLanguage", languageAdapter?.selectedLanguage?.prefix?.toLowerCase())
                val intent = Intent(context, MainActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK finishes the existing activities, so
                    // MainActivity starts as the root of a new task.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                val newLocale = languageAdapter?.selectedLanguage?.prefix?.toLowerCase()
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val editor = sharedPreferences.edit()
                editor.putString("Locale.Helper.Selected.Language", newLocale)
                editor.apply()
                // These resets run before the host MainActivity is cast and restarted; the cast
                // throws if the dialog is hosted elsewhere.
                MyApplication.getDatabase().clear()
                MyApplication.User = MutableLiveData<Boolean>()
                (activity as MainActivity).restart()
                MyApplication.getNotificationManager().cancelAll()
                startActivity(intent, null)
                dismiss()
            }
            R.id.cancel -> {
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog attaches the view itself, so the view is not attached to container here.
        return inflater.inflate(R.layout.change_language_diloug, container, false)
    }
}
