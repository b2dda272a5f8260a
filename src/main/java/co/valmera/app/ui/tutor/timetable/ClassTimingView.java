/*
 * Callbacks a class-timing screen gets as its lists load and its class is saved.
 */
package co.valmera.app.ui.tutor.timetable;

import co.valmera.app.ui.base.ActivityView;

public interface ClassTimingView extends ActivityView {

    void onSubjectsFetched();

    void onFacultiesFetched();

    void onClassDeleted();

    void onClassCreated();

    void onClassUpdated();
}
