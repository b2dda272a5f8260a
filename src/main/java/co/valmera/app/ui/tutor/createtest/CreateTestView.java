/*
 * Callbacks the create-test presenter drives: the subjects to choose from, the batch settings, and
 * the created test, first for logging and then as assigned with optional share data.
 */
package co.valmera.app.ui.tutor.createtest;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import java.util.ArrayList;

public interface CreateTestView extends ActivityView {

    void setSubjects(ArrayList<NameId> subjects);

    void onBatchSettings(BatchSettingsModel.BatchSettings batchSettings);

    void logTestCreated(TestBaseModel test);

    void onTestAssigned(TestBaseModel createdTest, AppSharingData shareData);
}
