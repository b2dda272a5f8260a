/*
 * Builds the JSON body for a course recommendation and posts it through DataManager, showing a
 * loading state until the answer arrives. The body holds title, message, sendSms and userIds,
 * which are the recipients' ids in list order. Both outcomes hide the loading state and reach the
 * view only while it is attached.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Sends a course's recommendation (title, message, SMS or not) to the chosen students.
 */
class RecommendCoursePresenter<V : RecommendCourseView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun sendRecommendation(courseId: Int, title: String, text: String, sendSms: Boolean, recipients: ArrayList<RecommendUser>) {
        val body = JsonObject()
        body.addProperty("title", title)
        body.addProperty("message", text)
        body.addProperty("sendSms", sendSms)
        // Two recipients give a two-element userIds array in the same order, and an empty list
        // sends an empty array.
        body.add("userIds", JsonArray().apply { recipients.forEach { add(it.id) } })
        // getMvpView is used here without the isViewAttached check the callbacks make, so callers
        // run this while the view is attached.
        getMvpView().showLoading()
        getCompositeDisposable().add(getDataManager().sendCourseRecommendation(courseId, body)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onSuccess()
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                // A failure with no message reports an empty string.
                getMvpView().onError(throwable.message ?: "")
            }))
    }
}
