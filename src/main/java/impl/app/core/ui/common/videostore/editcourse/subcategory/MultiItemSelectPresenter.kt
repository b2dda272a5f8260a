/*
 * Loads a category's sub-categories and adds a new one through the data manager, running each call
 * on the I/O scheduler and answering on the main thread. Each subscription joins the shared
 * CompositeDisposable, and an answer reaches the view only while it is attached. Errors take two
 * routes: a failed load reports its message text, while a failed add hands a RetrofitException to
 * the base presenter's handleError and any other error to showError.
 */
package impl.app.core.ui.common.videostore.editcourse.subcategory

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A category's sub-categories, and a new one added to it.
 */
class MultiItemSelectPresenter<V : MultiItemSelectView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun loadSubCategories(categoryId: Int) {
        getCompositeDisposable().add(getDataManager().getSubCategories(categoryId)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onCategoriesLoaded(it.data) },
                { if (isViewAttached()) getMvpView().onCategoryError(it.message ?: "") }))
    }

    fun addSubCategory(categoryId: Int, name: String) {
        getCompositeDisposable().add(getDataManager().addSubCategory(categoryId, name)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onItemsAdded(it.data) }, {
                if (isViewAttached()) {
                    if (it is RetrofitException) handleError(it, null, "API_ADD_SUB_CATEGORY") else getMvpView().showError(it.message)
                }
            }))
    }
}
