/*
 * Callbacks PayFeeMvpPresenter makes to the fee screen once the payment call ends.
 */
package co.valmera.app.ui.student.payfee;

import co.valmera.app.ui.base.ActivityView;

public interface PayFeeMvpView extends ActivityView {

    void refreshTotals();

    void onFeePaymentMade();

    void onFeePaidSuccessfully();
}
