/*
 * The calls the payments presenter makes on its screen: the payments data to show, and that a
 * reminder went out.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment;

import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel;
import co.valmera.app.ui.base.ActivityView;

public interface PaymentsView extends ActivityView {

    void setPaymentsData(PaymentsResponseModel.Data.ResponseData data);

    void onReminderSent();
}
