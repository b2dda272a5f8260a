/*
 * Both requests go through ApiPresenter.call with a success handler that passes the fee record
 * from the response to the view: fetchFeeRecord ends in showFeeRecord, and saveInstalment ends in
 * onInstalmentSaved.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class PaymentsInstallmentsPresenter<V extends PaymentsInstallmentsView> extends ApiPresenter<V> {

    @Inject
    public PaymentsInstallmentsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                         CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchFeeRecord(int feeRecordId) {
        call(getDataManager().getFeeRecord(feeRecordId), response -> getMvpView().showFeeRecord(response.getFeeRecord()));
    }

    /**
     * The instalment is sent with the record's id, and the view gets the whole updated record back
     * rather than the single instalment.
     */
    public void saveInstalment(int feeRecordId, FeeRecordInstalment instalment) {
        call(getDataManager().saveInstalment(feeRecordId, instalment),
                response -> getMvpView().onInstalmentSaved(response.getFeeRecord()));
    }
}
