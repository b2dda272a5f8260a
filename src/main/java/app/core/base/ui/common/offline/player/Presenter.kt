package app.core.base.ui.common.offline.player

import co.valmera.app.data.DataManager
import co.valmera.app.data.funnel.FunnelEventRequests
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The online player's presenter: a DRM video's manifest and licence, the watch reports of a
 * course's video, and the device's address for an error report.
 */
open class Presenter<V : PlaybackView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchDrmUrls(url: String?, id: String?) {
        compositeDisposable.add(dataManager.getDrmUrls(id, url)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ if (isViewAttached) mvpView.onDrmUrlsFetched(it) },
                { if (isViewAttached) mvpView.showError(it.message) }))
    }

    fun isPictureInPictureEnabled(): Boolean = true

    /**
     * A play (type 1, count) or a view (type 2, watched ms) of a video, with its last position, as
     * a funnel event; -1 leaves the count or the duration out.
     */
    fun updateVideoStats(contentId: String, watchTime: Long, count: Int, lastPosition: Long, type: Int) {
        val event = FunnelEventRequests.createStudentEvent(null, null, contentId.toIntOrNull(), type, null,
            dataManager.orgId, null, null)
        if (count != -1) event.addProperty("count", count)
        if (watchTime != -1L) event.addProperty("duration", watchTime)
        event.addProperty("lastSeek", lastPosition)
        compositeDisposable.add(dataManager.postFunnelEvent(dataManager.accessToken, event)
            .subscribeOn(schedulerProvider.ioThread())
            .subscribe({}, {}))
    }

    fun sendSubscriberData(data: SubscriberData) {
        compositeDisposable.add(dataManager.sendSubscriberData(data)
            .subscribeOn(schedulerProvider.ioThread())
            .subscribe({}, {}))
    }

    /** The device's address goes with the error's props to the view, which reports them. */
    fun reportPlayerError(props: HashMap<String, Any>) {
        compositeDisposable.add(dataManager.ipAddress
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ if (isViewAttached) mvpView.onIpAddressFetched(it, props) },
                { if (isViewAttached) mvpView.onIpAddressFetched(null, props) }))
    }

    fun getOrganizationDetails(): OrganizationDetails? = dataManager.organizationDetails

    fun onViewResumed() {}
}
