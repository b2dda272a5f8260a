package co.valmera.app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.utils.AppConstants
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A view model that talks to the backend through DataManager; its calls end with it.
 */
open class BaseViewModel(@get:JvmName("dataManager") val dataManager: DataManager) : ViewModel() {
    protected val disposables = CompositeDisposable()

    fun getDataManager(): DataManager = dataManager

    protected fun tutorSignedIn(): Boolean = dataManager.userType == AppConstants.UserType2.TUTOR.value

    /**
     * Runs the call off the main thread and posts its states to target.
     */
    protected fun <T> load(target: MutableLiveData<Resource<T>>, call: Observable<T>) {
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ target.value = Resource.success(it) }, { target.value = Resource.error(it) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
