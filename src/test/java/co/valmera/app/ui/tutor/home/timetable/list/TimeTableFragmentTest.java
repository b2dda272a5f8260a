/*
 * Checks the tutor home's timetable tab against the server's seeded classes. It reads today's rows
 * first, then the rows after a day is picked on the strip of days, with an event made for
 * tomorrow. The student timetable test shares the rows helper.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.TutorLoggedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The timetable tab of the tutor's home: today's classes of the tutor's batches, and another
 * day's once it is picked on the strip of days.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTableFragmentTest {
    @Rule
    public final TutorLoggedIn tutor = new TutorLoggedIn();

    public static List<String> rows(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_timetable);
        // Under Robolectric the list has no size until it is measured and laid out. Fixing it at
        // 1080 by 4000 pixels makes the rows attach as children, and only rows that fit in that
        // height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_batch_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theTimetableListsTheDayPicked() {
        // Creates the event through the data manager and blocks for the first answer, so the event
        // is held before the home screen loads.
        TutorLoggedIn.dataManager().createEvent("Parents meeting", List.of(1), LocalDate.now().plusDays(1) + " 17:30:00", false)
                .blockingFirst();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE"))
                .setup().get();
        TutorLoggedIn.idle();
        assertEquals(List.of("Algebra", "Optics"), rows(activity));

        RecyclerView days = activity.findViewById(R.id.rv_date_select);
        // Tapping this item on the strip must bring the created event into the list after the same
        // two classes.
        days.findViewHolderForAdapterPosition(31).itemView.performClick();
        TutorLoggedIn.idle();

        assertEquals(List.of("Algebra", "Optics", "Parents meeting"), rows(activity));
    }
}
