/*
 * Fetches the chat categories on the IO scheduler and posts loading, then either success with the
 * response's data or the error, to categories on the main thread. Subscriptions join the injected
 * CompositeDisposable, which onCleared disposes, so a fetch still running at that point delivers
 * nothing.
 */
package core.shared.app.ui.common.categories.sheet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The community categories for the categories sheet.
 */
class CategoriesViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val disposables: CompositeDisposable
) : ViewModel() {
    private val _categories = MutableLiveData<Resource<CategoryResponseModel.CategoryResponse?>>()
    val categories: LiveData<Resource<CategoryResponseModel.CategoryResponse?>> = _categories

    fun fetchCategories() {
        // Loading is posted synchronously, before the request, so the sheet's progress bar shows
        // at once.
        _categories.value = Resource.loading()
        disposables.add(dataManager.fetchChatCategories()
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ _categories.value = Resource.success(it.data) }, { _categories.value = Resource.error(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
