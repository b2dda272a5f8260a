/*
 * Callbacks through which LiveClassPresenter reports its results: the live-hours data, a deleted
 * session, and two create/load pairs. The broadcast path (isAgora 1) uses onLiveSessionCreated and
 * onLiveSessionLoaded, and the stream path uses onSessionCreated and onExistingSessionLoaded.
 */
package co.valmera.app.ui.common.live;

import co.valmera.app.data.model.antmedia.createSessionRM.CreateData;
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData;
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel;
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel;
import co.valmera.app.data.model.liveClasses.LiveSessionResponse;
import co.valmera.app.ui.base.ActivityView;

public interface LiveClassView extends ActivityView {

    void onLiveDataFetched(LiveDataResponseModel liveDataResponseModel);

    void onLiveSessionCreated(CreateLiveSessionResponseModel itemInfo);

    void onSessionCreated(CreateData itemInfo);

    void onLiveSessionLoaded(LiveSessionResponse liveSessionResponse);

    void onExistingSessionLoaded(ExistingData itemInfo);

    void onSessionDeleted();
}
