/*
 * Shows each item as a checkbox row and keeps the checked ones in an id-keyed map that outlives
 * filtering. filter swaps the shown list for a subset of the full list, while binding reads and
 * writes the map. setSelectedItems replaces the whole map, and each check or uncheck by the user
 * reports the new map size to the listener.
 */
package co.valmera.app.ui.common.components.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.Selectable

/**
 * A checkable list of [Selectable] items that can be narrowed by a search text; the chosen items
 * are kept by id, so they stay chosen while the list is filtered.
 */
class SelectableItemAdapter(private val items: ArrayList<Selectable>) :
    RecyclerView.Adapter<SelectableItemAdapter.ViewHolder>() {

    interface SelectionListener {
        fun onSelectionCountChanged(selectedCount: Int)
    }

    /**
     * Insertion-ordered and keyed by itemId, so two items sharing an id count as one selection.
     */
    private val selectedItemMap = LinkedHashMap<String, Selectable>()
    /**
     * Starts as the full list; filter replaces this reference but never changes items itself.
     */
    private var shownItems: List<Selectable> = items
    private var listener: SelectionListener? = null

    fun setSelectedItems(selected: ArrayList<Selectable>) {
        selectedItemMap.clear()
        for (item in selected) selectedItemMap[item.itemId] = item
        notifyDataSetChanged()
    }

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun getSelectedItemMap(): Map<String, Selectable> = selectedItemMap

    fun filter(query: String) {
        // Case-insensitive substring match. Items with a null name never match, and an empty query
        // keeps every named item. For example, the query "ma" keeps "Maths" and "Grammar".
        shownItems = items.filter { it.itemName?.contains(query, ignoreCase = true) == true }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_selectable, parent, false) as CheckBox
    )

    override fun getItemCount() = shownItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shownItems[position]
        // The old listener is detached first, so setting isChecked on a recycled row does not fire
        // the previous item's listener and change the map.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.itemName
        holder.checkBox.isChecked = selectedItemMap.containsKey(item.itemId)
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedItemMap[item.itemId] = item else selectedItemMap.remove(item.itemId)
            listener?.onSelectionCountChanged(selectedItemMap.size)
        }
    }

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)
}
