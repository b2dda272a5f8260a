package core.shared.app.ui.common.categories

import co.valmera.app.data.model.chatV2.Category

/**
 * Hears what the categories sheet ends with: the categories chosen, or the sheet closed.
 */
interface CategorySelectionListener {
    fun onCategoriesSelected(selectedItems: HashSet<Category>)

    fun onSelectionDone()
}
