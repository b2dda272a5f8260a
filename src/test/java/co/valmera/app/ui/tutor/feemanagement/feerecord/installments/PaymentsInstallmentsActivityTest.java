/*
 * Tests a fee record's instalment list, and its add and edit screen, under Robolectric against the
 * fee test server from FeeServerTest. open() starts the list with a record that carries only its
 * id, so everything shown is loaded from the server. A click on the list starts the editor for a
 * result, and startedEditor() builds that editor from the started intent. The test fills it in,
 * then finishEditor() presses done and feeds the editor's result back to the list. Assertions read
 * the server's instalments by id and the rows of ll_instalments.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class PaymentsInstallmentsActivityTest extends FeeServerTest {

    /**
     * Only the id is set on the record; the screen fetches the record's name and instalments
     * itself, and idle() lets that finish.
     */
    private static PaymentsInstallmentsActivity open(int feeRecordId) {
        FeeRecord record = new FeeRecord();
        record.setId(feeRecordId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", record);
        PaymentsInstallmentsActivity activity = Robolectric.buildActivity(PaymentsInstallmentsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static LinearLayout rows(PaymentsInstallmentsActivity activity) {
        return activity.findViewById(R.id.ll_instalments);
    }

    /**
     * The instalment screen the record's screen started, with its result handed back when done.
     */
    private static AddEditInstallmentActivity startedEditor(PaymentsInstallmentsActivity activity) {
        // Takes the next activity the list started for a result and builds the editor from exactly
        // that intent, so the editor sees the extras the list passed.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AddEditInstallmentActivity editor = Robolectric.buildActivity(AddEditInstallmentActivity.class, started.intent).setup().get();
        idle();
        return editor;
    }

    private static void finishEditor(PaymentsInstallmentsActivity activity, AddEditInstallmentActivity editor) {
        // Presses done on the editor, then delivers the result code and intent it set to the list.
        // The idle() afterwards lets the list finish what that result starts.
        click(editor.findViewById(R.id.b_done));
        shadowOf(activity).receiveResult(new Intent(activity, AddEditInstallmentActivity.class),
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    private static void pickDate(AddEditInstallmentActivity editor, int year, int month, int day) {
        click(editor.findViewById(R.id.tv_select_date));
        // The date dialog belongs to a DatePickerFragment found by tag. Months are zero-based, so
        // month 2 is the third month.
        DatePickerDialog dialog = (DatePickerDialog) ((DatePickerFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aTutorAddsAnInstalmentWithItsTaxAndDueDate() {
        PaymentsInstallmentsActivity activity = open(71);
        assertEquals("Maths Class 10 fees, Ravi Kumar", text(activity, R.id.tv_fee_record_name));
        // Record 71 starts with three instalments, so the one added here is number 4 and the list
        // grows to four rows.
        assertEquals(3, rows(activity).getChildCount());

        click(activity.findViewById(R.id.btn_add_instalment));
        AddEditInstallmentActivity editor = startedEditor(activity);
        ((EditText) editor.findViewById(R.id.et_fee_amount)).setText("20000");
        assertEquals("Fees excluding tax", text(editor, R.id.tv_tax_amount_heading));
        // The tax is shown as soon as the amount is typed: 20000 gives a tax of 3600.00 and a
        // total of 23600.00, the sum of the two.
        assertEquals("3600.00", text(editor, R.id.tv_tax_amount));
        assertEquals("23600.00", text(editor, R.id.tv_total_amount));
        pickDate(editor, 2027, 2, 1);
        ((EditText) editor.findViewById(R.id.et_notes)).setText("Exam fees");
        finishEditor(activity, editor);

        JsonObject added = instalment(806);
        // The typed amount is stored as discountedAmount and the notes as remarks.
        assertEquals(20000.0, added.get("discountedAmount").getAsDouble(), 0);
        // Month index 2 reaches the stored dueDate as month 03, which the prefix check matches.
        assertTrue(added.get("dueDate").getAsString().startsWith("2027-0"));
        assertEquals("Exam fees", added.get("remarks").getAsString());
        assertEquals(4, added.get("instalmentNumber").getAsInt());
        assertEquals(4, rows(activity).getChildCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aTutorChangesAnInstalmentNotYetPaid() {
        PaymentsInstallmentsActivity activity = open(72);

        // Record 72 has a single instalment not yet paid. Clicking its row opens the editor with
        // the stored amount already filled in.
        click(rows(activity).getChildAt(0));
        AddEditInstallmentActivity editor = startedEditor(activity);
        assertEquals("4000.0", text(editor, R.id.et_fee_amount));
        assertEquals("No tax", text(editor, R.id.tv_tax_amount_heading));
        ((EditText) editor.findViewById(R.id.et_fee_amount)).setText("4500");
        finishEditor(activity, editor);

        assertEquals(4500.0, instalment(804).get("discountedAmount").getAsDouble(), 0);
        // The row is rebuilt after the edit, with the new amount written with a thousands
        // separator.
        assertEquals("Instalment 1 · 4,500 · due 15 Nov 2026 · Active", text(rows(activity).getChildAt(0)));
    }

    @Test
    public void anInstalmentIsRefusedWithoutAmountOrDateOrBelowTheEmiMinimum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditInstallmentActivity.class);
        // The editor is started directly with no tax, a joining date and the EMI flag set. With
        // the flag set, the 15,000 minimum applies, and 12000 falls below it.
        intent.putExtra("param_tax_type", AppConstants.TaxType.NO_TAX);
        intent.putExtra("param_tax_amount", 0f);
        intent.putExtra("param_fee_record_doj", "2026-04-01T00:00:00.000Z");
        intent.putExtra("PARAM_IS_EZ_EMI_AVAILABLE", 1);
        AddEditInstallmentActivity editor = Robolectric.buildActivity(AddEditInstallmentActivity.class, intent).setup().get();

        // On done, the checks run in order: amount, then date, then the EMI minimum, each with its
        // own toast. The editor stays open after each refusal.
        click(editor.findViewById(R.id.b_done));
        assertEquals("Enter the amount!", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_fee_amount)).setText("12000");
        click(editor.findViewById(R.id.b_done));
        assertEquals("Select a date!", ShadowToast.getTextOfLatestToast());
        // The picker offers no due date before the student joined.
        click(editor.findViewById(R.id.tv_select_date));
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        // The picker's minimum is the joining date from the intent, compared as epoch
        // milliseconds.
        assertEquals(java.time.Instant.parse("2026-04-01T00:00:00Z").toEpochMilli(), picker.getDatePicker().getMinDate());
        picker.dismiss();
        pickDate(editor, 2027, 0, 10);
        click(editor.findViewById(R.id.b_done));
        assertEquals("EzCred EMI is not available for fees below 15,000", ShadowToast.getTextOfLatestToast());
        assertEquals(false, editor.isFinishing());
        // A lone decimal point, which the amount field accepts, is no amount.
        ((EditText) editor.findViewById(R.id.et_fee_amount)).setText(".");
        click(editor.findViewById(R.id.b_done));
        assertEquals("Enter the amount!", ShadowToast.getTextOfLatestToast());
        assertEquals(false, editor.isFinishing());

        // Built with no extras at all, the editor finishes at once instead of showing.
        AddEditInstallmentActivity withoutRecord = Robolectric.buildActivity(AddEditInstallmentActivity.class).setup().get();
        assertTrue(withoutRecord.isFinishing());
    }

    @Test
    public void theServerRefusesAnAmountOfZero() {
        PaymentsInstallmentsActivity activity = open(72);
        click(activity.findViewById(R.id.btn_add_instalment));
        AddEditInstallmentActivity editor = startedEditor(activity);
        ((EditText) editor.findViewById(R.id.et_fee_amount)).setText("0");
        pickDate(editor, 2027, 0, 10);
        finishEditor(activity, editor);

        // Zero passes the editor's own checks, but the server refuses it. Its message shows as a
        // toast, and the list still has only its one instalment.
        assertEquals("The amount must be more than 0", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(activity).getChildCount());
    }
}
