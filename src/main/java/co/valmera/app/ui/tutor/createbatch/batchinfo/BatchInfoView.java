/*
 * Callbacks from BatchInfoPresenter: code-check state, option selectors, progress and resets.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import co.valmera.app.ui.base.ActivityView;

public interface BatchInfoView extends ActivityView {

    /**
     * (true, false) while checking; afterwards a cross marks a taken code or an error.
     */
    void setBatchCodeStatus(boolean loading, boolean showCross);

    void openCategorySelector();

    void selectDefaultCategory();

    void openCourseSelector();

    void openSubjectSelector();

    void showProgress();

    void hideProgress();

    void resetSelections();
}
