/*
 * Screen that FreeResourcesPresenter feeds: a video's resource status, and the folder tags as
 * name-id pairs.
 */
package co.valmera.app.ui.common.freeresources;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

public interface FreeResourcesView extends ActivityView {

    void showResourceStatus(ResourceStatusResponseModel rspModel);

    void onTagsSelected(ArrayList<NameId> tags);
}
