/*
 * Drives the student payment details screen under Robolectric against the fee test server. It
 * checks the screen through its views, the activities and services it starts, its toasts and the
 * server's stored data. Each test opens the screen and lets queued work finish with idle(), then
 * reads the totals and the rows of the transactions list. Row actions are reached through each
 * row's more-options sheet, taken as the latest dialog. A payment is recorded by running the
 * record screen on the intent the details screen started and handing its result back, which makes
 * the details screen reload its totals.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.studentpayments.PaymentStudent;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The tall screen qualifier gives the list room to lay out every row.
 * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the helpers
 * below would then throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class StudentPaymentDetailsActivityTest extends FeeServerTest {

    /**
     * Starts the screen for one student with a PaymentStudent parcel whose third field is null.
     * idle() after setup lets the loads begun during setup finish before the caller reads
     * anything.
     */
    private static StudentPaymentDetailsActivity open(int studentId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentPaymentDetailsActivity.class);
        intent.putExtra("PARAM_STUDENT", new PaymentStudent(studentId, name, null));
        StudentPaymentDetailsActivity activity = Robolectric.buildActivity(StudentPaymentDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(StudentPaymentDetailsActivity activity) {
        return activity.findViewById(R.id.rv_transactions);
    }

    /**
     * Opens the row's more-options sheet and taps the option.
     */
    private static void option(StudentPaymentDetailsActivity activity, int row, int option) {
        // The sheet is taken as the latest dialog, so this works only when tapping the row's
        // more-options icon opened one. The option id then picks the action inside that sheet.
        click(list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_more_options));
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(option));
    }

    @Test
    public void showsTheStudentsTotalsAndInstalmentsAndFiltersThem() {
        // Here the screen is built from the intent that DrawerBaseActivityTest.sidePanelOption
        // gives for that side panel entry, not from open().
        StudentPaymentDetailsActivity activity = Robolectric.buildActivity(StudentPaymentDetailsActivity.class,
                DrawerBaseActivityTest.sidePanelOption(server, "9800000001", HomeActivity.class, "Ravi Kumar's fees")).setup().get();
        idle();

        assertEquals("Ravi Kumar", text(activity, R.id.tv_student_name));
        assertEquals("5,900", text(activity, R.id.tv_paid_amount));
        assertEquals("11,800", text(activity, R.id.tv_outstanding_amount));
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // Of the three rows, the third filter option leaves the single paid one.
        click(activity.findViewById(R.id.ll_filter_type));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radio_btn_three));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("PAID", text(list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)));

        // Tapping a row opens its instalments for a result, passing the row's fee record under
        // param_fee_record.
        click(list(activity).findViewHolderForAdapterPosition(0).itemView);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentsInstallmentsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(71, ((FeeRecord) started.intent.getParcelableExtra("param_fee_record")).getId());
    }

    @Test
    public void aTutorRecordsAPaymentAndTheTotalsReload() {
        StudentPaymentDetailsActivity activity = open(21, "Ravi Kumar");

        // Option 1 on the second row, an unpaid instalment, opens the record payment screen for a
        // result with request code 4521.
        option(activity, 1, R.id.tv_option_1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4521, started.requestCode);
        // The record screen is built from the very intent the details screen started, so it gets
        // the same instalment the row held.
        RecordPaymentActivity record = Robolectric.buildActivity(RecordPaymentActivity.class, started.intent).setup().get();
        idle();
        assertEquals("Maths Class 10 fees - Instalment 2", text(record, R.id.tv_instalment));
        click(record.findViewById(R.id.btn_record_payment));
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        // Handing RESULT_OK back under the started intent is what makes the details screen reload.
        // idle() then lets the reload land before the totals are read.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();

        assertEquals("Cash", instalment(802).get("paymentMode").getAsString());
        assertEquals(1, instalment(802).get("isPaid").getAsInt());
        // Worked numbers: one 5,900 instalment moves from outstanding to paid. Paid goes from
        // 5,900 to 11,800, and outstanding from 11,800 to 5,900.
        assertEquals("11,800", text(activity, R.id.tv_paid_amount));
        assertEquals("5,900", text(activity, R.id.tv_outstanding_amount));
    }

    @Test
    public void aTutorRemindsOfAnActiveInstalmentOnly() {
        StudentPaymentDetailsActivity activity = open(22, "Priya Sharma");

        // On the first row, option 2 sends a reminder, which the server stores with the
        // instalment's transaction id.
        option(activity, 0, R.id.tv_option_2);
        assertEquals("Reminder sent", ShadowToast.getTextOfLatestToast());
        assertEquals(804, server.data().getAsJsonArray("feeReminders").get(0).getAsJsonObject().get("transactionId").getAsInt());

        // 805 is inactive: neither a reminder nor a payment may be made on it.
        option(activity, 1, R.id.tv_option_2);
        assertEquals("Make the instalment active first", ShadowToast.getTextOfLatestToast());
        option(activity, 1, R.id.tv_option_1);
        assertEquals("Make the instalment active first", ShadowToast.getTextOfLatestToast());
        // Only the first reminder reached the server; the refused actions stored nothing.
        assertEquals(1, server.data().getAsJsonArray("feeReminders").size());
    }

    @Test
    public void aPaidInstalmentsReceiptDownloadsOnceStorageIsAllowed() throws Exception {
        StudentPaymentDetailsActivity activity = open(21, "Ravi Kumar");

        // Option 1 on the paid first row downloads its receipt, which waits for the storage
        // permission: without it no service starts.
        option(activity, 0, R.id.tv_option_1);
        assertTrue(shadowOf(activity).getNextStartedService() == null);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        option(activity, 0, R.id.tv_option_1);
        // With the permission granted, the same tap starts the download service. The receipt URL
        // travels under param_download_url inside the param_bundle bundle.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadPaymentReceiptService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url() + "api/fees/receipts/801", service.getBundleExtra("param_bundle").getString("param_download_url"));
        assertEquals("The receipt is being downloaded", ShadowToast.getTextOfLatestToast());

        // Robolectric only records started services, so the service is created and given the
        // intent here, with flags 0 and start id 1.
        Robolectric.buildService(DownloadPaymentReceiptService.class, service).create().startCommand(0, 1);
        File receipt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receipt-801");
        // The file shows up asynchronously, so the test polls up to 100 times at 20 ms each, about
        // 2 s in all. If the file never appears, readAllBytes below throws.
        for (int i = 0; i < 100 && !receipt.exists(); i++) {
            Thread.sleep(20);
        }
        // A further 100 ms gives the writer time to finish, since the file can exist before all
        // its bytes are written.
        Thread.sleep(100);
        String text = new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.UTF_8);
        // The receipt is checked as JSON text for the paid amount and the mode. Passing the text
        // as the message shows the whole body on failure.
        assertTrue(text, text.contains("\"amountPaid\":5900.0") && text.contains("\"paymentMode\":\"Cash\""));
    }
}
