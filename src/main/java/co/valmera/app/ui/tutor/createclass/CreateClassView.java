/*
 * Create-class screen callbacks: option loading, class creation, and showing the faculty or
 * subject choice.
 */
package co.valmera.app.ui.tutor.createclass;

import co.valmera.app.ui.base.ActivityView;

public interface CreateClassView extends ActivityView {

    void onFetchStarted();

    void onFetchComplete();

    void onClassCreated();

    void showFaculty();

    void showSubject();
}
