package co.valmera.app.ui.tutor.createtest.assignTest;

import co.valmera.app.ui.base.BasePresenter2;

/**
 * Pages through a batch's students, by name when a query is given, for AssignTestToStudentsActivity.
 */
public interface MvpPresenter<V extends AssignTestView> extends BasePresenter2<V> {

    void fetchStudents(String batchCode, boolean reset, String query);

    boolean isLoading();

    boolean hasMore();
}
