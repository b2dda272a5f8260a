/*
 * Callbacks for a screen that lists chat users a page at a time and loads chat filters, told when
 * each load completes.
 */
package co.valmera.app.ui.common.filters.mvp;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.filters.FiltersData;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

public interface MvpView extends ActivityView {

    void onLoadComplete();

    void onUsersLoaded(boolean isRefresh, ArrayList<ChatUser> users, int page, int limit, boolean hasMore);

    void onFiltersLoaded(boolean clearList, FiltersData data);
}
