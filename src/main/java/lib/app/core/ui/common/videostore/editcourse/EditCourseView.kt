/*
 * Receives the course editor's answers: loaded sub-categories, the updated category list, an error
 * message, the tax values, the course overview, and the message returned once the course is saved.
 * Every argument except the tax values may arrive null.
 */
package lib.app.core.ui.common.videostore.editcourse

import co.valmera.app.data.model.base.TaxGstModel
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.ui.base.ActivityView

/**
 * The screen that edits a course.
 */
interface EditCourseView : ActivityView {
    fun onSubCategoriesReceived(subCategories: ArrayList<CategoryResponse>?)
    fun onCategoriesUpdated(selectedCategories1: ArrayList<CategoryResponse>?)
    fun onError(message: String?)
    fun onTaxValuesLoaded(taxValuesArray: ArrayList<TaxGstModel>)
    fun onOverviewLoaded(overViewModel1: OverViewModel?)
    fun onCourseSaved(message: String?)
}
