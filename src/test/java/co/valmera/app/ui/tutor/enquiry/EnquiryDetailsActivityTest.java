/*
 * Exercises the tutor's enquiry screens under Robolectric against a fake server held by
 * BatchTestSupport. Enquiry 701 is read from that server's data, both to start the details screen
 * and to check what each action changed. open() rebuilds that enquiry from the server JSON with a
 * chosen mobile number, so tests can vary only the number. The screens the details page starts,
 * such as the editor, the message composer and the batch selector, are run or answered through
 * shadows and their results fed back. Pickers and confirmations live in dialog fragments, which
 * are found by tag after idling.
 */
package co.valmera.app.ui.tutor.enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity;
import co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryListActivity;
import co.valmera.app.utils.DeeplinkNavigator;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class EnquiryDetailsActivityTest {
    /**
     * Created fresh before each test and stopped after it, so no server data carries over from one
     * test to the next.
     */
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Scans the enquiries array for id 701 and returns null when it is absent; the delete test
     * relies on that null to show the enquiry is gone.
     */
    private JsonObject enquiry() {
        for (JsonElement e : support.server.data().getAsJsonArray("enquiries")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 701) return e.getAsJsonObject();
        }
        return null;
    }

    private EnquiryDetailsActivity open(String mobile) {
        // The screen receives the enquiry as it is on the server with only the mobile replaced,
        // together with a blank TutorBaseModel and the editable flag.
        Enquiry enquiry = new Gson().fromJson(enquiry(), Enquiry.class);
        enquiry.setMobile(mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnquiryDetailsActivity.class)
                .putExtra("param_enquiry", enquiry).putExtra("PARAM_CURRENT_TUTOR", new TutorBaseModel())
                .putExtra("PARAM_IS_EDITABLE", true);
        EnquiryDetailsActivity activity = Robolectric.buildActivity(EnquiryDetailsActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        return activity;
    }

    /**
     * Idles first so the fragment transaction that shows the picker has run; otherwise no fragment
     * would be found for the tag.
     */
    private static Dialog picker(EnquiryDetailsActivity activity, String tag) {
        BatchTestSupport.idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theSidePanelsEnquiriesListTheTutorsOwnAndOpenOne() {
        // The side panel's enquiries entry is reached through a deeplink with screen
        // SCREEN_ENQUIRIES, which must resolve to the list screen.
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("SCREEN_ENQUIRIES");
        Intent intent = DeeplinkNavigator.getDeeplinkIntent(RuntimeEnvironment.getApplication(), link);
        assertEquals(EnquiryListActivity.class.getName(), intent.getComponent().getClassName());
        EnquiryListActivity list = Robolectric.buildActivity(EnquiryListActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        ListView rows = list.findViewById(R.id.lv_enquiries);
        // Each row reads as the enquirer's name, a dash, and the batch name.
        assertEquals("Meera Nair - Maths Class 10", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        // Clicking the row started the details screen. That intent is built into a real activity
        // to check that it loads the same enquiry with its one activity.
        EnquiryDetailsActivity details = Robolectric.buildActivity(EnquiryDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        BatchTestSupport.idle();
        assertEquals("Meera Nair", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rv_activities)).getAdapter().getItemCount());
    }

    @Test
    public void plansAFollowUpAndRefusesATimeGoneBy() {
        EnquiryDetailsActivity activity = open("919800000031");
        assertEquals("Meera Nair", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Open", ((TextView) activity.findViewById(R.id.tv_enquiry_status)).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_activities)).getAdapter().getItemCount());

        // The call card opens a date picker and its default date is accepted. The time picker that
        // follows is set to 00:00, a time already gone by, so it is refused with the alert toast
        // and no activity is added.
        activity.findViewById(R.id.cv_activity_call).performClick();
        ((DatePickerDialog) picker(activity, DatePickerFragment.TAG)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) picker(activity, TimePickerFragment.TAG);
        time.updateTime(0, 0);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.enquiry_time_alert_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, enquiry().getAsJsonArray("activities").size());

        BatchTestSupport.idle();
        // After the refusal a time picker is shown again, and 23:59 is accepted. The new call is
        // appended as the second activity with an endTime ending in 23:59, and the list grows to
        // two rows.
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        BatchTestSupport.idle();
        JsonObject added = enquiry().getAsJsonArray("activities").get(1).getAsJsonObject();
        assertEquals("call", added.get("type").getAsString());
        assertTrue(added.get("endTime").getAsString().endsWith("23:59"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_activities)).getAdapter().getItemCount());
    }

    @Test
    public void marksAFollowUpDoneAndChangesTheStatus() {
        EnquiryDetailsActivity activity = open("919800000031");
        RecyclerView activities = activity.findViewById(R.id.rv_activities);
        // The RecyclerView is measured and laid out by hand so it creates view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        activities.measure(0, 0);
        activities.layout(0, 0, 1000, 1000);
        activities.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first activity opens an options dialog whose ll_mark_done sets that
        // activity's status to done on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_mark_done).performClick();
        BatchTestSupport.idle();
        assertEquals("done", enquiry().getAsJsonArray("activities").get(0).getAsJsonObject().get("status").getAsString());

        activity.findViewById(R.id.ll_status_edit).performClick();
        // statusDialog is read off the activity directly and its list is laid out by hand for the
        // same reason. Position 2 holds the converted status, which the screen then shows as
        // Converted.
        RecyclerView statuses = activity.statusDialog.findViewById(R.id.rv_statuses);
        statuses.measure(0, 0);
        statuses.layout(0, 0, 1000, 1000);
        statuses.findViewHolderForAdapterPosition(2).itemView.performClick();
        BatchTestSupport.idle();
        assertEquals("converted", enquiry().get("status").getAsString());
        assertEquals("Converted", ((TextView) activity.findViewById(R.id.tv_enquiry_status)).getText().toString());
    }

    @Test
    public void addsTheEnquirerToABatchButNotWithAWrongNumber() {
        // With "12345" as the mobile, picking a batch adds nothing: batchData stays JSON null on
        // the server.
        EnquiryDetailsActivity activity = open("12345");
        activity.findViewById(R.id.tv_add_to_batch).performClick();
        BatchTestSupport.idle();
        Intent selector = shadowOf(activity).getNextStartedActivity();
        // The selector receives the batches as param_selectable_list. The first one is handed back
        // as the only selection, and the same list is reused for the second attempt.
        ArrayList<BatchBaseModel> batches = selector.getParcelableArrayListExtra("param_selectable_list");
        ArrayList<BatchBaseModel> picked = new ArrayList<>();
        picked.add(batches.get(0));
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_items", picked));
        BatchTestSupport.idle();
        assertTrue(enquiry().get("batchData").isJsonNull());

        // A new screen with the number 9800000031 goes through. batchData records "Added to" plus
        // the batch name, and the batch on the server now lists four students.
        activity = open("9800000031");
        activity.findViewById(R.id.tv_add_to_batch).performClick();
        BatchTestSupport.idle();
        selector = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_items", picked));
        BatchTestSupport.idle();
        assertEquals("Added to " + batches.get(0).getName(), enquiry().get("batchData").getAsString());
        assertEquals(4, support.batch(batches.get(0).getBatchCode()).getAsJsonArray("students").size());
    }

    @Test
    public void editsMessagesAndDeletesTheEnquiry() {
        EnquiryDetailsActivity activity = open("919800000031");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_edit));
        // The edit screen writes the notes to the server itself, so they are checked before its
        // result is delivered. Delivering that result is what refreshes tv_notes on the details
        // screen.
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        EditEnquiryActivity edit = Robolectric.buildActivity(EditEnquiryActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_enquiry_notes)).setText("Weekends only, mornings");
        edit.findViewById(R.id.btn_save_enquiry).performClick();
        BatchTestSupport.idle();
        assertEquals("Weekends only, mornings", enquiry().get("notes").getAsString());
        shadowOf(activity).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Weekends only, mornings", ((TextView) activity.findViewById(R.id.tv_notes)).getText().toString());

        activity.findViewById(R.id.ll_message).performClick();
        // The message composer is run from the intent that the details screen started. Sending
        // stores an SMS whose recipient is the mobile passed to open().
        CreateMessageActivity sms = Robolectric.buildActivity(CreateMessageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) sms.findViewById(R.id.et_message)).setText("Demo class on Saturday at 10");
        sms.findViewById(R.id.btn_send_message).performClick();
        BatchTestSupport.idle();
        JsonObject sent = support.server.data().getAsJsonArray("sms").get(0).getAsJsonObject();
        assertEquals("919800000031", sent.get("to").getAsString());

        // Delete asks for confirmation in a ConfirmDialogFragment. Its positive button removes
        // enquiry 701 from the server, and the screen sets RESULT_OK for its caller.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_delete));
        BatchTestSupport.idle();
        ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG)).getDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        BatchTestSupport.idle();
        assertEquals(null, enquiry());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
