/*
 * Robolectric tests of the tutor's coupon screens against a test server signed in as a tutor. The
 * flows covered are the listing with search and its options sheet, and the creation wizard
 * (discount type, then details, then courses, then students). They also cover server-side
 * validation, the details screen with usage-limit edits, deactivation and deletion, the filter
 * sheets, usage and history lines, a coupon's selected courses, editing, and the help screen.
 * Shared helpers open a screen and idle, and follow a started intent into the next screen after
 * checking its class. Others lay out a list to reach a row, confirm the latest dialog, and look up
 * a coupon by code in the server's courseCoupons.
 */
package co.valmera.app.ui.tutor.couponManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp;
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivityTest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    /**
     * Builds the activity through setup, then idles so the screen's first server load has run
     * before the test reads it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Takes the next activity that `from` started, checks it is the expected screen, and opens it
     * with that same intent so the extras carry over. Robolectric returns null when nothing was
     * started, and getComponent() then throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /**
     * Sleeps 900 ms of real time before idling; the search and code-check tests rely on the
     * screens' input delay being shorter than that.
     */
    private static void waitForDebounce() throws InterruptedException {
        Thread.sleep(900);
        SignedInServer.idle();
    }

    /**
     * Lays the list out at 600 by 2000 and returns the item view at the position. A position that
     * is not laid out gives a null holder and a NullPointerException.
     */
    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the positive button of the most recently shown AlertDialog, then idles so the
     * resulting server call completes.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
    }

    /**
     * Returns null when no coupon has the code, which lets the tests assert deletions and refused
     * creations with assertNull.
     */
    private JsonObject coupon(String code) {
        for (JsonElement element : server.server().data().getAsJsonArray("courseCoupons")) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * Runs the call and returns null if it succeeds, or the server's error message if it throws
     * RetrofitException. Any other exception propagates and fails the test.
     */
    private static String refusal(Runnable call) {
        try {
            call.run();
            return null;
        } catch (RetrofitException e) {
            return e.getErrorMessage();
        }
    }

    private static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /**
     * Opens the filter sheet, finds the first view whose text contains the option
     * (findViewsWithText matches case-insensitively), then ticks it and applies. If no view
     * matches, found.get(0) throws IndexOutOfBoundsException.
     */
    private static void filterBy(AppCompatActivity screen, String option) {
        screen.findViewById(R.id.tvFilter).performClick();
        SignedInServer.idle();
        View sheet = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET")).getView();
        ArrayList<View> found = new ArrayList<>();
        sheet.findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        sheet.findViewById(R.id.btn_apply_filters).performClick();
        SignedInServer.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawersLinkListsTheCouponsWhichSearchNarrowsAndTheSheetSharesAndMakesInactive() throws Exception {
        // A deeplink with screen COUPON_LISTING, resolved to an intent by DeeplinkNavigator the
        // way the drawer's link is.
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("COUPON_LISTING");
        Intent intent = DeeplinkNavigator.getDeeplinkIntent(RuntimeEnvironment.getApplication(), link);
        CouponListing listing = open(CouponListing.class, intent.setComponent(intent.getComponent()));
        // Three coupons are seeded.
        assertEquals("3 coupon codes", text(listing, R.id.tv_description));

        ((SearchView) listing.findViewById(R.id.search_view)).setQuery("diwa", false);
        // "diwa" leaves only DIWALI500.
        waitForDebounce();
        RecyclerView list = listing.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = row(listing, R.id.recyclerView, 0);
        assertEquals("₹500 off", ((TextView) card.findViewById(R.id.tvCouponListDiscount)).getText().toString());
        // DIWALI500 has endDateTime -1 and, as the details test shows, a limit of 100 with 1 use,
        // so 100 - 1 = 99 uses left.
        assertEquals("No end date · 99 uses left", ((TextView) card.findViewById(R.id.tvCouponListValidity)).getText().toString());

        // "More" opens the options sheet. Its share item starts an activity whose EXTRA_TEXT
        // begins with the code and a store link carrying the code.
        card.findViewById(R.id.tvCouponListMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llshare).performClick();
        assertTrue(shadowOf(listing).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Use coupon code DIWALI500\nhttp://shop.example/store?orgCode=valmera&coupon=DIWALI500\n"));
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.ll_make_inactive);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        sheet.performClick();
        // The make-inactive item asks for confirmation; after it, the server's active flag is
        // false and a toast confirms.
        confirm();
        assertFalse(coupon("DIWALI500").get("active").getAsBoolean());
        assertEquals("Coupon made inactive", ShadowToast.getTextOfLatestToast());

        ((SearchView) listing.findViewById(R.id.search_view)).setQuery("welc", false);
        waitForDebounce();
        assertEquals("10% off", ((TextView) row(listing, R.id.recyclerView, 0).findViewById(R.id.tvCouponListDiscount)).getText().toString());
    }

    @Test
    public void aFlatCouponForAllCoursesIsCreatedThroughTheWizard() throws Exception {
        // First wizard step: 300 entered as the amount and checkbox1 ticked; the saved coupon
        // below is FLAT and open to all courses.
        CouponCreateDiscountType discount = open(CouponCreateDiscountType.class);
        ((EditText) discount.findViewById(R.id.discountAmount)).setText("300");
        ((CheckBox) discount.findViewById(R.id.checkbox1)).setChecked(true);
        discount.findViewById(R.id.button).performClick();

        CreateCoupon details = next(discount, CreateCoupon.class);
        ((EditText) details.findViewById(R.id.couponName)).setText("Winter sale");
        ((EditText) details.findViewById(R.id.couponCode)).setText("diwali500");
        // The code check runs after the input delay. "diwali500" is reported taken although
        // DIWALI500 is stored in upper case, and "winter300" is later saved as "WINTER300".
        waitForDebounce();
        assertEquals("This coupon code is taken", text(details, R.id.couponCodeError));
        ((EditText) details.findViewById(R.id.couponCode)).setText("winter300");
        waitForDebounce();
        assertEquals(View.VISIBLE, details.findViewById(R.id.greenTick).getVisibility());
        details.findViewById(R.id.button).performClick();

        CouponCourseDetails courses = next(details, CouponCourseDetails.class);
        // The details step passes PUBLIC_STUDENT_ALL_COURSES to the course screen.
        assertEquals("PUBLIC_STUDENT_ALL_COURSES", courses.getIntent().getStringExtra("PARAM_COUPON_TYPE"));
        courses.findViewById(R.id.button).performClick();
        SignedInServer.idle();

        // Saved as FLAT 300 with endDateTime "-1", which the listing shows as no end date, and a
        // totalLimit of 1000 that the test never typed.
        JsonObject saved = coupon("WINTER300");
        assertEquals("FLAT", saved.get("discountType").getAsString());
        assertEquals(300, saved.get("amount").getAsInt());
        assertEquals("-1", saved.get("endDateTime").getAsString());
        assertEquals(1000, saved.get("totalLimit").getAsInt());
        // After saving, the course screen opens the new coupon's details.
        assertEquals("WINTER300", next(courses, CouponDetails.class).getIntent().getStringExtra("PARAM_COUPON_CODE"));
    }

    @Test
    public void aPrivateCouponGetsThePickedCourseAndStudent() {
        // A private percentage draft: 15% with maxAmount -1, start time as epoch milliseconds in a
        // string, and endDateTime "-1". It is passed as a JSON string in PARAM_COUPON_BUNDLE, so
        // the course screen starts partway through the wizard.
        CouponCreateModel draft = new Gson().fromJson("{name: 'Top rankers', code: 'RANK15', couponType: 'PRIVATE',"
                + " applicableToAllStudents: false, applicableToAllCourses: false, totalLimit: 10, userLimit: 1, visible: false,"
                + " discountType: 'PERCENTAGE', creditMode: 'DISCOUNT', amount: 15, maxAmount: -1, startDateTime: '1765000000000',"
                + " endDateTime: '-1', minimumCartValueAllowed: 1000, active: true}", CouponCreateModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponCourseDetails.class)
                .putExtra("PARAM_COUPON_BUNDLE", new Gson().toJson(draft))
                .putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES");
        CouponCourseDetails courses = open(CouponCourseDetails.class, intent);
        // For PRIVATE_STUDENT_SPECIFIC_COURSES the course list has 4 entries.
        assertEquals(4, ((RecyclerView) courses.findViewById(R.id.rvCourses)).getAdapter().getItemCount());
        ((CheckBox) row(courses, R.id.rvCourses, 1)).setChecked(true);
        courses.findViewById(R.id.button).performClick();

        CouponStudentSelection students = next(courses, CouponStudentSelection.class);
        // A student row is a LinearLayout whose first child is a CheckBox labelled with the
        // student's name; Ravi Kumar is id 21.
        LinearLayout first = (LinearLayout) row(students, R.id.recyclerView, 0);
        assertEquals("Ravi Kumar", ((CheckBox) first.getChildAt(0)).getText().toString());
        ((CheckBox) first.getChildAt(0)).setChecked(true);
        students.findViewById(R.id.button).performClick();
        SignedInServer.idle();

        JsonObject saved = coupon("RANK15");
        assertEquals("[710]", saved.getAsJsonArray("courseIds").toString());
        assertEquals("[21]", saved.getAsJsonArray("studentIds").toString());
        assertEquals("Coupon created", ShadowToast.getTextOfLatestToast());

        // Ravi applies it to that course in the store
        server.signIn("student", AppConstants.UserType2.STUDENT);
        View store = ContentActivityTest.top(ContentActivityTest.open(710, 100000));
        ((EditText) store.findViewById(R.id.et_coupon_code)).setText("RANK15");
        store.findViewById(R.id.btn_apply_coupon).performClick();
        SignedInServer.idle();
        assertEquals("Coupon applied", ((TextView) store.findViewById(R.id.tv_coupon_status)).getText().toString());
    }

    @Test
    public void theServerRefusesWhatTheFormsCheck() {
        // The valid body is deep-copied for each case, so each refusal changes exactly one field.
        JsonObject valid = JsonParser.parseString("{name: 'Summer', code: 'SUMMER25', couponType: 'PUBLIC', discountType: 'PERCENTAGE',"
                + " amount: 25, startDateTime: '1765000000000', endDateTime: '-1', totalLimit: 5, userLimit: 1,"
                + " minimumCartValueAllowed: 1, applicableToAllCourses: true}").getAsJsonObject();
        // Each case is a field, its new JSON value, and the expected server message. For example,
        // amount 150 exceeds 100 for a percentage, end 1764000000000 is before start
        // 1765000000000, and userLimit 9 exceeds totalLimit 5.
        String[][] cases = {{"code", "\"\"", "Enter a coupon code"}, {"code", "\"diwali500\"", "The coupon code DIWALI500 is taken"},
                {"amount", "150", "A percent discount can't be over 100"}, {"endDateTime", "\"1764000000000\"", "The end must be after the start"},
                {"userLimit", "9", "Usage per student can't be more than the overall usage"},
                {"applicableToAllCourses", "false", "Pick at least one course"}};
        for (String[] refused : cases) {
            JsonObject body = valid.deepCopy();
            body.add(refused[0], JsonParser.parseString(refused[1]));
            // This case also supplies a filter list holding only a SUBMIT event, so the coupon is
            // limited to courses but names none.
            if (refused[0].equals("applicableToAllCourses")) body.add("appliedFiltersCourses", JsonParser.parseString("[{event: 'SUBMIT', data: 'true'}]"));
            assertEquals(refused[2], refusal(() -> server.dataManager().createCoupon(new Gson().fromJson(body, CouponCreateModel.class)).blockingFirst()));
            // After each refusal nothing is saved under SUMMER25; the expected message labels the
            // failure.
            assertNull(refused[2], coupon("SUMMER25"));
        }
        // Deleting DIWALI500 while active is refused, and the coupon remains.
        assertEquals("An active coupon can't be deleted; make it inactive first",
                refusal(() -> server.dataManager().deleteCoupon("DIWALI500").blockingFirst()));
        assertTrue(coupon("DIWALI500") != null);
    }

    @Test
    public void theDetailsShowTheUsageAndEditTheLimitThenTheCouponIsDeactivatedAndDeleted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetails.class)
                .putExtra("PARAM_COUPON_CODE", "DIWALI500").putExtra("PARAM_IS_EDITABLE", true);
        CouponDetails details = open(CouponDetails.class, intent);
        assertEquals("₹500 off", text(details, R.id.amountLabel));
        assertEquals("1", text(details, R.id.numberUsageTillDate));
        // Seeded with 1 use so far and a limit of 100.
        assertEquals("100", text(details, R.id.number_couponUsageLimit));

        details.findViewById(R.id.couponUsageLimit).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.value)).setText("50");
        sheet.findViewById(R.id.tvSave).performClick();
        SignedInServer.idle();
        assertEquals(50, coupon("DIWALI500").get("totalLimit").getAsInt());
        assertEquals("50", text(details, R.id.number_couponUsageLimit));

        // Once inactive, the status reads INACTIVE, the button offers "Make active", and the
        // delete refused earlier for the active coupon goes through, returning to the listing.
        details.findViewById(R.id.ll_makeInactive).performClick();
        confirm();
        assertEquals("INACTIVE", text(details, R.id.couponStatus));
        assertEquals("Make active", text(details, R.id.makeinactive_button));
        details.findViewById(R.id.deleteLayout).performClick();
        confirm();
        assertNull(coupon("DIWALI500"));
        assertEquals(CouponListing.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFilterSheetsAndTheStudentSearchNarrowWhatTheServerLists() throws Exception {
        CouponCourseDetails courses = open(CouponCourseDetails.class);
        // Opened with no extras: 12 courses, of which the Hindi filter keeps 10.
        assertEquals(12, count(courses, R.id.rvCourses));
        filterBy(courses, "Hindi");
        assertEquals(10, count(courses, R.id.rvCourses));

        CouponStudentSelection students = open(CouponStudentSelection.class);
        assertEquals(3, count(students, R.id.recyclerView));
        ((EditText) students.findViewById(R.id.et_search)).setText("i");
        waitForDebounce();
        // The search "i" keeps 2 of the 3 students, and the batch filter narrows that to 1, so the
        // filter applies on top of the search.
        assertEquals(2, count(students, R.id.recyclerView));
        filterBy(students, "Science Class 9");
        assertEquals(1, count(students, R.id.recyclerView));
        assertEquals("Priya Sharma", ((CheckBox) ((LinearLayout) row(students, R.id.recyclerView, 0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theDetailsOpenTheCouponsUsesAndHistoryAsTheServerWordsThem() {
        CouponDetails details = open(CouponDetails.class, new Intent(RuntimeEnvironment.getApplication(), CouponDetails.class)
                .putExtra("PARAM_COUPON_CODE", "DIWALI500"));
        details.findViewById(R.id.tv_usageTillDate).performClick();
        ListView uses = next(details, CouponUsageDetails.class).findViewById(R.id.couponLinesList);
        // The usage and history lines appear as the server words them, for example "Ravi Kumar
        // (RDM-S1)" and "06 Dec 2025: Created".
        assertEquals("Ravi Kumar (RDM-S1)", uses.getAdapter().getItem(0));
        details.findViewById(R.id.tv_viewHistory).performClick();
        ListView history = next(details, CouponHistory.class).findViewById(R.id.couponLinesList);
        assertEquals("06 Dec 2025: Created", history.getAdapter().getItem(0));
    }

    @Test
    public void aCouponsCoursesShowTheirDiscountedPricesAndAreChanged() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponSelectedCourses.class)
                .putExtra("PARAM_COUPON_CODE", "SCHOLAR20").putExtra("PARAM_IS_EDITABLE", true);
        CouponSelectedCourses selected = open(CouponSelectedCourses.class, intent);
        ListView lines = selected.findViewById(R.id.couponLinesList);
        // SCHOLAR20 takes 20% off: 20% of ₹1499 is ₹299.80, below the ₹800 cap shown in the edit
        // test, and the line shows ₹1199.
        assertEquals("Class 10 Science: ₹1499 → ₹1199", lines.getAdapter().getItem(0));
        selected.findViewById(R.id.couponLinesEdit).performClick();

        CouponCourseDetails courses = next(selected, CouponCourseDetails.class);
        assertEquals(12, ((RecyclerView) courses.findViewById(R.id.rvCourses)).getAdapter().getItemCount());
        ((CheckBox) row(courses, R.id.rvCourses, 3)).setChecked(true);
        courses.findViewById(R.id.button).performClick();
        SignedInServer.idle();
        assertEquals("[704]", coupon("SCHOLAR20").getAsJsonArray("courseIds").toString());
        assertEquals("Coupon courses updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingPrefillsTheCouponAndLocksItsDiscount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponCreateDiscountType.class)
                .putExtra("PARAM_EDIT_COUPON", true).putExtra("PARAM_COUPON_CODE", "SCHOLAR20");
        CouponCreateDiscountType discount = open(CouponCreateDiscountType.class, intent);
        assertTrue(((android.widget.RadioButton) discount.findViewById(R.id.percentageDisc)).isChecked());
        assertEquals("20", text(discount, R.id.discountAmount));
        // In edit mode the percentage type and amount 20 are prefilled, and the amount field is
        // disabled so the discount cannot change.
        assertFalse(discount.findViewById(R.id.discountAmount).isEnabled());
        assertEquals("800", text(discount, R.id.maximumDiscountUpto));
        discount.findViewById(R.id.button).performClick();

        CreateCoupon details = next(discount, CreateCoupon.class);
        assertEquals("SCHOLAR20", text(details, R.id.couponCode));
        assertTrue(((android.widget.RadioButton) details.findViewById(R.id.privateCoupon)).isChecked());
        // The details step shows the coupon's per-student maximum as "Unlimited".
        assertEquals("Unlimited", text(details, R.id.editCodeMaximum));

        ((EditText) details.findViewById(R.id.couponName)).setText("Scholarship 2027");
        details.findViewById(R.id.button).performClick();
        CouponCourseDetails courses = next(details, CouponCourseDetails.class);
        // The course and student steps come prefilled (course row 1 and Ravi). Only the name
        // changes, so courseIds [702] and studentIds [21] are saved unchanged.
        assertTrue(((CheckBox) row(courses, R.id.rvCourses, 1)).isChecked());
        courses.findViewById(R.id.button).performClick();
        CouponStudentSelection students = next(courses, CouponStudentSelection.class);
        assertTrue(((CheckBox) ((LinearLayout) row(students, R.id.recyclerView, 0)).getChildAt(0)).isChecked());
        students.findViewById(R.id.button).performClick();
        SignedInServer.idle();
        assertEquals("Scholarship 2027", coupon("SCHOLAR20").get("name").getAsString());
        assertEquals("[702]", coupon("SCHOLAR20").getAsJsonArray("courseIds").toString());
        assertEquals("[21]", coupon("SCHOLAR20").getAsJsonArray("studentIds").toString());

        // A public coupon kept to some courses edits as one for specific courses.
        server.dataManager().createCoupon(new Gson().fromJson("{name: 'Summer', code: 'SUMMER25', couponType: 'PUBLIC', discountType: 'FLAT',"
                + " amount: 25, startDateTime: '1765000000000', endDateTime: '-1', totalLimit: 5, userLimit: 1, minimumCartValueAllowed: 1,"
                + " applicableToAllStudents: true, applicableToAllCourses: false, appliedFiltersCourses: [{event: 'CHECK', data: '702'}]}",
                CouponCreateModel.class)).blockingFirst();
        // SUMMER25 was created straight through the DataManager, with applicableToAllCourses false
        // and one CHECK filter on course 702. Editing it brings up the details step with "assign
        // specific" chosen.
        CouponCreateDiscountType summer = open(CouponCreateDiscountType.class, new Intent(RuntimeEnvironment.getApplication(), CouponCreateDiscountType.class)
                .putExtra("PARAM_EDIT_COUPON", true).putExtra("PARAM_COUPON_CODE", "SUMMER25"));
        summer.findViewById(R.id.button).performClick();
        assertTrue(((android.widget.RadioButton) next(summer, CreateCoupon.class).findViewById(R.id.assignSpecific)).isChecked());
    }

    @Test
    public void theHelpStepsOpenAndClose() {
        CouponHelp help = open(CouponHelp.class);
        // The down arrow shows step one's info and the up arrow hides it again.
        help.findViewById(R.id.stepOneArrowDown).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_stepOneInfo).getVisibility());
        help.findViewById(R.id.stepOneArrowUp).performClick();
        assertEquals(View.GONE, help.findViewById(R.id.ll_stepOneInfo).getVisibility());
    }
}
