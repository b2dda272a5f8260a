package co.valmera.app.ui.tutor.testdetails.testupdate;

import co.valmera.app.ui.base.ActivityView;

/**
 * What editing a test hears back: the test saved (with its new time as the details screen shows
 * it), and a CMS test's page to edit its questions in.
 */
public interface UpdateTestView extends ActivityView {

    void onTestUpdated(String startTime);

    void logTestUpdate();

    void openCmsUrl(String url);
}
