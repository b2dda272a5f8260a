/*
 * Callbacks that ListingPresenter uses to deliver filters, sub-categories and course pages and to
 * control the refresh indicator; the flag in onCoursesFetched says whether to clear the list
 * first.
 */
package co.valmera.app.ui.common.videostore.listing

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel

/**
 * The store's course list.
 */
interface ListingView : ActivityView {
    fun onFiltersFetched(genericFiltersModel: GenericFiltersModel)
    fun onCategoriesFetched(list: ArrayList<CategoryResponseModel.CategoryResponse>?)
    fun onCoursesFetched(isToClearList: Boolean, courseListModel: CourseListModel)
    fun showRefreshing()
    fun hideRefreshDelayed()
}
