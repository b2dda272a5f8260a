package co.valmera.app.ui.tutor.feemanagement;

import android.os.Bundle;

import co.valmera.app.R;
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel;
import co.valmera.app.ui.common.userprofile.paymentsfragment.PaymentsView;
import co.valmera.app.ui.common.userprofile.paymentsfragment.Presenter;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;

import javax.inject.Inject;

/**
 * The fees not yet paid (UnpaidFragment): a tutor's students', or for a student or parent their
 * own, who may also ask to pay one through the EzCred EMI partner.
 */
public class PaymentsActivity extends FeeScreenActivity implements UnpaidFragment.OnFragmentInteractionListener, PaymentsView {

    @Inject
    public Presenter<PaymentsView> presenter;

    public UnpaidFragment unpaidFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupToolbar(R.string.payments);

        unpaidFragment = UnpaidFragment.newInstance(!presenter.isTutor());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_payments, unpaidFragment).commit();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void requestPayment(int transactionId) {
        presenter.payWithEzCred(transactionId);
    }

    @Override
    public void onFragmentReady() {
        hideLoading();
    }

    /**
     * After a fee is paid, what is due is loaded again.
     */
    public void refreshAfterPayment() {
        unpaidFragment.refreshList(true);
    }

    @Override
    public void setPaymentsData(PaymentsResponseModel.Data.ResponseData data) {
    }

    @Override
    public void onReminderSent() {
    }
}
