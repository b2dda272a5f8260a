package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.UserType

/**
 * A checkbox for each filter. A box is ticked when its id is among the selected items; a tap
 * is passed on to the listener with the row's position and childPosition, when canCheck allows.
 * Without multiSelect, ticking one box clears the others.
 */
class FilterCheckboxAdapter(
    private val context: Context,
    private val items: ArrayList<UserType>,
    private val childPosition: Int,
    private val multiSelect: Boolean,
    private val listener: OnItemCheckedListener,
    private val canCheck: () -> Boolean
) : RecyclerView.Adapter<FilterCheckboxAdapter.ViewHolder>() {

    interface OnItemCheckedListener {
        fun onItemChecked(position: Int, childPosition: Int, checked: Boolean)
    }

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    private val selectedIds = HashSet<Int>()

    fun setSelectedItems(selected: HashMap<Int, UserType>) {
        selectedIds.clear()
        selectedIds.addAll(selected.keys)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(CheckBox(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.name
        holder.checkBox.isChecked = selectedIds.contains(item.id)
        holder.checkBox.setOnCheckedChangeListener { box, checked ->
            val at = holder.adapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            if (checked && !canCheck()) {
                box.isChecked = false
                return@setOnCheckedChangeListener
            }
            if (checked) {
                if (!multiSelect) {
                    items.filter { selectedIds.contains(it.id) }.forEach { old ->
                        selectedIds.remove(old.id)
                        listener.onItemChecked(items.indexOf(old), childPosition, false)
                    }
                    box.post { notifyDataSetChanged() }
                }
                selectedIds.add(items[at].id)
            } else {
                selectedIds.remove(items[at].id)
            }
            listener.onItemChecked(at, childPosition, checked)
        }
    }
}
