/*
 * Creates an EzCreditSchemesViewModel from the three dependencies it was given, whatever class is
 * asked for; the unchecked cast is right only when that class is the one requested.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class EzCreditSchemesViewModelFactory(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        EzCreditSchemesViewModel(dataManager, compositeDisposable, schedulerProvider) as T
}
