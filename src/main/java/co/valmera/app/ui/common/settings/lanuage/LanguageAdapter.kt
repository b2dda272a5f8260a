/*
 * Shows each language as one platform text row. ListAdapter diffs new lists by language code and
 * model equality, so only changed rows rebind.
 */
package co.valmera.app.ui.common.settings.lanuage

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.LocaleModel

/**
 * The languages to choose from, one row each; a tap hands the language to onSelected.
 */
class LanguageAdapter(private val onSelected: (LocaleModel) -> Unit) :
    ListAdapter<LocaleModel, LanguageAdapter.ViewHolder>(object : DiffUtil.ItemCallback<LocaleModel>() {
        /**
         * Two items are the same row when their language codes match, even if other fields differ.
         */
        override fun areItemsTheSame(oldItem: LocaleModel, newItem: LocaleModel) = oldItem.languageCode == newItem.languageCode
        /**
         * Contents are compared with LocaleModel's equals, so a changed name with the same code
         * rebinds only that row.
         */
        override fun areContentsTheSame(oldItem: LocaleModel, newItem: LocaleModel) = oldItem == newItem
    }) {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    // The platform simple_list_item_1 layout has a TextView root, so the cast holds.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = getItem(position)
        holder.textView.text = model.language
        /**
         * The listener is set again on each bind, so a recycled row hands over its current
         * language and not an earlier one.
         */
        holder.textView.setOnClickListener { onSelected(model) }
    }
}
