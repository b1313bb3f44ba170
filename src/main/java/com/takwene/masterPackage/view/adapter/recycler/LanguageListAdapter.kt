/*
 * Single-choice list of languages. Each tap moves the selection and redraws the rows, and
 * selectedLanguage reports the current pick.
 */
package com.takwene.masterPackage.view.adapter.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.takwene.masterPackage.models.Language

/** The languages to pick from, one selected; it works on a copy, so the given list stays as it was. */
class LanguageListAdapter(private val context: Context, languages: List<Language>) :
    RecyclerView.Adapter<LanguageListAdapter.ViewHolder>() {

    /**
     * selected is Language's only mutable field, so copy() detaches these entries from the
     * caller's objects.
     */
    val languages = languages.map { it.copy() }
    /**
     * Recomputed on each read; it is null if no entry is selected.
     */
    val selectedLanguage get() = languages.firstOrNull { it.selected }

    class ViewHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val language = languages[position]
        holder.view.text = language.name
        holder.view.isChecked = language.selected
        holder.view.setOnClickListener {
            // The identity check marks only the tapped entry. For example, tapping row 1 of
            // English, Arabic leaves English false and Arabic true, and notifyDataSetChanged then
            // rebinds every row's check.
            languages.forEach { it.selected = it === language }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = languages.size
}
