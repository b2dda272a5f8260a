package app.shared.core.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

/**
 * The login sheet's state: the organisation's settings and the OTP login.
 */
class LoginActivityViewModel(private val dataManager: DataManager) : ViewModel() {

    /**
     * Whether the sheet is waiting for the server.
     */
    class LoadingState : MutableLiveData<Boolean>(false) {
        fun setLoading(loading: Boolean) {
            value = loading
        }
    }

    private val disposables = CompositeDisposable()
    private val schedulers = SchedulerProvider()
    private val loadingState = LoadingState()

    fun getDataManager(): DataManager = dataManager

    fun getLoadingState(): LoadingState = loadingState

    fun getSavedOrgSettings(): OrgSettingsResponse? = dataManager.orgSettings

    /**
     * The device's id is not what the settings depend on: they follow its country and time zone.
     */
    fun fetchOrgSettings(deviceId: String, timeZone: String): LiveData<Resource<OrgSettingsResponse>> {
        val result = MutableLiveData<Resource<OrgSettingsResponse>>(Resource.loading())
        val appUrls = AppUrls.Instance
        disposables.add(dataManager.getOrgSettings(appUrls.appId().toInt(), appUrls.appKey(), Locale.getDefault().country, timeZone)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                dataManager.setOrgSettings(it)
                result.value = Resource.success(it)
            }, { result.value = Resource.error(it.readable()) }))
        return result
    }

    /**
     * Logs in with the OTP sent to contact; the session is kept before SUCCESS is posted.
     */
    fun verifyOtp(contact: String, otp: String, otpType: Int, sessionId: Long): LiveData<Resource<LoginResponse>> {
        val result = MutableLiveData<Resource<LoginResponse>>(Resource.loading())
        disposables.add(dataManager.verifyOtp(contact, otp, otpType, sessionId, AppUrls.Instance.orgId.toInt())
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                dataManager.saveLogin(it)
                result.value = Resource.success(it)
            }, { result.value = Resource.error(it.readable()) }))
        return result
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
