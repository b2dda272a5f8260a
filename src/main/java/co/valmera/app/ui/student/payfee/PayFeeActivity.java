/*
 * Lists the fee instalments passed in the launching Intent and takes payment for their combined
 * total through Razorpay Checkout. onCreate reads the list, and updateTotals sums the taxed
 * amounts and decides from the first instalment whether the student pays the handling fee. The pay
 * button converts the total to paise, grossing it up by the presenter's handling-fee percentage
 * when needed, and opens checkout. Razorpay answers through onPaymentSuccess or onPaymentError,
 * and onFeePaidSuccessfully returns RESULT_OK. The adapter shares the same list, so removing an
 * instalment recomputes totals or closes the screen when none would remain.
 */
package co.valmera.app.ui.student.payfee;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.student.payfee.PayFeeMvpPresenter;
import co.valmera.app.ui.student.payfee.PayFeeMvpView;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AppLogger;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONObject;

public class PayFeeActivity extends BaseActivity implements PayFeeMvpView, PaymentResultListener, PayFeeAdapter.OnRemoveListener{

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.btn_pay_fee)
    public Button btn_pay_fee;
    @BindView(R.id.rv_transactions)
    public RecyclerView recyclerTransactions;
    @BindView(R.id.tv_note)
    public TextView tv_note;

    @Inject public PayFeeMvpPresenter<PayFeeMvpView> presenter;

    public PayFeeAdapter adapter;
    public ArrayList<FeeTransaction> transactions;

    /**
     * Total of all listed instalments in major currency units, tax included; zero blocks payment.
     */
    public double totalAmount = 0;
    public double extraAmount = 0;
    /**
     * Set in onPayFeeClicked and read back in onPaymentSuccess to split the charged amount into
     * fee and handling fee.
     */
    public long totalAmountPaise = 0;
    public long handlingFeePaise = 0;
    public boolean handlingFeePayableByStudent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee);
        bindAndInject();

        // updateTotals reads transactions.get(0), so without this extra the screen reports an
        // error and closes instead of proceeding.
        if (getIntent().hasExtra("PARAM_TRANSACTIONS")) {
            transactions = getIntent().getParcelableArrayListExtra("PARAM_TRANSACTIONS");
            // Must run after bindAndInject, because it writes to tv_note and btn_pay_fee and calls
            // the presenter.
            updateTotals();
            // Loads Checkout resources ahead of time, so opening checkout later on a tap is
            // quicker.
            Checkout.preload(getApplicationContext());
            setupRecycler();
        } else {
            showError(R.string.error_loading_data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedMenuItemId = item.getItemId();

        switch (selectedMenuItemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Views are bound before injection, and the presenter must be injected before onAttach can be
     * called on it.
     */
    public final void bindAndInject() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }


    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.pay_fees);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Also sets up the toolbar. Change animations are turned off so rows updated in place don't
     * flash.
     */
    public final void setupRecycler() {
        setupToolbar();
        adapter = new PayFeeAdapter(transactions, this, this);
        recyclerTransactions.setAdapter(adapter);
        recyclerTransactions.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerTransactions.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    public void refreshTotals() {
        updateTotals();
    }

    @Override
    public void onFeePaymentMade() {
        AnalyticsManager.getInstance().trackEvent(this);
        AppConstants.logAppEvent("Fee Payment Made Student");
    }


    @OnClick(R.id.btn_pay_fee)
    public void onPayFeeClicked() {
        // An exact comparison with zero: any nonzero total, even a tiny one, proceeds to checkout.
        if (totalAmount!=0){

            if(handlingFeePayableByStudent) {

                // Example: a total of 1000 at 2% gives 1000*100/98 ≈ 1020.408, so totalAmountPaise
                // is 102041 and the fee-free amount is 100000.
                double totalAmountIncludingHandlingFee = grossUpAmount(totalAmount, presenter.getHandlingFeePercentage());

                totalAmountPaise = Math.round(totalAmountIncludingHandlingFee*100);
                long totalAmountExcludingFeePaise = Math.round(totalAmount*100);

                // The handling fee in paise is the rounded difference, 2041 in the example.
                // Checkout is passed 0 as the extra because the fee is already inside
                // totalAmountPaise.
                handlingFeePaise = this.totalAmountPaise - totalAmountExcludingFeePaise;

                openCheckout(this.totalAmountPaise,0);

            } else {

                // When the student doesn't pay the handling fee, the checkout amount is just the
                // total in paise.
                handlingFeePaise = 0;
                totalAmountPaise = Math.round(totalAmount*100);

                openCheckout(this.totalAmountPaise, handlingFeePaise);

            }

        } else {
            showToast(getString(R.string.label_Invalid_Amount));
        }

    }


    @Override
    public void onFeePaidSuccessfully() {
        showToast(getString(R.string.label_Fee_paid_successfully));
        setResult(Activity.RESULT_OK,new Intent());
        finish();
    }


    /**
     * Removing the only remaining row would leave an empty list, which updateTotals cannot read,
     * so a size of 1 closes the screen instead.
     */
    @Override
    public void onInstallmentRemoved(int index) {
        if (transactions.size() < 2) {
            finish();
        } else {
            adapter.removeItem(index);
            updateTotals();
        }
    }

    /**
     * Collects the ids in list order, one per instalment.
     */
    public final ArrayList<Integer> getTransactionIds(ArrayList<FeeTransaction> listTransactions) {
        ArrayList<Integer> transactionList = new ArrayList<>();
        for (FeeTransaction transaction : listTransactions) {
            transactionList.add(transaction.getId());
        }
        return transactionList;
    }

    /**
     * Only the first instalment's handling-fee percentage and payer type are used, and they are
     * applied to the whole combined total.
     */
    public final void updateTotals() {
        double amount = 0;
        for (FeeTransaction transaction : transactions) {
            amount += DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        }
        this.totalAmount = amount;
        this.extraAmount = 0;

        FeeTransaction firstTransaction = transactions.get(0);

        presenter.setHandlingFeePercentage(firstTransaction.getHandlingFeePercentage());

        //if handlingFeePayableByStudent is true show text
        if (firstTransaction.getHandlingFeePayerType() == AppConstants.HandlingFeePayerType.findValueByType(AppConstants.HandlingFeePayerType.BY_STUDENT)) {
            tv_note.setVisibility(View.VISIBLE);
            handlingFeePayableByStudent = true;
        } else {
            tv_note.setVisibility(View.GONE);
            handlingFeePayableByStudent = false;
        }

        // The button label shows the currency symbol and the recomputed total, so it stays current
        // after removals or a failed payment.
        btn_pay_fee.setText(getString(R.string.label_pay_x, presenter.getDataManager().getCurrencySymbol(), this.totalAmount));


    }


    /**
     * The server call gets the base amount and the handling fee separately: 102041 - 2041 = 100000
     * and 2041 in the gross-up example. Any exception inside the block, including one from the
     * analytics call, skips makeFeePayment and is only logged.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        try {

            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("paymentStatus", "SUCCESS");
            eventAttributes.put("paymentType", "FEE");
            eventAttributes.put("instalmentId", transactions.get(0).getId());
            AnalyticsTracker.AnalyticsLoggerV2.logPaymentEvent(this, eventAttributes);

            presenter.makeFeePayment(totalAmountPaise - handlingFeePaise,handlingFeePaise, presenter.getStudentId(), razorpayPaymentId, getTransactionIds(this.transactions));
        } catch (Exception e) {
            AppLogger.logException("Exception in Razorpay onPaymentSuccess", e);
        }
    }

    /**
     * Razorpay supplies an error code and a description, both shown in the toast. Totals are
     * recomputed so the button label is refreshed for a retry.
     */
    @Override
    public void onPaymentError(int i, String s) {
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("paymentStatus", "ERROR");
            eventAttributes.put("paymentType", "FEE");
            eventAttributes.put("instalmentId", transactions.get(0).getId());
            AnalyticsTracker.AnalyticsLoggerV2.logPaymentEvent(this, eventAttributes);

            showToast("Payment failed: (" + i + ") " + s);
            updateTotals();
        } catch (Exception e) {
            AppLogger.logException("Exception in Razorpay onPaymentError", e);
        }
    }



    // gross up the amount so that deducting the percentage from the result leaves the given amount
    public final double grossUpAmount(double amount, double percentage) {

        // Divides by the share that remains after the fee, so that taking percentage% off the
        // result returns amount. A percentage of 0 returns amount unchanged, and 100 makes the
        // divisor zero.
        double onePercent = amount*100/(100 - percentage);

        // return amount if percentage is 0%
        return onePercent;

    }

    /**
     * The amount sent to Razorpay is amountPaise + handlingFee in paise. Email and contact are
     * prefilled from the presenter and marked read-only. The notes tag the payment with the first
     * instalment, the organisation, the user and the Android SDK level. A JSONException or any
     * failure while opening checkout is shown to the user as a toast.
     */
    public final void openCheckout(long amountPaise, long handlingFee) {
        final Activity activity = this;
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("currency", "INR");
            options.put("amount", amountPaise + handlingFee); //pass amount in currency subunits

            JSONObject remember = new JSONObject();
            remember.put("email", true);
            remember.put("contact", true);

            options.put("readonly", remember);

            JSONObject theme = new JSONObject();

            // %06X pads the value to six uppercase hex digits, giving "#060061".
            theme.put("color", String.format("#%06X", 0x060061));

            options.put("theme", theme);



            JSONObject prefill = new JSONObject();
            prefill.put("email", presenter.getUserEmail());
            prefill.put("contact", presenter.getUserMobile());

            options.put("prefill", prefill);

            JSONObject notes = new JSONObject();
            notes.put("instalmentId", transactions.get(0).getId());
            notes.put("orgId", presenter.getOrgDetails().getOrgId());
            notes.put("userId", presenter.getUser().getId());
            notes.put("orgCode", presenter.getOrgDetails().getOrgCode());
            notes.put("deviceType", "Android - " + Build.VERSION.SDK_INT);

            options.put("notes", notes);
            co.setImage(R.mipmap.ic_launcher);
            co.setFullScreenDisable(true);   //disable fullscreen mode
            co.open(activity, options);

        } catch (Exception e) {
            showToast(getString(R.string.error_in_payment) + e.getMessage());
            e.printStackTrace();
        }

    }

}
