package co.valmera.app.ui.tutor.home.timetable.list;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

/**
 * A day's timetable, as TimetablePresenter sees it.
 */
public interface TimetableView extends ActivityView {

    /**
     * toClearData: the events replace those shown instead of following them.
     */
    void onEventsFetched(ArrayList<TimetableEvent> items, String date, Boolean toClearData);

    void onEventDeleted();

    void startTest(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel);
}
