/*
 * Binds CategoryResponse rows, each showing a category name and its chosen sub-category names
 * joined by commas. Taps go to the listener: a tap on the name asks to change the row's category
 * only while the adapter is editable, and the add button passes the row's id, position and
 * sub-categories. The host writes its answers back through replaceCategory and
 * updateSubCategories, which change the list in place and redraw one row.
 */
package lib.app.core.ui.common.videostore.editcourse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse

/**
 * A course's categories, each with its chosen sub-categories: a row's category can be changed
 * (while editable) and sub-categories added to it; one category stands at most once.
 */
class CategoryAdapter(private var categories: ArrayList<CategoryResponse>, private val listener: Listener) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    interface Listener {
        fun onCategoryAlreadySelected(name: String)
        fun onAddSubCategory(categoryId: Int, pos: Int, subCat: ArrayList<NameId>)
        fun onChangeCategory(pos: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_category_name)
        val subCategories: TextView = view.findViewById(R.id.tv_sub_categories)
        val add: View = view.findViewById(R.id.tv_add_sub_category)
    }

    /**
     * Starts true and changes only through setEditable. It gates the name tap but not the add
     * button.
     */
    private var editable = true

    fun updateCategories(list: ArrayList<CategoryResponse>) {
        categories = list
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun getCategories(): ArrayList<CategoryResponse>? = categories

    fun updateSubCategories(pos: Int, items: ArrayList<NameId>) {
        categories[pos].subCat = items
        notifyItemChanged(pos)
    }

    /**
     * The row takes the category, with none of its sub-categories chosen yet.
     */
    fun replaceCategory(pos: Int, item: CategoryResponse) {
        // A category id already held by another row is refused and reported by name. A row may
        // take its own category again, which clears its sub-categories.
        if (categories.withIndex().any { it.index != pos && it.value.id == item.id }) {
            listener.onCategoryAlreadySelected(item.name ?: "")
            return
        }
        // A new object is built rather than storing the picked item, so only the id and name are
        // copied, and the sub-category list starts empty.
        categories[pos] = CategoryResponse().apply {
            id = item.id
            name = item.name
            subCat = ArrayList()
        }
        notifyItemChanged(pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_course_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        holder.subCategories.text = category.subCat.orEmpty().joinToString(", ") { it.name ?: "" }
        holder.name.setOnClickListener { if (editable) listener.onChangeCategory(holder.adapterPosition) }
        // A row whose id is -1 hides the add button.
        holder.add.visibility = if (category.id != -1) View.VISIBLE else View.GONE
        holder.add.setOnClickListener {
            listener.onAddSubCategory(category.id, holder.adapterPosition, category.subCat ?: ArrayList())
        }
    }

    override fun getItemCount() = categories.size
}
