/*
 * Presenter for profile editing. Small getters read the stored organisation, mobile and email, and
 * two requests go through the private call helper. updateEmail shows the loader and checks the new
 * address, while submitSection sends the section's fields as a key/value array; each success
 * handler hides the loader before reporting to the view. call delivers results only while the view
 * is attached. It sends network errors to handleError and other errors to showError, and
 * onSubmitFailed does the same for upload failures.
 */
package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Saves a profile section's fields, and checks a new email before it replaces the old one.
 */
class EditProfilePresenter<V : EditProfileView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun organizationDetails(): OrganizationDetails? = readOrganizationDetails()

    fun savedMobile(): String? = getDataManager().userMobile

    fun currentEmail(): String? = getDataManager().userEmail

    /**
     * Returns a new array holding the given permissions in order.
     */
    fun permissionsFor(vararg permissions: String): Array<String> = arrayOf(*permissions)

    /**
     * Success handlers run only while a view is attached, and the error path hides the loader
     * itself, so handlers need not.
     */
    private fun <T> call(observable: Observable<T>, onSuccess: (T) -> Unit) {
        getCompositeDisposable().add(observable
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ result ->
                if (isViewAttached()) onSuccess(result)
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                // A RetrofitException goes to the shared handler under this screen's tag; any
                // other error shows its message, which may be null.
                if (throwable is RetrofitException) handleError(throwable, null, "API_EDIT_PROFILE")
                else getMvpView().showError(throwable.message)
            }))
    }

    /**
     * Whether the email is free to take; the answer goes to onEmailVerifyResponse.
     */
    fun updateEmail(email: String?) {
        getMvpView().showLoading()
        call(getDataManager().verifyEmail(email)) {
            getMvpView().hideLoading()
            getMvpView().onEmailVerifyResponse(email, it)
        }
    }

    /**
     * Sends each field's key and value (and payment method, where one was chosen) for the user.
     */
    fun submitSection(fields: List<InfoItemModel>, userId: Int) {
        val array = JsonArray()
        fields.forEach { field ->
            array.add(JsonObject().apply {
                addProperty("key", field.key)
                addProperty("value", field.value)
                // A blank or missing payment key is left out, while key and value are added for
                // every field.
                if (!field.paymentMethodKey.isNullOrEmpty()) addProperty("paymentMethodKey", field.paymentMethodKey)
            })
        }
        // Unlike updateEmail, submitSection does not show the loader itself, though it hides it on
        // success.
        call(getDataManager().updateProfileSection(userId, array)) {
            getMvpView().hideLoading()
            getMvpView().onProfileUpdated(it)
        }
    }

    /**
     * A failed upload ends the save with its error.
     */
    fun onSubmitFailed(error: Throwable) {
        // Nothing happens once the view has detached.
        if (!isViewAttached()) return
        getMvpView().hideLoading()
        if (error is RetrofitException) handleError(error, null, "API_EDIT_PROFILE") else getMvpView().showError(error.message)
    }
}
