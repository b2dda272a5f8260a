/*
 * Backs the login landing screen with three LiveData streams: organisation settings, the
 * force-update check and the guest login. Each stream is fed by one DataManager request that runs
 * on the IO scheduler and publishes on the main thread. Settings and guest login emit loading
 * first, then success or error; the update check emits only its outcome. Successful settings and
 * guest logins are written to DataManager before observers hear of them. Every subscription is
 * added to one CompositeDisposable, and onCleared disposes it.
 */
package app.shared.core.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.funnel.FunnelEventRequests
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The login landing screen's state: who is logged in, the organisation's settings, app updates
 * and the guest login.
 */
class LoginViewModel(private val dataManager: DataManager) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val schedulers = SchedulerProvider()
    private val orgSettingsLiveData = MutableLiveData<Resource<OrgSettingsResponse>>()
    private val forceUpdateLiveData = MutableLiveData<Resource<ForceUpdateModel.ForceUpdate>>()
    private val guestLoginLiveData = MutableLiveData<Resource<LoginResponse>>()

    fun getDataManager(): DataManager = dataManager

    /**
     * True only when the saved login mode equals MODE_LOGGED_IN's type; any other saved mode gives
     * false.
     */
    fun isLoggedIn(): Boolean = dataManager.loginMode == AppConstants.LoginMode.MODE_LOGGED_IN.type

    /**
     * Each role check compares the saved user type with a single UserType2 value.
     */
    fun isTutor(): Boolean = dataManager.userType == AppConstants.UserType2.TUTOR.value

    fun isStudent(): Boolean = dataManager.userType == AppConstants.UserType2.STUDENT.value

    fun isParent(): Boolean = dataManager.userType == AppConstants.UserType2.PARENT.value

    /** The organisation the tutor signed in to has marketing material (its details' imgMarketing). */
    fun hasMarketingAccess(): Boolean = !dataManager.organizationDetails?.imgMarketing.isNullOrEmpty()

    fun getOrgSettingsLiveData(): LiveData<Resource<OrgSettingsResponse>> = orgSettingsLiveData

    fun getForceUpdateLiveData(): LiveData<Resource<ForceUpdateModel.ForceUpdate>> = forceUpdateLiveData

    fun getGuestLoginLiveData(): LiveData<Resource<LoginResponse>> = guestLoginLiveData

    fun fetchOrgSettings(countryCode: String, timeZone: String) {
        // Loading is set synchronously, before the request starts, so the screen can show progress
        // at once.
        orgSettingsLiveData.value = Resource.loading()
        // toInt() throws NumberFormatException for a non-numeric app id, before any request is
        // made.
        val appUrls = AppUrls.Instance
        disposables.add(dataManager.getOrgSettings(appUrls.appId().toInt(), appUrls.appKey(), countryCode, timeZone)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                // Stored first, so code reading DataManager while observers react sees the new
                // settings. DataManager.setOrgSettings also saves the organisation's country when
                // no country is stored yet.
                dataManager.setOrgSettings(it)
                orgSettingsLiveData.value = Resource.success(it)
            }, { orgSettingsLiveData.value = Resource.error(it.readable()) }))
    }

    fun checkForceUpdate(orgCode: String, version: String) {
        // Only the data part of the response is published, and no loading state is emitted for
        // this check.
        disposables.add(dataManager.checkForceUpdate(orgCode, version)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ forceUpdateLiveData.value = Resource.success(it.data) },
                { forceUpdateLiveData.value = Resource.error(it.readable()) }))
    }

    fun loginAsGuest(orgId: Int) {
        guestLoginLiveData.value = Resource.loading()
        disposables.add(dataManager.loginAsGuest(orgId)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                // The login is saved before success is posted, so an observer that moves on to a
                // home screen finds the guest session already stored.
                dataManager.saveLogin(it)
                guestLoginLiveData.value = Resource.success(it)
            }, { guestLoginLiveData.value = Resource.error(it.readable()) }))
    }

    /**
     * Points the app at the backend of the environment given, as AppUrls reads it.
     */
    fun applyEnvironment(baseUrl: String) {
        // System properties are process-wide, so every piece of code that reads this property
        // afterwards sees the new value.
        System.setProperty(AppUrls.BASE_URL_PROPERTY, baseUrl)
    }

    /**
     * A funnel event of the signed-in student (e.g. the app's launch).
     */
    fun logEvent(eventId: Int, batchId: Int?, courseId: Int?, contentId: Int?, subEventType: String?) {
        // Only students produce events; for tutors and parents the method returns before any
        // request.
        if (!isStudent()) return
        val event = FunnelEventRequests.createStudentEvent(batchId, courseId, contentId, eventId, null,
            dataManager.orgId, subEventType, null)
        // Uses the access token saved at this moment. Both the result and any error are dropped,
        // so the screen never hears how the post went.
        disposables.add(dataManager.postFunnelEvent(dataManager.accessToken, event)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({}, {}))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
