/*
 * Reports a fee paid through the payment gateway to the server and tells the fee screen how it
 * went. It picks whose fee it is from the signed-in user, either the student or a parent's chosen
 * child. It also keeps the handling-fee percentage the screen sets. The payment call reaches the
 * view through the three callbacks in PayFeeMvpView, and the presenter keeps no state of its own
 * beyond that percentage.
 */
package co.valmera.app.ui.student.payfee;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Tells the server of a fee paid through the gateway, for the student paying or the parent's
 * current child.
 */
public class PayFeeMvpPresenter<V extends PayFeeMvpView> extends ApiPresenter<V> {

    /**
     * Only stored and read back here; nothing in this presenter uses it to work out a fee.
     */
    private double handlingFeePercentage;

    @Inject
    public PayFeeMvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public double getHandlingFeePercentage() {
        return handlingFeePercentage;
    }

    public void setHandlingFeePercentage(double handlingFeePercentage) {
        this.handlingFeePercentage = handlingFeePercentage;
    }

    public int getStudentId() {
        // A parent pays for the child picked as current, and anyone else pays for their own
        // student record.
        return isParent() ? getDataManager().getCurrentStudentId() : getDataManager().getStudentId();
    }

    public OrganizationDetails getOrgDetails() {
        OrganizationDetails details = readOrganizationDetails();
        // Falls back to an empty OrganizationDetails, so callers never get null when nothing was
        // stored at sign-in.
        return details != null ? details : new OrganizationDetails();
    }

    public UserBaseModel getUser() {
        return getCurrentUserModel();
    }

    /**
     * Amounts in paise; the server checks them against what the instalments come to.
     */
    public void makeFeePayment(long amount, long handlingFee, int studentId, String gatewayPaymentId,
                               ArrayList<Integer> transactionIds) {
        // On success the view hears onFeePaymentMade and then onFeePaidSuccessfully, in that
        // order. refreshTotals is handed to call for the other outcome.
        call(getDataManager().makeFeePayment(amount, handlingFee, studentId, gatewayPaymentId, transactionIds), response -> {
            getMvpView().onFeePaymentMade();
            getMvpView().onFeePaidSuccessfully();
        }, () -> getMvpView().refreshTotals());
    }
}
