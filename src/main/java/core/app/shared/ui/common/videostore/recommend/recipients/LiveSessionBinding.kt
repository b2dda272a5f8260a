/*
 * Calls RecommendPresenter makes on its view: a page of users, flagged as replacing or extending
 * the list; an error message, empty when none came; and the filters fetched.
 */
package core.app.shared.ui.common.videostore.recommend.recipients

import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel

/**
 * The screen choosing a recommendation's recipients.
 */
interface LiveSessionBinding : ActivityView {
    fun onRecommendUsersFetched(isRefresh: Boolean, recommendUser: RecommendUserResponseModel.RecommendUserResponse?)
    fun onLoadError(it: String)
    fun onFiltersFetched(genericFiltersModel: GenericFiltersModel)
}
