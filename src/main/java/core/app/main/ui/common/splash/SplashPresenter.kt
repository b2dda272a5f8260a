/*
 * Fetches the organisation's settings for an app id and key, using the device country and time
 * zone from SplashView. It stores the response through DataManager and then hands its data to the
 * view; any failure shows the connection-failed state. It also answers whether a connected network
 * exists, using the view's context.
 */
package core.app.main.ui.common.splash

import android.content.Context
import android.net.ConnectivityManager
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads the organisation's settings for the launcher and keeps them for the login screens.
 */
class SplashPresenter<V : SplashView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun loadAppConfig(appId: Int, appKey: String) {
        // The country and time zone come from the view, so with no view attached there is nothing
        // to ask with and no request is made.
        val view = mvpView ?: return
        compositeDisposable.add(dataManager.getOrgSettings(appId, appKey, view.deviceCountry(), view.timeZoneId())
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                dataManager.setOrgSettings(response)
                // The settings are stored before the view is told, so any screen the view opens
                // from here can read them from DataManager. The view is looked up again because it
                // may have detached during the request.
                mvpView?.onOrgSettings(response.data)
            }, {
                mvpView?.showConnectionFailed()
            }))
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // With no view there is no context, so the answer is false.
        val context = mvpView?.context ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network gives null, which is not equal to true, so no network counts as
        // unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
