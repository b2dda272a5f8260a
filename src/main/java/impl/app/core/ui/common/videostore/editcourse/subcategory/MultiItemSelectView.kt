/*
 * Receives the sub-category screen's answers: the list loaded for a category, which may be null, a
 * load error as text, and the items a successful add returned.
 */
package impl.app.core.ui.common.videostore.editcourse.subcategory

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.ActivityView

/**
 * The screen choosing a category's sub-categories.
 */
interface MultiItemSelectView : ActivityView {
    fun onCategoriesLoaded(itemsList: ArrayList<CategoryResponseModel.CategoryResponse>?)
    fun onCategoryError(errorMessage: String)
    fun onItemsAdded(list: ArrayList<NameId>)
}
