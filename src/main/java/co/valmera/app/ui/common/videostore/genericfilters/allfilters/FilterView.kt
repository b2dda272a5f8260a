package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.ActivityView

/**
 * The screen listing one filter type's options.
 */
interface FilterView : ActivityView {
    fun onFilterItemsLoaded(hasMore: Boolean, list: ArrayList<NameId>)
}
