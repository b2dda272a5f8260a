/*
 * Renders each category as a padded TextView built in code and reports taps by the category's
 * itemId. The adapter keeps no selection of its own. The highlight comes from each item's
 * isSelected flag and is applied only when showSelection is true.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse

/**
 * Categories to pick one of; the pick is handed on by its id.
 */
class SelectSingleItemAdapterNew(
    private val context: Context,
    private val items: ArrayList<CategoryResponse>,
    private val showSelection: Boolean,
    private val listener: SelectionListener
) : RecyclerView.Adapter<SelectSingleItemAdapterNew.ViewHolder>() {

    interface SelectionListener {
        fun onItemSelected(id: String?)
    }

    class ViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.name
        holder.label.isSelected = showSelection && item.isSelected
        // The id passed on may be null. A tap does not change isSelected, so the highlight changes
        // only when the items' flags change and the rows are rebound.
        holder.label.setOnClickListener { listener.onItemSelected(item.itemId) }
    }

    override fun getItemCount() = items.size
}
