package co.valmera.app.ui.common.edituserprofile.bottomsheet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The OTP that confirms a change of email or bank details, and the terms accepted for a bank
 * change. Each call's outcome is posted to result: null for success, else the error.
 */
class ProfileOtpViewModel(private val dataManager: DataManager) : ViewModel() {
    val result = MutableLiveData<Throwable?>()
    private val disposables = CompositeDisposable()

    private fun run(call: io.reactivex.Observable<*>) {
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.value = null }, { result.value = it }))
    }

    fun sendOtp(type: String, email: String?) = run(dataManager.sendProfileOtp(type, email))

    fun verifyOtp(type: String, email: String?, otp: String, fields: HashMap<String, String>?) =
        run(dataManager.verifyProfileOtp(type, email, otp, fields))

    fun acceptTerms() = run(dataManager.acceptBankTerms())

    override fun onCleared() = disposables.dispose()
}
