package co.valmera.app.ui.common.signup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.shared.core.ui.common.login.readable
import app.shared.core.ui.common.login.saveLogin
import co.valmera.app.data.DataManager
import co.valmera.app.data.funnel.FunnelEventRequests
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.rx.SchedulerProvider
import com.fingerprintjs.android.fingerprint.FingerprintResult
import com.truecaller.android.sdk.TrueProfile
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID

/**
 * What a finished sign-up step asks the screen to do next.
 */
enum class SignUpAction {
    OPEN_OTP, OPEN_HOME
}

/**
 * Signs a new student or parent up with the OTP that verified their contact, and keeps the new
 * session.
 */
class SignUpViewModel(val dataManager: DataManager) : ViewModel() {

    val signUpState = MutableLiveData<Resource<*>>()

    private val disposables = CompositeDisposable()
    private val schedulers = SchedulerProvider()
    private var signedUpType: Int? = null

    fun isValidEmail(email: String): Boolean = DateUtils2.isValidEmail(email)

    /**
     * Without a verified OTP the screen is sent to verify first (OPEN_OTP); otherwise the account
     * is made and the screen goes home (OPEN_HOME).
     */
    fun signUpWithFingerprint(type: Int?, name: String, countryCode: String, mobile: String, email: String,
                              otpToken: String, sessionId: Long, trueProfile: TrueProfile?, fingerprint: FingerprintResult) {
        if (otpToken.isEmpty() || sessionId == 0L) {
            signUpState.value = Resource.success(null).withAction(SignUpAction.OPEN_OTP)
            return
        }
        // The server reads which contact the OTP verified from its session.
        val loginType = if (mobile.isEmpty()) 1 else 0
        signUpState.value = Resource.loading<Any>()
        disposables.add(dataManager.signUp(loginType, type, name, countryCode, mobile, email, otpToken, null, sessionId, fingerprint.fingerprint)
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                dataManager.saveLogin(it)
                signedUpType = dataManager.userType
                signUpState.value = Resource.success(it).withAction(SignUpAction.OPEN_HOME)
            }, { signUpState.value = Resource.error<Any>(it.readable()) }))
    }

    fun isNewUser(): Boolean = signedUpType == AppConstants.UserType.STUDENT.value

    /**
     * A new parent goes through the landing screen, which takes them to the parent home.
     */
    fun shouldShowLoginLanding(): Boolean = signedUpType == AppConstants.UserType.PARENT.value

    fun trackEvent(eventType: Int, batchId: Int?, courseId: Int?, contentId: Int?, typeId: Int?) {
        disposables.add(dataManager.postFunnelEvent(dataManager.accessToken,
            FunnelEventRequests.createStudentEvent(batchId, courseId, contentId, eventType, typeId, dataManager.orgId, null, UUID.randomUUID().toString()))
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({}, {}))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
