/*
 * Sends each kind of message the editor writes through DataManager and tells the view when it
 * succeeds. Editing an announcement and sending an enquiry SMS both end in onMessageSent. Creating
 * an announcement only makes a draft, whose id and title go to onAnnouncementDrafted so the view
 * can start the actual sending.
 */
package co.valmera.app.ui.tutor.composemessage;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Saves what the message screen wrote: an announcement's new text, a new announcement's draft, or
 * an SMS to an enquirer.
 */
public class CreateMessagePresenter<V extends CreateMessageView> extends BasePresenter<V> {

    @Inject
    public CreateMessagePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                  CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void editAnnouncement(String batchCode, int noticeId, String message) {
        call(getDataManager().editBatchAnnouncement(batchCode, noticeId, message),
                response -> getMvpView().onMessageSent(), "API_EDIT_ANNOUNCEMENT");
    }

    public void createAnnouncement(String message) {
        // The response's data must carry the new notice's id and title, the only parts passed on.
        call(getDataManager().createNotice(message),
                response -> getMvpView().onAnnouncementDrafted(response.getData().getId(), response.getData().getTitle()), "API_CREATE_NOTICE");
    }

    public void sendEnquirySms(int enquiryId, int tutorId, String message) {
        call(getDataManager().sendEnquirySms(enquiryId, tutorId, message),
                response -> getMvpView().onMessageSent(), "API_ENQUIRY_SMS");
    }
}
