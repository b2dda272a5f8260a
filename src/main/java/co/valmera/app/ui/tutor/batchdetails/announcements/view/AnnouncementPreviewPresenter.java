/*
 * Edits or deletes a batch or online-course announcement through the DataManager. On success it
 * tells the view to log the event first and then update itself, and it also checks ownership and
 * formats the byline.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Edits and deletes an announcement of a batch or of an online course.
 */
public class AnnouncementPreviewPresenter<V extends AnnouncementPreviewView> extends BasePresenter<V> {

    @Inject
    public AnnouncementPreviewPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                        CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isBatchOwner(int ownerId) {
        // Ownership is plain equality with the logged-in tutor's id.
        return ownerId == getDataManager().getTutorId();
    }

    public UserBaseModel getCurrentUser() {
        return getCurrentUserModel();
    }

    /**
     * Who wrote the announcement and when, e.g. "Asha Rao, 10 Dec 2026 09:30 AM".
     */
    public String getAnnouncementDetails(long time, String tutorName) {
        String when = DateUtils3.formatDateTime(time);
        // With no tutor name, only the formatted time is returned, with no leading comma.
        return tutorName == null ? when : tutorName + ", " + when;
    }

    public void editBatchAnnouncement(String batchCode, int noticeId, String message) {
        // On success the view gets the message text that was sent, not a value read from the
        // response; the string tag names this request.
        call(getDataManager().editBatchAnnouncement(batchCode, noticeId, message), response -> {
            getMvpView().trackAnnouncementEdited();
            getMvpView().onAnnouncementEdited(message);
        }, "API_EDIT_ANNOUNCEMENT");
    }

    public void editCourseAnnouncement(int courseId, int noticeId, String message) {
        // Works like the batch edit, but the course is addressed by its numeric id instead of a
        // batch code.
        call(getDataManager().editCourseAnnouncement(courseId, noticeId, message), response -> {
            getMvpView().trackAnnouncementEdited();
            getMvpView().onAnnouncementEdited(message);
        }, "API_EDIT_ANNOUNCEMENT");
    }

    public void deleteBatchAnnouncement(String batchCode, int noticeId) {
        // Tracking runs before onAnnouncementDeleted, so the event is logged even if the view
        // closes in response.
        call(getDataManager().deleteBatchAnnouncement(batchCode, noticeId), response -> {
            getMvpView().trackAnnouncementDeleted();
            getMvpView().onAnnouncementDeleted();
        }, "API_DELETE_ANNOUNCEMENT");
    }

    public void deleteCourseAnnouncement(int courseId, int noticeId) {
        // Same success path as the batch delete, addressed by course id.
        call(getDataManager().deleteCourseAnnouncement(courseId, noticeId), response -> {
            getMvpView().trackAnnouncementDeleted();
            getMvpView().onAnnouncementDeleted();
        }, "API_DELETE_ANNOUNCEMENT");
    }
}
