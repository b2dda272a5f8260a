/*
 * Callbacks from the test presenter: the loaded paper, and the server's message once the answers
 * are submitted.
 */
package co.valmera.app.ui.student.cms.taketest;

import co.valmera.app.data.model.tests.TestPaper;
import co.valmera.app.ui.base.ActivityView;

public interface TestTakingView extends ActivityView {

    void onPaperLoaded(TestPaper paper);

    void onTestSubmitted(String message);
}
