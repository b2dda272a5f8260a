/*
 * Shows each sub-category as a chip and keeps the set of chosen ids itself. A tap adds or removes
 * the item's id and then calls the optional listener. The selected look is set only when a row is
 * bound, so a toggled chip shows its new state after the next rebind.
 */
package co.valmera.app.ui.common.videostore.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel

/**
 * Sub-category chips; a tap toggles the chip and tells the listener.
 */
class CategoryAdapter(private val items: ArrayList<CategoryResponseModel.CategoryResponse>) :
    RecyclerView.Adapter<CategoryAdapter.Holder>() {

    interface CategoryClickListener {
        fun onCategoryClicked(subCategory: CategoryResponseModel.CategoryResponse)
    }

    private var listener: CategoryClickListener? = null
    /**
     * Ids are kept across addItems, so earlier choices stay when more chips load.
     */
    private val selectedIds = hashSetOf<Int>()

    fun setListener(listener: CategoryClickListener) {
        this.listener = listener
    }

    /**
     * Returns the live set, which is never null despite the nullable type; callers see later taps.
     */
    fun getSelectedIds(): HashSet<Int>? = selectedIds

    fun addItems(list: ArrayList<CategoryResponseModel.CategoryResponse>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_category, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.name.isSelected = selectedIds.contains(item.id)
        holder.itemView.setOnClickListener {
            // remove returns false when the id was absent, so this one line toggles: an absent id
            // is added and a present one removed.
            if (!selectedIds.remove(item.id)) selectedIds.add(item.id)
            listener?.onCategoryClicked(item)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_category_name)
    }
}
