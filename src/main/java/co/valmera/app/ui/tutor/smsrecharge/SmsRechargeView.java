/*
 * Callbacks the recharge presenter calls: the SMS balance data, the live-class response as a
 * whole, and the success of each kind of recharge.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel;
import co.valmera.app.data.model.sms.SmsDetailsModel;
import co.valmera.app.ui.base.ActivityView;

public interface SmsRechargeView extends ActivityView {

    void showSmsDetails(SmsDetailsModel.SmsDetailsData smsDetails);

    void showLiveStreamData(LiveStreamResponseModel liveStreamData);

    void onSmsRechargeSuccess();

    void onLiveRechargeSuccess();
}
