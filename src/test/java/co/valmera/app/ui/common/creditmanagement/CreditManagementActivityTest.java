/*
 * Tests the coins screen, opened from the tutor side panel entry "Credits". It shows the balance
 * and history, redeems coins for SMS through a bottom sheet and a status dialog, and opens an info
 * screen from the menu. The base class supplies the stub server and the idle, click and text
 * helpers. In the stub data, a redeem checks that the amount is between 100 and the balance, and
 * credits two SMS per coin. After the status dialog is dismissed, the balance and history reload.
 */
package co.valmera.app.ui.common.creditmanagement;

import co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity;
import com.google.gson.JsonObject;
import org.robolectric.fakes.RoboMenuItem;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * server, idle, click and text come from FeeServerTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CreditManagementActivityTest extends FeeServerTest {

    /**
     * Builds the screen from the intent the side panel actually starts, then waits for the balance
     * and history to load.
     */
    private CreditManagementActivity open() {
        Intent opened = DrawerBaseActivityTest.sidePanelOption(server, "9800000001", HomeActivity.class, "Credits");
        CreditManagementActivity activity = Robolectric.buildActivity(CreditManagementActivity.class, opened).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads one text view from one history row at the given adapter position.
     */
    private static String row(CreditManagementActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_credits);
        return text(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    /**
     * Tapping redeem shows the sheet, which is then found by its tag.
     */
    private static SmsRechargeBottomSheet redeemSheet(CreditManagementActivity activity) {
        click(activity.findViewById(R.id.txt_redeem));
        return (SmsRechargeBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("SmsRechargeBottomSheet");
    }

    /**
     * Types the coin amount and presses the sheet's redeem button.
     */
    private static void redeem(SmsRechargeBottomSheet sheet, String coins) {
        ((EditText) sheet.requireView().findViewById(R.id.et_coins)).setText(coins);
        click(sheet.requireView().findViewById(R.id.btn_redeem));
    }

    @Test
    public void showsTheBalanceAndTheHistoryNewestFirst() {
        CreditManagementActivity activity = open();

        // Row 0 is the latest entry, a 50-coin debit, shown above an earlier 150-coin credit.
        assertEquals("200", text(activity, R.id.txt_num_credits));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_credits)).getAdapter().getItemCount());
        assertEquals("50 coins debited", row(activity, 0, R.id.tv_points));
        assertEquals("Redeemed for SMS", row(activity, 0, R.id.tv_action));
        assertEquals("150 coins credited", row(activity, 1, R.id.tv_points));
    }

    @Test
    public void redeemingCoinsCreditsSmsAndTheBalanceReloads() {
        CreditManagementActivity activity = open();

        // 100 coins redeemed at two SMS per coin gives the 200 SMS shown.
        redeem(redeemSheet(activity), "100");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("200 SMS credited to your account", ((TextView) dialog.findViewById(R.id.tv_status_message)).getText().toString());
        JsonArray smsCredits = server.data().getAsJsonArray("smsCredits");
        assertEquals(200, smsCredits.get(0).getAsJsonObject().get("sms").getAsInt());
        click(dialog.findViewById(R.id.btn_status));
        // The balance drops from 200 to 100 once the dialog is dismissed and the screen reloads.
        assertEquals("100", text(activity, R.id.txt_num_credits));
        assertEquals("100 coins debited", row(activity, 0, R.id.tv_points));
    }

    @Test
    public void anInternationalOrganisationsRedeemOpensItsHelpPage() {
        // The flag is set in stored data before the screen opens, so the screen reads it on load.
        JsonObject organization = DrawerBaseActivityTest.store(server).getAsJsonObject("organization");
        organization.addProperty("isInternational", 1);
        CreditManagementActivity activity = open();

        click(activity.findViewById(R.id.txt_redeem));

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonRefreshWebViewActivity.class.getName(), help.getComponent().getClassName());
        // For this organisation, redeem opens a web page instead of the sheet.
        assertEquals("https://help.valmera.test/", help.getStringExtra("PARAM_URL"));
    }

    @Test
    public void redeemIsRefusedOutsideTheMinimumAndTheBalance() {
        CreditManagementActivity activity = open();

        // 500 is above the 200-coin balance, so a toast gives the allowed range and the sheet
        // stays open.
        redeem(redeemSheet(activity), "500");
        assertEquals("Enter between 100 and 200 coins", ShadowToast.getTextOfLatestToast());
        // The same sheet, still shown, redeems the full 200 coins. The newest SMS entry then
        // records 400.
        redeem((SmsRechargeBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("SmsRechargeBottomSheet"), "200");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_status));
        assertEquals(400, server.data().getAsJsonArray("smsCredits").get(0).getAsJsonObject().get("sms").getAsInt());

        // With no coins left, which is not more than the minimum, only the message shows.
        click(activity.findViewById(R.id.txt_redeem));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You need at least 100 coins to redeem", message.getText().toString());
    }

    @Test
    public void infoShowsHowCoinsAreEarned() {
        CreditManagementActivity credits = open();
        // The first menu option starts the info screen, whose intent is used to build it here.
        credits.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        CreditInfoActivity activity = Robolectric.buildActivity(CreditInfoActivity.class,
                shadowOf(credits).getNextStartedActivity()).setup().get();
        idle();

        RecyclerView list = activity.findViewById(R.id.recycler_credit_info);
        assertEquals(3, list.getAdapter().getItemCount());
        // The second of the three reasons pays 150 coins.
        assertEquals("Refer a tutor who signs up", text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_reason)));
        assertEquals("150", text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_num_credits)));
        assertTrue(text(activity, R.id.tv_credit_terms).startsWith("Coins can be redeemed"));
    }

    @Test
    public void infoClosesWhenItCantLoad() {
        // With the server stopped, the info request fails, which is the case under test.
        server.stop();
        CreditInfoActivity activity = Robolectric.buildActivity(CreditInfoActivity.class).setup().get();
        idle();

        assertEquals("Error showing coin values", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
