/*
 * Screen contract for the counselling list; it receives each fetched page of videos.
 */
package co.valmera.app.ui.common.counselling;

import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.base.ActivityView;

public interface CounsellingView extends ActivityView {

    void showCounsellingData(CounsellingModel counsellingModel);
}
