/*
 * The screen ParentPresenter drives; onParentSaved follows a successful save.
 */
package co.valmera.app.ui.common.profile.parent;

import co.valmera.app.ui.base.ActivityView;

public interface ParentView extends ActivityView {

    void onParentSaved();

    String getDefaultCountryIso();
}
