package co.valmera.app.ui.common.notifications.create;

import co.valmera.app.data.model.sms.SmsCountDetailModel;
import co.valmera.app.ui.base.ActivityView;

public interface NotificationView extends ActivityView {

    /**
     * The notification was sent, scheduled or saved.
     */
    void onSuccess();

    void onSmsCountLoaded(SmsCountDetailModel smsCountDetail);
}
