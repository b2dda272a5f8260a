package app.shared.core.ui.common.login

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

/**
 * Keeps a new session and its user the way BasePresenter keeps them after a login.
 */
internal fun DataManager.saveLogin(response: LoginResponse) {
    val presenter = BasePresenter<ActivityView>(this, SchedulerProvider(), CompositeDisposable())
    loginDetailsJson = Gson().toJson(response)
    response.userDetails?.let {
        presenter.saveLoginTokens(it)
        presenter.saveUserLoginDetails(it)
    }
    organizationDetails?.let { selectedOrgId = it.orgId }
    response.tutorDetails?.let { presenter.saveTutorLoginDetails(it) }
    response.studentDetails?.let { presenter.saveStudentLoginDetails(it) }
    response.parentDetails?.let { presenter.saveParentLoginDetails(it) }
    response.guestDetails?.let { presenter.saveGuestLoginDetails(it) }
}

/**
 * The server's own message for a refused call, for the screen to show.
 */
internal fun Throwable.readable(): Throwable {
    val message = (this as? RetrofitException)?.errorMessage
    return if (message.isNullOrEmpty()) this else Exception(message, this)
}
