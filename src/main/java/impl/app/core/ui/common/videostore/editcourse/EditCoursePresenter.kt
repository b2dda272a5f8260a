/*
 * Backs the course editing screen. fetchCourseDetails stores the course id and starts two
 * independent requests, for store categories and tax slabs, whose results may arrive in either
 * order. fetchOverview then loads the course using that stored id, so it must come after
 * fetchCourseDetails. saveCourse sends the edited JSON and reports the server's message. Every
 * callback checks that the view is attached, and errors pass their message on.
 */
package impl.app.core.ui.common.videostore.editcourse

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import lib.app.core.ui.common.videostore.editcourse.EditCourseView
import javax.inject.Inject

/**
 * Loads a course for editing (the store's categories and GST slabs, then the course's overview)
 * and saves the edited course.
 */
class EditCoursePresenter<V : EditCourseView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    /**
     * -1 until fetchCourseDetails runs; fetchOverview, and saveCourse without an explicit id, use
     * it.
     */
    private var courseId = -1

    fun getOrganizationDetails(): OrganizationDetails? = getOrganizationDetails2()

    fun getAccessControlPermissions(vararg permissions: String): Array<String> = arrayOf(*permissions)

    /**
     * The categories a course can be filed under and the GST slabs; refresh is not used.
     */
    fun fetchCourseDetails(courseId: Int, refresh: Boolean) {
        this.courseId = courseId
        // Unlike fetchOverview and saveCourse, these two requests neither show nor hide a loading
        // indicator.
        getCompositeDisposable().add(getDataManager().getStoreCategories()
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onCategoriesUpdated(it.data) },
                { if (isViewAttached()) getMvpView().onError(it.message) }))
        getCompositeDisposable().add(getDataManager().getTaxSlabs()
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onTaxValuesLoaded(it.data ?: ArrayList()) },
                { if (isViewAttached()) getMvpView().onError(it.message) }))
    }

    fun fetchOverview() {
        getMvpView().showLoading()
        getCompositeDisposable().add(getDataManager().getCourseOverview(courseId)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onOverviewLoaded(it)
            }, {
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onError(it.message)
            }))
    }

    /**
     * installmentId: the instalment plan the changes keep, when one is given.
     */
    fun saveCourse(body: JsonObject, courseId: Int?, installmentId: Int?) {
        // The id is written into the caller's own JSON object, so the body passed in is changed.
        installmentId?.let { body.addProperty("installmentId", it) }
        getMvpView().showLoading()
        // An explicit courseId wins over the stored one. Example: saveCourse(body, null, 7) after
        // fetchCourseDetails(42, …) saves course 42 with installmentId 7.
        getCompositeDisposable().add(getDataManager().saveCourse(courseId ?: this.courseId, body)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onCourseSaved(it.message)
            }, {
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onError(it.message)
            }))
    }
}
