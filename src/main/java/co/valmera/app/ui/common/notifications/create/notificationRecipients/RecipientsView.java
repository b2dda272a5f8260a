/*
 * Receives the recipients response once the Presenter's request returns.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients;

import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.ui.base.ActivityView;

public interface RecipientsView extends ActivityView {

    void onRecipientsLoaded(NotificationRecipientsModel recipients);
}
