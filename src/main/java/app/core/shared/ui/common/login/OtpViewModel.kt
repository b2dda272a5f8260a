/*
 * Requests an OTP through DataManager and publishes every stage as a Resource in one LiveData:
 * loading, then success or error. generateOtp and resendOtp share one request path and differ only
 * in the resend count they pass. The app hash is stored here for callers to read. Pending requests
 * are disposed when the ViewModel is cleared.
 */
package app.core.shared.ui.common.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * Asks the server for an OTP (otpType 0 by SMS, 1 by email) and for it again.
 */
class OtpViewModel(private val dataManager: DataManager) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * The ViewModel makes its own scheduler provider instead of having one injected.
     */
    private val schedulers = SchedulerProvider()
    private val generateOtpLiveData = MutableLiveData<Resource<GenerateOtpResponse>>()
    private var appHash: String? = null

    fun getDataManager(): DataManager = dataManager

    fun getGenerateOtpLiveData(): LiveData<Resource<GenerateOtpResponse>> = generateOtpLiveData

    /**
     * The hash the SMS carries so that the SMS Retriever hands it to this app.
     */
    fun setAppHash(hash: String) {
        appHash = hash
    }

    fun getAppHash(): String? = appHash

    fun generateOtp(contact: String, orgId: Int, otpType: Int, viaCall: Boolean, eventType: String) {
        // A resend count of 0 marks the first request.
        request(contact, orgId, otpType, viaCall, eventType, 0)
    }

    fun resendOtp(contact: String, orgId: Int, otpType: Int, viaCall: Boolean, eventType: String?, resendCount: Int) {
        request(contact, orgId, otpType, viaCall, eventType, resendCount)
    }

    private fun request(contact: String, orgId: Int, otpType: Int, viaCall: Boolean, eventType: String?, resendCount: Int) {
        // setValue must run on the main thread, so request has to be started from it.
        generateOtpLiveData.value = Resource.loading()
        disposables.add(dataManager.generateOtp(contact, orgId, otpType, viaCall, eventType, resendCount)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ generateOtpLiveData.value = Resource.success(it) }, {
                // A non-empty server message is wrapped in a new Exception that keeps the original
                // error as its cause. Any other error is posted unchanged.
                val message = (it as? RetrofitException)?.errorMessage
                generateOtpLiveData.value = Resource.error(if (message.isNullOrEmpty()) it else Exception(message, it))
            }))
    }

    override fun onCleared() {
        // Disposing stops any pending request from posting after the ViewModel is gone.
        disposables.dispose()
    }
}
