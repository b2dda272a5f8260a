/*
 * Holds the server's scheme list in LiveData. fetchSchemes requests the list on the io scheduler,
 * sets the value on the main thread and adds the subscription to the CompositeDisposable supplied
 * from outside, whose owner decides when it is disposed. A failed request is only logged, so
 * observers keep the last list.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The EMI schemes the EzCredit partner offers on fees, from the server.
 */
class EzCreditSchemesViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val schemes = MutableLiveData<List<EzCreditScheme>>()

    val schemesLiveData: LiveData<List<EzCreditScheme>>? get() = schemes

    fun fetchSchemes() {
        compositeDisposable.add(dataManager.getEzCreditSchemes()
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response -> schemes.value = response.schemes }, { ErrorLogger.logException(it) }))
    }
}
