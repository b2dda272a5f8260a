/*
 * Turns the live-class screen's requests into DataManager calls, each sent through the base
 * presenter's call with its own tag, and hands each result to one LiveClassView callback. The
 * isAgora field, set by the screen through setIsAgora, picks both the request and the callback in
 * fetchLiveSession and createLiveSession, so it has to be set before either runs. Left at its
 * starting -1, both take the stream path. fetchLiveData and deleteLiveSession do not depend on it.
 */
package co.valmera.app.ui.common.live;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Going live for a batch or for courses: the tutor's live hours, and the live class created,
 * rescheduled or cancelled. isAgora 1 holds the class as a broadcast (GoLiveActivity), else as a
 * stream (LiveSessionActivity).
 */
public class LiveClassPresenter<V extends LiveClassView> extends BasePresenter<V> {

    /**
     * Starts at -1 until the screen sets it. Only the value 1 is tested, so -1, 0 or any other
     * number all mean the stream path.
     */
    private int isAgora = -1;

    @Inject
    public LiveClassPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setIsAgora(int isAgora) {
        this.isAgora = isAgora;
    }

    public int getIsAgora() {
        return isAgora;
    }

    public UserBaseModel getCurrentUser() {
        return getCurrentUserModel();
    }

    public void fetchLiveData(int entityId, int courseType) {
        call(getDataManager().getLiveData(entityId, courseType), data -> getMvpView().onLiveDataFetched(data), "API_LIVE_DATA");
    }

    public void fetchLiveSession(int sessionId) {
        if (isAgora == 1) {
            call(getDataManager().getLiveSession(sessionId), session -> getMvpView().onLiveSessionLoaded(session), "API_LIVE_SESSION");
        } else {
            call(getDataManager().getStreamSession(sessionId), session -> getMvpView().onExistingSessionLoaded(session), "API_LIVE_SESSION");
        }
    }

    /**
     * A new class (sessionId -1) or an existing one rescheduled; scheduleMode 1 holds it at
     * scheduleTime, 0 now.
     */
    public void createLiveSession(int[] courseIds, int entityId, int courseType, String title, Long scheduleTime, int scheduleMode,
                                  int isWeb, boolean isExisting, int sessionId, boolean sendSms, boolean showVideoOnWeb) {
        // The SMS choice is saved before the request is made, whether or not that request later
        // succeeds.
        getDataManager().saveSendSmsState(sendSms ? 1 : 0);
        JsonObject body = new JsonObject();
        // With null courseIds the body has no courseIds key at all. An empty array sends an empty
        // list instead.
        if (courseIds != null) {
            JsonArray ids = new JsonArray();
            for (int id : courseIds) {
                ids.add(id);
            }
            body.add("courseIds", ids);
        }
        body.addProperty("entityId", entityId);
        body.addProperty("courseType", courseType);
        body.addProperty("title", title);
        // A null scheduleTime goes out as JSON null, since Gson's addProperty stores a null Number
        // as JsonNull.
        body.addProperty("scheduleTime", scheduleTime);
        body.addProperty("isSchedule", scheduleMode);
        body.addProperty("isWeb", isWeb);
        body.addProperty("sendSms", sendSms ? 1 : 0);
        body.addProperty("showVideoOnWeb", showVideoOnWeb ? 1 : 0);
        // Every flag goes out as 1 or 0; for example, isAgora -1 is sent as 0.
        body.addProperty("isAgora", isAgora == 1 ? 1 : 0);
        if (isAgora == 1) {
            // isExisting, not sessionId, decides which id is sent: isExisting false with sessionId
            // 42 still sends -1.
            call(getDataManager().createLiveSession(isExisting ? sessionId : -1, body), created -> getMvpView().onLiveSessionCreated(created),
                    "API_CREATE_LIVE_SESSION");
        } else {
            call(getDataManager().createStreamSession(isExisting ? sessionId : -1, body), created -> getMvpView().onSessionCreated(created),
                    "API_CREATE_LIVE_SESSION");
        }
    }

    public void deleteLiveSession(int sessionId) {
        call(getDataManager().deleteLiveSession(sessionId), response -> getMvpView().onSessionDeleted(), "API_DELETE_LIVE_SESSION");
    }
}
