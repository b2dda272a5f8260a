/*
 * Drives student, parent and guest sign-up under Robolectric, from the login sheet or a sign-up
 * form to the next screen, then checks the accounts the stub server holds. OTPs are read from the
 * last entry of the server's outbox and typed back into the sheet, so each send must come just
 * before its read. Each screen is built from the intent its predecessor started, and idle drains
 * the main looper after each click. The public static helpers sheetFromLogin, screenAfter,
 * afterOtp and formAfter chain these steps and are also called from other tests, so changing what
 * they return affects those callers.
 */
package co.valmera.app.ui.common.signup;

import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.dataManager;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;


/**
 * A new student or parent signs up after the OTP: the onboarding pages, then the form, against the
 * stand-in server, which then holds the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
        // Organisation settings are fetched for the app id and key with IN and Asia/Kolkata and
        // saved before each test, so the forms have the organisation's settings, such as its
        // countries. blockingFirst waits for the reply.
        dataManager().setOrgSettings(dataManager().getOrgSettings(Integer.parseInt(AppUrls.Instance.appId()), AppUrls.Instance.appKey(), "IN", "Asia/Kolkata").blockingFirst());
    }

    private JsonObject userWith(String key, String value) {
        // Returns the first user whose field exactly equals the value, or null when none does.
        // Users without the key compare against null and never match.
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            if (value.equals(element.getAsJsonObject().has(key) ? element.getAsJsonObject().get(key).getAsString() : null)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** An OTP sent to the contact, as the login sheet asks for it: {otp, sessionId}. */
    private String[] otpFor(String contact, int otpType) {
        // The session id comes from the reply, but the OTP is read from the last outbox entry,
        // which is the message this call just added. The pair is returned as text: otp first,
        // session id second.
        long sessionId = dataManager().generateOtp(contact, Integer.parseInt(AppUrls.Instance.getOrgId()), otpType, false, "LOGIN", 0)
                .blockingFirst().getSessionId();
        JsonArray outbox = server.data().getAsJsonArray("outbox");
        return new String[]{outbox.get(outbox.size() - 1).getAsJsonObject().get("otp").getAsString(), String.valueOf(sessionId)};
    }

    /** The sign-up form's intent after an OTP login with the contact (loginType 0 mobile, 1 email). */
    private Intent formIntent(Class<? extends Activity> form, String contact, int loginType, int userType) {
        // This skips the sheet by requesting an OTP directly and packing the extras the form
        // expects after a login. The session id comes back as text and is parsed to a long, and
        // the user model carries only the type.
        String[] otp = otpFor(contact, loginType);
        UserBaseModel user = new UserBaseModel();
        user.setType(userType);
        return new Intent(RuntimeEnvironment.getApplication(), form)
                .putExtra("param_mobile_number_or_email", contact)
                .putExtra("param_details", user)
                .putExtra("param_country_code", "IN")
                .putExtra("param_otp_token", otp[0])
                .putExtra("param_session_id", Long.parseLong(otp[1]))
                .putExtra("param_login_type", loginType)
                .putExtra("param_is_mobile_verification_required", 1)
                .putExtra("param_parent_login_available", 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aNewNumberGoesThroughOnboardingAndSignsUpAsAStudent() {
        LoginBottomSheetActivity sheet = open(LoginBottomSheetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginBottomSheetActivity.class));

        // A number with no account leads to onboarding rather than a home screen.
        Intent onboardingIntent = afterOtp(server, sheet, "9876543210");
        assertEquals(RevampOnBoardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        RevampOnBoardingActivity onboarding = open(RevampOnBoardingActivity.class, onboardingIntent);
        onboarding.findViewById(R.id.skip).performClick();
        idle();
        onboarding.findViewById(R.id.btn_sign_up).performClick();
        Intent formIntent = next(onboarding);
        assertEquals(SignUpActivityV2.class.getName(), formIntent.getComponent().getClassName());

        SignUpActivityV2 form = open(SignUpActivityV2.class, formIntent);
        type(form, R.id.et_name, "Neha Joshi");
        type(form, R.id.et_email, "neha@valmera.test");
        form.findViewById(R.id.btn_continue).performClick();
        idle();

        // The stored mobile is the typed number with the 91 dialling code in front, without the
        // plus. The fingerprint field must not be empty.
        assertEquals(StudentHomeActivity.class.getName(), next(form).getComponent().getClassName());
        JsonObject user = userWith("mobile", "919876543210");
        assertEquals("Neha Joshi", user.get("name").getAsString());
        assertEquals("neha@valmera.test", user.get("email").getAsString());
        assertEquals(2, user.get("type").getAsInt());
        assertFalse(user.get("fingerprint").getAsString().isEmpty());
    }

    @Test
    public void theOnboardingPagesGoForwardWithTheirTexts() {
        RevampOnBoardingActivity onboarding = open(RevampOnBoardingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RevampOnBoardingActivity.class)
                        .putExtra("param_type", AppConstants.UserType.PARENT.getValue()));
        // Titles come from the parent array, matching the param_type extra. Each forward click
        // moves one page, so with three titles two clicks reach the last, and one more brings up
        // the sign-up button.
        String[] titles = onboarding.getResources().getStringArray(R.array.onboarding_revamp_text_parent);
        TextView title = onboarding.findViewById(R.id.text);
        assertEquals(titles[0], title.getText().toString());
        for (int page = 1; page < titles.length; page++) {
            onboarding.findViewById(R.id.ll_forward).performClick();
            idle();
            assertEquals(titles[page], title.getText().toString());
        }
        onboarding.findViewById(R.id.ll_forward).performClick();
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.btn_sign_up).getVisibility());
    }

    /** The login screen's sheet, after "use your email" when email is asked for. */
    public static LoginBottomSheetActivity sheetFromLogin(boolean email) {
        LoginLandingActivity landing = open(LoginLandingActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginLandingActivity.class));
        if (email) {
            // The subtitle's first clickable span switches the login to email; the span's onClick
            // is called directly.
            TextView hint = landing.findViewById(R.id.subtitle_text);
            ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        }
        // Tapping the input opens the sheet. screenAfter passes over the hint-picker intent that
        // is started first.
        landing.findViewById(R.id.input_layout).performClick();
        return open(LoginBottomSheetActivity.class, screenAfter(landing));
    }

    /** The next screen the activity starts, past the hint picker the login screen asks for. */
    public static Intent screenAfter(Activity activity) {
        Intent intent = next(activity);
        // Intents without a component, such as the picker's, are dropped. The result is null once
        // no started intent remains.
        while (intent != null && intent.getComponent() == null) {
            intent = next(activity);
        }
        return intent;
    }

    /** Types the contact on the sheet, then the OTP the server sent to it: the screen that opens. */
    public static Intent afterOtp(StubServer server, LoginBottomSheetActivity sheet, String contact) {
        type(sheet, R.id.et_credentials, contact);
        sheet.findViewById(R.id.continue_button).performClick();
        idle();
        JsonArray outbox = server.data().getAsJsonArray("outbox");
        // The OTP typed is the one in the last outbox entry, which the continue click has just
        // made the server send.
        type(sheet, R.id.et_otp, outbox.get(outbox.size() - 1).getAsJsonObject().get("otp").getAsString());
        sheet.findViewById(R.id.ll_verify_otp).performClick();
        idle();
        // Returns whatever the sheet started next: onboarding for a new contact, or a result when
        // it was opened only to verify.
        return next(sheet);
    }

    public static SignUpActivityV2 formAfter(Intent onboardingIntent) {
        // Skip reaches the last onboarding page, so sign-up can be pressed without paging through.
        RevampOnBoardingActivity onboarding = open(RevampOnBoardingActivity.class, onboardingIntent);
        onboarding.findViewById(R.id.skip).performClick();
        idle();
        onboarding.findViewById(R.id.btn_sign_up).performClick();
        return open(SignUpActivityV2.class, next(onboarding));
    }

    @Test
    public void aNewNumberSeesTheParentPagesAndSignsUpAsAParent() {
        Intent onboardingIntent = afterOtp(server, sheetFromLogin(false), "9876500011");
        RevampOnBoardingActivity onboarding = open(RevampOnBoardingActivity.class, onboardingIntent);
        assertEquals(onboarding.getResources().getStringArray(R.array.onboarding_revamp_text_parent)[0],
                ((TextView) onboarding.findViewById(R.id.text)).getText().toString());

        SignUpActivityV2 form = formAfter(onboardingIntent);
        type(form, R.id.et_name, "Arun Mehta");
        type(form, R.id.et_email, "arun@valmera.test");
        // Ticking parent login shows its info text. With it ticked, the account is stored with
        // type 3, and the form goes back to the login landing screen instead of a home.
        form.findViewById(R.id.cb_parent_login).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_parent_info).getVisibility());
        form.findViewById(R.id.btn_continue).performClick();
        idle();

        assertEquals(LoginLandingActivity.class.getName(), next(form).getComponent().getClassName());
        assertEquals(3, userWith("mobile", "919876500011").get("type").getAsInt());
    }

    @Test
    public void anEmailSignUpVerifiesTheMobileOnTheSheetAndSignsUpWithIt() {
        SignUpActivityV2 form = formAfter(afterOtp(server, sheetFromLogin(true), "tara@valmera.test"));
        type(form, R.id.et_name, "Tara Singh");
        type(form, R.id.et_mobile, "9876500012");
        form.findViewById(R.id.btn_continue).performClick();
        idle();

        // An email sign-up needs the typed mobile verified, so the form starts the sheet. The
        // looper is advanced 300 ms so the sheet's OTP send has run before the outbox is read.
        Intent verify = next(form);
        LoginBottomSheetActivity sheet = open(LoginBottomSheetActivity.class, verify);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JsonArray outbox = server.data().getAsJsonArray("outbox");
        assertEquals("9876500012", outbox.get(outbox.size() - 1).getAsJsonObject().get("to").getAsString());
        type(sheet, R.id.et_otp, outbox.get(outbox.size() - 1).getAsJsonObject().get("otp").getAsString());
        sheet.findViewById(R.id.ll_verify_otp).performClick();
        idle();
        assertTrue(sheet.isFinishing());
        // The sheet and the form are separate Robolectric activities, so the sheet's result code
        // and intent are passed to the form by hand. Only then does the form finish sign-up with
        // the 91-prefixed mobile.
        shadowOf(form).receiveResult(verify, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idle();

        assertEquals(StudentHomeActivity.class.getName(), next(form).getComponent().getClassName());
        assertEquals("919876500012", userWith("email", "tara@valmera.test").get("mobile").getAsString());
    }

    @Test
    public void theFormRefusesAnEmptyNameABadEmailOrMobileAndAnUnverifiedMobile() {
        SignUpActivityV2 form = open(SignUpActivityV2.class,
                formIntent(SignUpActivityV2.class, "9876500002", 0, AppConstants.UserType.STUDENT.getValue()));
        type(form, R.id.et_email, "neha@valmera.test");
        // With only an email typed, continue stays disabled. Once a name is typed, a malformed
        // email shows the email error under its field.
        assertFalse(form.findViewById(R.id.btn_continue).isEnabled());
        type(form, R.id.et_name, "Neha");
        type(form, R.id.et_email, "neha@");
        form.findViewById(R.id.btn_continue).performClick();
        assertEquals(form.getString(R.string.enter_valid_email), ((TextView) form.findViewById(R.id.tv_error_email)).getText().toString());

        SignUpActivityV2 byEmail = open(SignUpActivityV2.class,
                formIntent(SignUpActivityV2.class, "ravi.new@valmera.test", 1, AppConstants.UserType.STUDENT.getValue()));
        type(byEmail, R.id.et_name, "Ravi");
        // A five-digit mobile is refused with the phone error. A valid one creates no account yet,
        // but opens the sheet with a verification_only deep link carrying that mobile.
        type(byEmail, R.id.et_mobile, "12345");
        byEmail.findViewById(R.id.btn_continue).performClick();
        assertEquals(byEmail.getString(R.string.invalid_mobile_info), ((TextView) byEmail.findViewById(R.id.tv_error_phone)).getText().toString());

        type(byEmail, R.id.et_mobile, "9876500003");
        byEmail.findViewById(R.id.btn_continue).performClick();
        idle();
        Intent verify = next(byEmail);
        assertEquals(LoginBottomSheetActivity.class.getName(), verify.getComponent().getClassName());
        DeeplinkModel link = verify.getParcelableExtra("DEEPLINK_MODEL");
        assertEquals("verification_only", link.getParamOne());
        assertEquals("9876500003", link.getParamTwo());
        assertEquals(null, userWith("email", "ravi.new@valmera.test"));
    }

    @Test
    public void anEmailSignUpPicksAnotherOfTheOrganisationsCountriesAndNeedsNoVerification() {
        SignUpActivityV2 form = formAfter(afterOtp(server, sheetFromLogin(true), "sita@valmera.test"));
        assertEquals("+91", ((TextView) form.findViewById(R.id.tv_country)).getText().toString());
        form.findViewById(R.id.tv_country).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The country dialog lists the organisation's six countries, and item 3 shows +977. That
        // prefix replaces 91 in the stored mobile, the saved country response reports +977, and no
        // verification is asked.
        assertEquals(6, list.getAdapter().getCount());
        shadowOf(list).performItemClick(3);
        assertEquals("+977", ((TextView) form.findViewById(R.id.tv_country)).getText().toString());

        type(form, R.id.et_name, "Sita Rai");
        type(form, R.id.et_mobile, "9812345678");
        form.findViewById(R.id.btn_continue).performClick();
        idle();

        assertEquals(StudentHomeActivity.class.getName(), next(form).getComponent().getClassName());
        assertEquals("9779812345678", userWith("email", "sita@valmera.test").get("mobile").getAsString());
        assertEquals("+977", dataManager().getCountryResponse().getData().getCountryISO());
    }

    private static Intent picked(File picture) {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(Uri.fromFile(picture));
        // The picker's result carries the chosen files as URIs under SELECTED_PHOTOS.
        return new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos);
    }

    private static File picture(String name, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is filled with the given number of zero bytes, so its size is exact.
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void aGuestSigningUpOnTheFirstFormUploadsThePicture() throws Exception {
        // The first form is opened as a guest: a guest login's tokens are saved before it is
        // built.
        co.valmera.app.data.model.login_signup_otp.UserLoginDetails guest = dataManager().loginAsGuest(1).blockingFirst().getUserDetails();
        dataManager().saveTokens(guest.getToken(), guest.getRefreshToken());
        SignupActivity form = open(SignupActivity.class,
                formIntent(SignupActivity.class, "9876500004", 0, AppConstants.UserType.STUDENT.getValue()));
        // A 100-byte picture is refused with the 1 KB to 10 MB toast. A 4096-byte one falls in
        // that range and is kept for upload.
        form.onActivityResult(233, Activity.RESULT_OK, picked(picture("tiny.jpg", 100)));
        assertEquals(form.getString(R.string.selected_pic_should_be_1kb_10mb), ShadowToast.getTextOfLatestToast());
        form.onActivityResult(233, Activity.RESULT_OK, picked(picture("me.jpg", 4096)));
        type(form, R.id.et_name, "Kabir Sen");
        type(form, R.id.et_email, "kabir@valmera.test");
        form.findViewById(R.id.b_done).performClick();
        idle();

        Intent home = null;
        // Finishing needs real time as well as idling. The loop polls up to 100 times at 50 ms
        // (about five seconds), idling each time until the home intent appears.
        for (int i = 0; i < 100 && home == null; i++) {
            Thread.sleep(50);
            idle();
            home = next(form);
        }
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        JsonObject user = userWith("email", "kabir@valmera.test");
        assertEquals("919876500004", user.get("mobile").getAsString());
        // The stored image URL must end with the uploaded file's name.
        assertTrue(user.get("imageUrl").getAsString().endsWith("me.jpg"));
    }

    @Test
    public void theFirstFormRefusesBadFieldsAndVerifiesAnUnverifiedMobile() {
        SignupActivity form = open(SignupActivity.class,
                formIntent(SignupActivity.class, "dev@valmera.test", 1, AppConstants.UserType.STUDENT.getValue()));
        EditText name = form.findViewById(R.id.et_name);
        EditText mobile = form.findViewById(R.id.et_mobile);
        // An empty name sets the field-empty error, and a five-digit mobile sets the ten-digit
        // error. For an email login, a valid mobile opens OtpActivity for that mobile and creates
        // no account yet.
        form.findViewById(R.id.b_done).performClick();
        idle();
        assertEquals(form.getString(R.string.field_cant_be_empty), name.getError().toString());
        name.setText("Dev");
        mobile.setText("98765");
        form.findViewById(R.id.b_done).performClick();
        idle();
        assertEquals(form.getString(R.string.enter_valid_10_digit_mobile_np), mobile.getError().toString());

        mobile.setText("9876500005");
        form.findViewById(R.id.b_done).performClick();
        idle();
        Intent otp = next(form);
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9876500005", otp.getStringExtra("param_mobile_number_or_email"));
        assertEquals(null, userWith("email", "dev@valmera.test"));
    }
}
