/*
 * Drives the course listing screen under Robolectric for the rule's signed-in student and checks
 * the course count, rows, both kinds of filter, sub-category chips and the link gate. Most tests
 * start through open() and read results with count() and row(). After each tap that may start
 * server work, SignedInServer.idle() runs before any assertion. Screens the listing launches are
 * only checked as the intents Robolectric records.
 */
package co.valmera.app.ui.common.videostore.courseListing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;
import co.valmera.app.ui.common.filters.generic.FilterBottomSheet;
import co.valmera.app.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CourseListingActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    /**
     * The tab category is always "1" and only the query varies. An empty query lists the whole
     * tab, and "categoryId=[7]" scopes it to one category. setup() runs create, start and resume,
     * and the idle lets the first load finish before the caller reads anything.
     */
    private static CourseListingActivity open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListingActivity.class)
                .putExtra("PARAM_TAB_CATEGORY_ID", "1")
                .putExtra("PARAM_QUERY_PARAM", query);
        CourseListingActivity activity = Robolectric.buildActivity(CourseListingActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    private static String count(CourseListingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_course_count)).getText().toString();
    }

    /**
     * Public so other tests can read listing rows. The list is measured at exactly 1000 by 1600
     * and laid out so that view holders get bound. Without this pass,
     * findViewHolderForAdapterPosition returns null and reading itemView throws. Only positions
     * that fit in that area can be read.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheTabsCoursesPageByPageAndOpensOneOnTap() {
        CourseListingActivity activity = open("");
        RecyclerView courses = activity.findViewById(R.id.rvCourses);

        // The first page of ten shows whole, so the second follows.
        assertEquals("12 courses", count(activity));
        assertEquals(12, courses.getAdapter().getItemCount());
        View first = row(courses, 0);
        assertEquals("Class 10 Maths", ((TextView) first.findViewById(R.id.tv_course_name)).getText().toString());
        assertEquals("899/-", ((TextView) first.findViewById(R.id.tv_course_price)).getText().toString());

        // The tap's new screen is only recorded, so the intent is read back: it names the detail
        // screen and carries course id 701, the first row's course.
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(701, opened.getIntExtra("PARAM_COURSE_ID", -1));
    }

    @Test
    public void theFiltersSheetNarrowsTheListByOptionAndPriceRange() {
        CourseListingActivity activity = open("");
        activity.findViewById(R.id.iv_filter).performClick();
        SignedInServer.idle();
        FilterBottomSheet sheet = (FilterBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
        // The controls are picked by position in this layout: child 2 is a check box, and child 5
        // is a radio group whose third button is chosen. The price maximum is found by its view
        // tag "price:max".
        LinearLayout filters = sheet.getView().findViewById(R.id.ll_filters);

        ((CheckBox) filters.getChildAt(2)).setChecked(true);
        ((RadioButton) ((RadioGroup) filters.getChildAt(5)).getChildAt(2)).setChecked(true);
        ((android.widget.EditText) filters.findViewWithTag("price:max")).setText("700");
        sheet.getView().findViewById(R.id.btn_apply_filters).performClick();
        SignedInServer.idle();

        // Hindi and advanced at up to 700: practice sets 4 to 7.
        assertEquals("4 courses", count(activity));
        // The dot on the filter icon is expected to be visible once filters have been applied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dot_view).getVisibility());
    }

    @Test
    public void aFiltersWholeOptionListChoosesForTheSheet() {
        CourseListingActivity activity = open("");
        activity.findViewById(R.id.iv_filter).performClick();
        SignedInServer.idle();
        FilterBottomSheet sheet = (FilterBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");

        ((LinearLayout) sheet.getView().findViewById(R.id.ll_filters)).getChildAt(3).performClick();
        // Tapping child 3 opens a separate option picker for a result instead of showing inline
        // controls. The filter's type id 1 travels in EXTRA_TYPE_ID.
        ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, all.intent.getIntExtra("EXTRA_TYPE_ID", -1));
        // The picker's answer is built by hand: a map from option id to NameId, here id 2 named
        // Hindi, plus POSITION 0. It is returned as an OK result against the recorded intent.
        HashMap<Integer, NameId> chosen = new HashMap<>();
        chosen.put(2, new NameId("Hindi", 2));
        shadowOf(activity).receiveResult(all.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_IDS", chosen).putExtra("POSITION", 0));
        sheet.getView().findViewById(R.id.btn_apply_filters).performClick();
        SignedInServer.idle();

        // With that single option applied, 10 of the tab's 12 courses remain.
        assertEquals("10 courses", count(activity));
    }

    @Test
    public void aSubCategoryChipListsItsCourses() {
        // Category 7 has two sub-categories, shown as chips, and its name Maths becomes the action
        // bar title.
        CourseListingActivity activity = open("categoryId=[7]");
        RecyclerView chips = activity.findViewById(R.id.rvCategories);
        assertEquals(2, chips.getAdapter().getItemCount());
        assertEquals("Maths", activity.getSupportActionBar().getTitle().toString());

        // Chips need the same layout pass as course rows. Tapping the first chip narrows the list
        // to one course and changes the title to Algebra.
        row(chips, 0).performClick();
        SignedInServer.idle();

        assertEquals("1 courses", count(activity));
        assertEquals("Algebra", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aLinkOpensTheListOnlyForAStudentOrTutor() {
        // The stored user type is set to parent before the screen starts, so the link is opened by
        // a user who is neither student nor tutor. No idle is called, because the login screen
        // must already be started when setup() returns.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setUserType(AppConstants.UserType2.PARENT.getValue());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.co/store/courses?tabCategoryId=1"))
                .setClass(RuntimeEnvironment.getApplication(), CourseListingActivity.class);
        CourseListingActivity activity = Robolectric.buildActivity(CourseListingActivity.class, link).setup().get();

        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
