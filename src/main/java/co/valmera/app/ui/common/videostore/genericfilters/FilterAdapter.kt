/*
 * Shows one filter type's options, using a radio or check-box layout chosen by selectionType. An
 * option is ticked when its id is a key of the selected map. That map is replaced as a whole by
 * setSelectedItems and is never changed here; a tap is only reported through onItemSelected.
 * updateItems swaps the option list and the hasMore flag together and redraws.
 */
package co.valmera.app.ui.common.videostore.genericfilters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.utils.AppConstants

/**
 * One filter type's options as check boxes or radio buttons; which are ticked comes from the
 * selected map the screen keeps, and each tap is handed to the listener.
 */
class FilterAdapter(
    private val filterPosition: Int,
    private var hasMore: Boolean,
    private val selectionType: AppConstants.SelectionType,
    private var items: ArrayList<NameId>,
    private val listener: OnItemSelectedListener
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int, selectedItem: NameId, isChecked: Boolean)
        fun onSelectionChanged(offline: Int, live: Int, code: Int, fee: Int, count: Int)
    }

    /**
     * Keyed by option id; only the keys are read here.
     */
    private var selectedItems: HashMap<Int, NameId> = HashMap()

    fun setSelectedItems(selected: HashMap<Int, NameId>) {
        selectedItems = selected
        notifyDataSetChanged()
    }

    fun updateItems(hasMore: Boolean, list: ArrayList<NameId>) {
        this.hasMore = hasMore
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (selectionType == AppConstants.SelectionType.RADIO) R.layout.item_single_select else R.layout.item_selectable
        // The inflated root has to be a CompoundButton, or this cast throws.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false) as CompoundButton)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The listener is cleared before isChecked is set, so rebinding a recycled row does not
        // report a tick the user never made.
        holder.button.setOnCheckedChangeListener(null)
        holder.button.text = item.name
        holder.button.isChecked = selectedItems.containsKey(item.id)
        // The position is read at tap time rather than captured at bind time.
        holder.button.setOnCheckedChangeListener { _, checked ->
            listener.onItemSelected(holder.adapterPosition, item, checked)
        }
    }

    class ViewHolder(val button: CompoundButton) : RecyclerView.ViewHolder(button)
}
