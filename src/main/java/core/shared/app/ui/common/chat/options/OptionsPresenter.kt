/*
 * Connects the category screen to the data layer. fetchCategories loads the list and hands it to
 * the view, updateSelection mirrors the latest ticks, and submitCategories sends their ids and
 * shows the thank-you. Both network calls run on the io scheduler, deliver on the main thread,
 * touch the view only while it is attached, and send failures through one shared error path.
 */
package core.shared.app.ui.common.chat.options

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads the community categories and sends the ones the user chose; the first chosen one names the
 * thank-you.
 */
class OptionsPresenter<V : OptionsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * First category of the latest selection, or an empty Category when nothing is ticked; the
     * view can read it but only this class sets it.
     */
    var selectedCategory: Category = Category()
        private set

    /**
     * Keeps the passed set's iteration order, so firstOrNull picks whichever category that set
     * yields first.
     */
    private val selection = LinkedHashSet<Category>()

    fun fetchCategories() {
        mvpView.showProgress()
        compositeDisposable.add(dataManager.fetchChatCategories()
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                if (isViewAttached) {
                    mvpView.hideProgress()
                    mvpView.onCategoryResponse(response.data)
                }
            }, { error -> onError(error) }))
    }

    fun updateSelection(selectedItems: HashSet<Category>) {
        selection.clear()
        selection.addAll(selectedItems)
        selectedCategory = selection.firstOrNull() ?: Category()
    }

    fun submitCategories(selectedItems: HashSet<Category>) {
        // The passed set is recorded first, so selectedCategory matches the ids actually sent.
        updateSelection(selectedItems)
        mvpView.showProgress()
        compositeDisposable.add(dataManager.submitChatCategories(selection.map { it.id })
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                if (isViewAttached) {
                    mvpView.hideProgress()
                    mvpView.showThankYou(response.message, response.deeplink)
                }
            }, { error -> onError(error) }))
    }

    private fun onError(error: Throwable) {
        if (isViewAttached) {
            mvpView.hideProgress()
            // Failures other than RetrofitException reach the view with a null message.
            mvpView.showError((error as? RetrofitException)?.errorMessage)
        }
    }
}
