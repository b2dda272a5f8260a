/*
 * Loads one category's posters through the base view model's load into posters, the LiveData that
 * the screen observes for its loading, success or error state.
 */
package co.valmera.app.ui.tutor.grow.common.viewmodel

import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource

/**
 * The marketing collateral: a category's posters.
 */
class MarketingCollateralViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    val posters = MutableLiveData<Resource<PostersModel>>()

    fun loadPosters(categoryId: Int) = load(posters, dataManager.getPosters(categoryId))
}
