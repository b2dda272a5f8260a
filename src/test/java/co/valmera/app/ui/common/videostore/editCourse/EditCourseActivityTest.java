/*
 * Tests editing a store course as the rule's tutor, reaching the edit screen the way a user would:
 * home row, then the store web page, then its COURSE_EDIT link. Saves are checked against the
 * server's courseOverviews entry for course 701, which course() reads fresh. Other tests follow
 * the saved name and price into a second login's store listing and into a student's home card and
 * order. The local idle() drains only the main looper, and each tap that posts work there is
 * followed by it. The upload test also sleeps between drains.
 */
package co.valmera.app.ui.common.videostore.editCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity;
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivityTest;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivityTest;
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity;
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity;
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivityTest;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class EditCourseActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    /**
     * Runs the main looper's queued tasks, advancing its clock to reach delayed ones. It does not
     * wait on other threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The course's store page, from the tutor's home, and the edit its button opens. */
    private EditCourseActivity open() throws java.io.IOException {
        DrawerBaseActivityTest.logIn(server.server(), "9800000001");
        HomeActivity home = DrawerBaseActivityTest.tutorHome();
        LinearLayout rows = home.findViewById(R.id.ll_home_page_items);
        // Rows are located by their visible text. If the text is absent, indexOf gives -1,
        // getChildAt returns null, and the click throws.
        rows.getChildAt(DynamicFragmentFactoryTest.Companion.texts(rows).indexOf("Class 10 Maths in the store")).performClick();
        StoreCommonWebViewActivity store = Robolectric.buildActivity(StoreCommonWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The page is whatever URL the web view last loaded. Its first link containing COURSE_EDIT
        // is taken, and get() throws if there is none.
        String page = shadowOf((WebView) store.findViewById(R.id.web_view)).getLastLoadedUrl();
        String edit = StoreCommonWebViewActivityTest.pageLinks(page).stream().filter(l -> l.contains("COURSE_EDIT")).findFirst().get();
        // Passing the link through the page's bridge makes the store screen start the edit screen,
        // and the edit screen is built from that recorded intent.
        StoreCommonWebViewActivityTest.bridge(store).onDeeplinkExecuted(edit);
        Intent intent = shadowOf(store).getNextStartedActivity();
        EditCourseActivity activity = Robolectric.buildActivity(EditCourseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private JsonObject course() {
        return server.server().data().getAsJsonObject("courseOverviews").getAsJsonObject("701");
    }

    /**
     * Taps "add sub-category" on the first category row and hands back the picker's intent.
     */
    private static Intent addSubCategories(EditCourseActivity activity) {
        // Laid out at 1000 by 1000 so the first category row has a bound holder. The picker intent
        // is read with getNextStartedActivity, and callers later use it as the request in
        // receiveResult.
        RecyclerView categories = activity.findViewById(R.id.rv_cat_sub);
        categories.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1000, 1000);
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_add_sub_category).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savesTheEditedDetailsPriceAndSubCategories() throws Exception {
        EditCourseActivity activity = open();
        assertEquals("Class 10 Maths", ((EditText) activity.findViewById(R.id.et_course_name)).getText().toString());
        type(activity, R.id.et_course_name, "Class 10 Maths 2027");
        type(activity, R.id.et_price, "1200");

        Intent request = addSubCategories(activity);
        MultiItemSelectActivity picker = Robolectric.buildActivity(MultiItemSelectActivity.class, request).setup().get();
        idle();
        ListView list = picker.findViewById(R.id.list_items);
        // The first category offers two sub-categories, with position 0 already ticked. Clicking
        // position 1 ticks the second, so both are returned.
        assertEquals(2, list.getCount());
        assertTrue(list.isItemChecked(0));
        list.performItemClick(null, 1, 1);
        picker.findViewById(R.id.b_save).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        activity.findViewById(R.id.b_done).performClick();
        idle();

        // Each field is checked where the server keeps it: the name under details, the price under
        // metadata, and the sub-categories on the first category. Instalments stay active because
        // validity was not changed.
        assertEquals("Class 10 Maths 2027", course().getAsJsonObject("details").get("name").getAsString());
        assertEquals(1200, course().getAsJsonObject("metadata").get("price").getAsInt());
        assertEquals("[{\"id\":11,\"name\":\"JEE Main\"},{\"id\":12,\"name\":\"JEE Advanced\"}]",
                course().getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("subCat").toString());
        assertEquals(1, course().getAsJsonObject("installments").get("isInstallmentActive").getAsInt());
        assertTrue(activity.isFinishing());
    }

    /** The tutor renames course 701 "Class 10 Maths 2027" at 1200 and saves it. */
    private void saveNameAndPrice() throws java.io.IOException {
        EditCourseActivity activity = open();
        type(activity, R.id.et_course_name, "Class 10 Maths 2027");
        type(activity, R.id.et_price, "1200");
        activity.findViewById(R.id.b_done).performClick();
        idle();
    }

    @Test
    public void aSavedEditIsWhatTheStoreListingShows() throws Exception {
        // The save is made as the tutor. Another number then signs in and reaches the listing
        // through the store tab's page title.
        saveNameAndPrice();

        DrawerBaseActivityTest.logIn(server.server(), "9800000002");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.STORE.getValue());
        idle();
        // The title tapped is on the pager's current page, which the tab selection and the idle
        // have just set.
        home.getPagerAdapter().getItem(home.getBindingInstance().viewPagerHome.getCurrentItem()).requireView()
                .findViewById(R.id.tv_home_page_title).performClick();
        CourseListingActivity listing = Robolectric.buildActivity(CourseListingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View first = CourseListingActivityTest.row(listing.findViewById(R.id.rvCourses), 0);
        assertEquals("Class 10 Maths 2027", ((TextView) first.findViewById(R.id.tv_course_name)).getText().toString());
        // The listing reads 1,100/-, the same figure as the 110000 the next test expects on the
        // server's order.
        assertEquals("1,100/-", ((TextView) first.findViewById(R.id.tv_course_price)).getText().toString());
    }

    @Test
    public void theStudentsCourseCardSellsTheEditedCourseAndItsOrderIsAtTheServersPrice() throws Exception {
        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
        Intent home = new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class);
        // The student's home is opened before the edit, so its card still holds the old course
        // data.
        StudentHomeActivity before = DrawerBaseActivityTest.open(StudentHomeActivity.class, home);
        saveNameAndPrice();

        // saveNameAndPrice signed in as the tutor through open(), so the student signs in again
        // before buying.
        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
        // the card opened before the edit still sends 899, the order is at the store's price now
        assertEquals(89900, StudentHomeActivityTest.buyNow(before).getLongExtra("PARAM_AMOUNT", 0));
        assertEquals(110000, server.server().data().getAsJsonArray("courseOrders").get(0).getAsJsonObject().get("amount").getAsLong());
        // A home opened after the edit shows the new name and sends the same 110000 that the order
        // holds.
        StudentHomeActivity after = DrawerBaseActivityTest.open(StudentHomeActivity.class, home);
        assertEquals("Class 10 Maths 2027", after.binding.stickyCardLayout.tvCardTitle.getText().toString());
        assertEquals(110000, StudentHomeActivityTest.buyNow(after).getLongExtra("PARAM_AMOUNT", 0));
    }

    @Test
    public void changingTheValidityOfACourseInInstalmentsAsksFirstAndRemovesThem() throws Exception {
        EditCourseActivity activity = open();
        activity.findViewById(R.id.rb_lifetime).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.installment_error_msg).getVisibility());

        // The first save only asks for confirmation: instalments stay active on the server until
        // the dialog's positive button is pressed.
        activity.findViewById(R.id.b_done).performClick();
        idle();
        assertEquals(1, course().getAsJsonObject("installments").get("isInstallmentActive").getAsInt());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, course().getAsJsonObject("duration").get("isLifetime").getAsInt());
        assertEquals(0, course().getAsJsonObject("installments").get("isInstallmentActive").getAsInt());
    }

    @Test
    public void removesTheCoverImageAndRefusesAShortNameOrEmptyFields() throws Exception {
        EditCourseActivity activity = open();
        // Option 2 in the cover sheet removes the image on screen and confirms with a toast.
        // Nothing is stored yet.
        activity.findViewById(R.id.iv_edit_course_cover).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_option_2).performClick();
        assertEquals(activity.getString(R.string.image_removed_successfully), ShadowToast.getTextOfLatestToast());

        // Each refused save answers with a toast. "JEE" has three characters, then the description
        // is emptied, then the price. Each field is restored before the next check.
        type(activity, R.id.et_course_name, "JEE");
        activity.findViewById(R.id.b_done).performClick();
        idle();
        assertEquals(activity.getString(R.string.name_cant_less_than_4_char), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_course_name, "Class 10 Maths");
        type(activity, R.id.et_course_description, "");
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.desc_cant_empty), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_course_description, "Ninety days to the JEE");
        type(activity, R.id.et_price, "");
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.please_input_correct_price), ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the server, so the stored thumbnail keeps its earlier
        // value.
        idle();
        assertEquals("file:///data/covers/class-10-maths.png", course().getAsJsonObject("details").get("thumbnail").getAsString());

        // Only once a save passes is the removed cover stored, as an empty thumbnail.
        type(activity, R.id.et_price, "1000");
        activity.findViewById(R.id.b_done).performClick();
        idle();
        assertEquals("", course().getAsJsonObject("details").get("thumbnail").getAsString());
    }

    @Test
    public void addsANewSubCategoryAndRefusesAnEmptyChoice() throws Exception {
        MultiItemSelectActivity picker = Robolectric.buildActivity(MultiItemSelectActivity.class, addSubCategories(open())).setup().get();
        idle();
        ListView list = picker.findViewById(R.id.list_items);
        // Position 0 starts ticked, as the first test shows, so this click leaves nothing chosen
        // and saving is refused.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.b_save).performClick();
        assertEquals(picker.getString(R.string.please_select_sub_category), ShadowToast.getTextOfLatestToast());

        // The menu's option_1 opens the add dialog, and confirming it with no name is refused with
        // a toast.
        shadowOf(picker).clickMenuItem(R.id.option_1);
        idle();
        DialogFragment dialog = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("TAG_ADD_SUBC");
        dialog.requireView().findViewById(R.id.btn_done).performClick();
        idle();
        assertEquals("Enter the sub-category's name", ShadowToast.getTextOfLatestToast());
        shadowOf(picker).clickMenuItem(R.id.option_1);
        idle();
        ((EditText) dialog.requireView().findViewById(R.id.et_text)).setText("JEE Physics");
        dialog.requireView().findViewById(R.id.btn_done).performClick();
        idle();
        picker.findViewById(R.id.b_save).performClick();

        // The new sub-category is stored after the first category's two existing ones, at index 2.
        // The picker's result lists it first among the chosen items.
        assertEquals("JEE Physics", server.server().data().getAsJsonArray("storeCategories").get(0).getAsJsonObject()
                .getAsJsonArray("subCat").get(2).getAsJsonObject().get("name").getAsString());
        ArrayList<NameId> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("param_selected_items");
        assertEquals("JEE Physics", chosen.get(0).getName());
    }

    @Test
    public void uploadsANewCover() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A 2048-byte file in the app's cache is what the photo result points at.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), new byte[2048]);
        EditCourseActivity activity = open();
        activity.findViewById(R.id.iv_edit_course_cover).performClick();
        // Option 1 starts a photo picker. Its recorded intent is answered with the file's URI
        // under SELECTED_PHOTOS.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1).performClick();
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(Uri.fromFile(cover));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));

        activity.findViewById(R.id.b_done).performClick();
        // The save is awaited by polling: up to 250 rounds of draining the main looper and
        // sleeping 20 ms, about five seconds, stopping early once the screen finishes. The sleep
        // gives work on other threads time that idle() alone does not wait for.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Only the file name is checked, because the stored thumbnail carries a path in front of
        // it.
        assertTrue(course().getAsJsonObject("details").get("thumbnail").getAsString().endsWith("/cover.png"));
    }
}
