/*
 * Screen that FolderDetailPresenter drives: it shows a folder, refreshes after file changes,
 * closes its progress dialog and learns of deletion.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import co.valmera.app.data.model.freeresources.FolderDetailModel;
import co.valmera.app.ui.base.ActivityView;

public interface FolderDetailView extends ActivityView {

    void onRefresh();

    void onRetry();

    void hideProgressDialog();

    void onFolderDeleted();

    void showFolderDetail(FolderDetailModel.FolderDetail folderDetail);
}
