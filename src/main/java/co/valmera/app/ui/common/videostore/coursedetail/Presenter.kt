/*
 * Runs two server calls, loading a course and recording its purchase. Each runs on the io
 * scheduler and delivers its result on the main thread. Both are added to the shared
 * CompositeDisposable, and a result reaches the view only while it is attached. Errors go through
 * messageOf, so both calls report failures the same way.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads a store course for the user and reports a course bought through the payment gateway.
 */
class Presenter<V : CourseDetailView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Read from DataManager on every call; nothing is cached here.
     */
    fun getUserType(): Int = getDataManager().userType

    fun getCourseDetail(courseId: Int) {
        getCompositeDisposable().add(getDataManager().getStoreCourse(courseId)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().showCourseDetail(it.data) },
                { if (isViewAttached()) getMvpView().showError(messageOf(it)) }))
    }

    /**
     * The gateway's payment for the course; the server checks the amount and enrols the user.
     */
    fun purchaseCourse(courseId: Int, paymentId: String, amount: Long) {
        // No loading state is shown for the purchase; the view hears only of success or error.
        getCompositeDisposable().add(getDataManager().purchaseStoreCourse(courseId, paymentId, amount)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onCoursePurchased() },
                { if (isViewAttached()) getMvpView().showError(messageOf(it)) }))
    }

    /**
     * Prefers a non-empty server error message from a RetrofitException, then the throwable's own
     * message, then an empty string, so showError never gets null.
     */
    private fun messageOf(throwable: Throwable): String =
        (throwable as? RetrofitException)?.errorMessage?.takeIf { it.isNotEmpty() } ?: throwable.message ?: ""
}
