package co.valmera.app.ui.common.userprofile.paymentsfragment;

import android.widget.Toast;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The actions on a user's fee instalments: reminding, and paying through the EzCred EMI partner.
 */
public class Presenter<V extends PaymentsView> extends ApiPresenter<V> {

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The organisation's tax rate as last stored, 0 when none is.
     */
    public double getTaxValue() {
        return Math.max(0, getDataManager().getCachedTaxRate());
    }

    public int getReminderSenderId() {
        return getUserId();
    }

    public void sendReminder(int userFeeId, int transactionId, int senderId) {
        call(getDataManager().sendFeeReminder(userFeeId, transactionId, senderId), response -> {
            Toast.makeText(getMvpView().getContext(), R.string.reminder_sent, Toast.LENGTH_SHORT).show();
            getMvpView().onReminderSent();
        });
    }

    /**
     * Asks the EMI partner for a loan on the instalment; its answer goes to the view's showLead.
     */
    public void payWithEzCred(int transactionId) {
        fetchInstalment(transactionId);
    }

    public String[] getPermissionsToRequest(String permission) {
        return new String[]{permission};
    }
}
