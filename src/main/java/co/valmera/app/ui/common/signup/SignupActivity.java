/*
 * Collects the remaining sign-up details (name, email, mobile, country, optional profile photo)
 * for a user who has already passed a mobile or email check, then registers them through the
 * presenter. onCreate closes the screen when any required launch extra is missing, copies the
 * launch state into fields, groups the country list under letter headers, and fills the form so
 * that identifiers already known are read-only. Pressing done validates the form and, for Indian
 * numbers that need it, detours through the OTP screen, whose result comes back through
 * onActivityResult. Sign-up then uploads the picked photo if there is one, obtains a device
 * fingerprint asynchronously, and posts the final presenter.signUp call to the UI thread;
 * onSignupSuccess then routes to the matching home screen.
 */
package co.valmera.app.ui.common.signup;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Annotation;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.checkUser.CheckUserActivity;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;

import com.github.siyamed.shapeimageview.CircularImageView;

import co.valmera.app.analytics.trackers.logger.EventLogger;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.listeners.UploadListener;
import co.valmera.app.ui.common.signup.country.CountryPickerDialog;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUploadTask;
import co.valmera.app.utils.FileUtils2;
import co.valmera.app.utils.FingerprinterProvider;
import co.valmera.app.utils.ImageLoader;

import com.fingerprintjs.android.fingerprint.FingerprintResult;
import com.fingerprintjs.android.fingerprint.Fingerprinter;
import com.fingerprintjs.android.fingerprint.signal_providers.StabilityLevel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class SignupActivity extends BaseActivity implements SignupView, CountryPickerDialog.OnCountrySelectedListener {

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.et_email)
    public EditText et_email;

    @BindView(R.id.et_mobile)
    public EditText et_mobile;

    @BindView(R.id.iv_user_image)
    public CircularImageView imageViewUser;

    @BindView(R.id.b_fb_login)
    public RelativeLayout fbLogin;

    @BindView(R.id.rl_seperator)
    public RelativeLayout rl_seperator;

    @BindView(R.id.tv_fb_connect)
    public TextView tv_fb_connect;

    @BindView(R.id.tv_terms_conditions)
    public TextView tv_terms_conditions;

    @BindView(R.id.tv_cc_initial)
    public TextView tv_cc_initial;

    @BindView(R.id.iv_mobile_verified)
    public ImageView ivMobileVerified;

    @BindView(R.id.iv_email_verified)
    public ImageView ivEmailVerified;

    @Inject
    public SignupPresenter<SignupView> presenter;

    public com.google.android.material.bottomsheet.BottomSheetDialog progressDialog;

    public String imagePath;

    public FileUploadTask uploadTask;

    public Handler handler;

    /**
     * 0 means the user arrived through mobile login (mobile field locked, mobile tick shown,
     * country picker disabled) and 1 means email login; read from the launch intent with 0 as the
     * default.
     */
    public int loginType = 0;
    public UserBaseModel user;

    /**
     * otpToken and sessionId start from the launch extras and are replaced by whatever the OTP
     * screen returns; RegisterRunnable reads both from the activity when the sign-up call finally
     * runs.
     */
    public String otpToken = "";
    public long sessionId;

    public String mobileOrEmail;
    public co.valmera.app.data.model.signups.CountryResponse country;
    public ArrayList<co.valmera.app.data.model.signups.CountryResponse> countries;
    public String countryCode;
    public String tempToken = "";
    public String tempMobile = "";
    /**
     * Set on the first tap of the locked name field so that the explanatory message appears only
     * once.
     */
    public boolean nameLocked;
    /**
     * Compared case-insensitively with each country's getCourtryCode in findDefaultCountry; the
     * required launch extra always overwrites this initial value.
     */
    public String defaultCountryIso = "IN";
    /**
     * True when mobile login has already verified the number; cleared whenever another country is
     * picked, because the number must then be typed again.
     */
    public boolean skipMobileVerification = false;
    /**
     * The YesNoFlag values are kept as ints so they can be compared directly with the int extras
     * read in onCreate.
     */
    public int retryViaCallEnabled = AppConstants.YesNoFlag.NO.getValue();
    public int mobileVerificationRequired = AppConstants.YesNoFlag.NO.getValue();
    public int startedByGuest = AppConstants.YesNoFlag.NO.getValue();

    /**
     * Built once in initDependencies and reused by every submitSignup call to obtain the
     * fingerprint that is sent with the sign-up.
     */
    public Fingerprinter client;
    public FingerprinterProvider clientFactory;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Each required extra must be present and the session id non-zero, otherwise the activity
        // finishes before binding any view, so later code can rely on user, mobileOrEmail,
        // otpToken and defaultCountryIso being non-null.
        if (getIntent() == null || getIntent().getStringExtra("param_mobile_number_or_email") == null ||
                getIntent().getParcelableExtra("param_details") == null ||
                getIntent().getStringExtra("param_otp_token") == null ||
                getIntent().getStringExtra("param_country_code") == null ||
                getIntent().getLongExtra("param_session_id", 0) == 0
        ) {
            finish();
            return;
        }

        mobileOrEmail = getIntent().getStringExtra("param_mobile_number_or_email");
        loginType = getIntent().getIntExtra("param_login_type", 0);
        // A mobile login means the number was already verified by OTP, so onDoneClicked signs up
        // without the OTP detour.
        if (loginType == 0)
            skipMobileVerification = true;
        user = getIntent().getParcelableExtra("param_details");
        sessionId = getIntent().getLongExtra("param_session_id", 0);
        otpToken = getIntent().getStringExtra("param_otp_token");
        defaultCountryIso = getIntent().getStringExtra("param_country_code");
        // Both flags default to YES when the caller omits them.
        mobileVerificationRequired = getIntent().getIntExtra("param_is_mobile_verification_required", AppConstants.YesNoFlag.YES.getValue());
        retryViaCallEnabled = getIntent().getIntExtra("param_is_retry_via_call_enabled", AppConstants.YesNoFlag.YES.getValue());
        if (getIntent().getParcelableArrayListExtra("param_country") != null) {
            countries = getIntent().getParcelableArrayListExtra("param_country");
            // When the extra is absent, countries stays null: onCountryClick then does nothing and
            // findDefaultCountry falls back to its built-in India entry.
            countries = groupCountriesWithHeaders(countries);
        }
        startedByGuest = getIntent().getIntExtra("param_startedby_guest", AppConstants.YesNoFlag.NO.getValue());
        // Views must be bound and the presenter injected before setupViews touches them.
        initDependencies();
        setupViews();
        handler = new Handler();
    }

    /**
     * Each annotation with key "click" in the terms resource becomes an underlined, link-coloured
     * ClickableSpan that opens the terms page; other annotations are ignored. The cast needs a
     * resource that contains markup; a plain string throws ClassCastException, which the catch
     * below swallows, leaving the view's text unchanged.
     */
    public final void setupTermsText() {
        try {
            final SpannedString spannedString = (SpannedString) getText(R.string.str_terms_and_conditions_new);
            final SpannableStringBuilder ssbBuilder = new SpannableStringBuilder(spannedString);
            Annotation[] annotations = spannedString.getSpans(0, spannedString.length(), Annotation.class);

            if (null != annotations && annotations.length > 0) {

                for (final Annotation annotation : annotations) {
                    if (annotation.getKey().equals("click")) {

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ErrorLogger.openUrl(SignupActivity.this, "https://portal.example/termsOfUse.html");
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                                ds.setColor(getResources().getColor(R.color.link));
                            }
                        };

                        // Offsets come from the original spanned string; the builder is a copy
                        // with identical text, so the positions line up.
                        ssbBuilder.setSpan(clickableSpan, spannedString.getSpanStart(annotation), spannedString.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            tv_terms_conditions.setText(ssbBuilder);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
            // transparent highlight hides the pressed background.
            tv_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
            tv_terms_conditions.setHighlightColor(Color.TRANSPARENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.ll_ccountry)
    public void onCountryClick() {
        if (countries == null) {
            return;
        }
        if (loginType != 0) { // if mobile login happened then country dropdown will be disabled
            showCountryPicker();
        }
    }

    public void showCountryPicker() {
        progressDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        if (countries != null) {
            // The dialog receives the current selection and the header-grouped list, and reports
            // the user's choice back through onCountrySelected on this activity.
            CountryPickerDialog countryDialog =
                    new CountryPickerDialog(this, country, countries,
                            this);
            countryDialog.initViews();
            countryDialog.show();
        }
    }

    public final void populateFields() {
        // For non-tutor users with a known name, the name is filled in and locked;
        // setFocusable(false) lets taps reach the click listener, which shows a one-time message.
        // Tutors keep the field as the layout defines it.
        if (user.getType() != AppConstants.UserType2.TUTOR.getValue()) {
            if (!TextUtils.isEmpty(user.getName())) {
                et_name.setText(user.getName());
                et_name.setFocusable(false);
                et_name.setInputType(InputType.TYPE_NULL);
                et_name.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
                et_name.setOnClickListener(this::onNameFieldClicked);

            } else {
                et_name.setEnabled(true);
                et_name.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }

        if (!TextUtils.isEmpty(user.getMobile())) {
            String mobile = user.getMobile();
            // Only numbers longer than 10 characters lose a prefix, and only the first matching
            // one. Examples: "09876543210" becomes "9876543210"; "919876543210" becomes
            // "9876543210"; "+919876543210" fails the "91" test because of the plus sign and has
            // three characters removed, giving "9876543210". A 10-digit number is left unchanged.
            if (mobile.length() > 10) {
                if (mobile.startsWith("0")) {
                    mobile = mobile.substring(1);
                } else if (mobile.startsWith("91")) {
                    mobile = mobile.substring(2);
                } else if (mobile.startsWith("+91")) {
                    mobile = mobile.substring(3);
                }
            }

            et_mobile.setText(mobile);
            et_mobile.setFocusable(false);
            et_mobile.setInputType(InputType.TYPE_NULL);
        } else {
            // With no stored mobile, a mobile login (type 0) fills the field with the identifier
            // used to log in and locks it; an email login leaves the field editable.
            switch (loginType) {
                case 0://disable field
                    et_mobile.setText(mobileOrEmail);
                    et_mobile.setFocusable(false);
                    et_mobile.setInputType(InputType.TYPE_NULL);
                    break;
            }
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            et_email.setText(user.getEmail());
            et_email.setFocusable(false);
            et_email.setInputType(InputType.TYPE_NULL);
        } else {
            // Likewise, an email login (type 1) fills and locks the email field when the user has
            // no stored email.
            switch (loginType) {
                case 1:
                    et_email.setText(mobileOrEmail);
                    et_email.setFocusable(false);
                    et_email.setInputType(InputType.TYPE_NULL);
                    break;
            }
        }

        // The verified tick appears beside whichever identifier the login used, and the other tick
        // is hidden.
        if (loginType == 0) { // mobile login happened
            ivEmailVerified.setVisibility(View.GONE);
            ivMobileVerified.setVisibility(View.VISIBLE);
        } else {
            ivEmailVerified.setVisibility(View.VISIBLE);
            ivMobileVerified.setVisibility(View.GONE);
        }
    }


    private void onNameFieldClicked(View view) {
        if (!nameLocked) {
            showMessage(R.string.name_has_been_set_by_your_tutor, true);
            nameLocked = true;
        }
    }

    public void initDependencies() {
        // Binding comes first so that the view fields are non-null; attaching the presenter lets
        // its callbacks such as onSignupSuccess reach this activity.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        clientFactory = new FingerprinterProvider(getApplicationContext());
        client = clientFactory.createFingerprinter(3);

    }

    public void setupViews() {
        // May yield null when the list has no entry matching defaultCountryIso; onDoneClicked then
        // treats the country as "IN" and submitSignup sends "91".
        country = findDefaultCountry();
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.shape_circle_camera);
        ImageLoader.loadImage(imageViewUser, user.getImageUrl(), drawable);
        setupTermsText();
        populateFields();
    }

    @Override
    public void onBackPressed() {
        // A flow started by a guest restarts at the splash screen in a fresh task instead of
        // returning to the previous screen.
        if (ViewUtils.isFlagSet(startedByGuest)) {
            Intent intent1 = new Intent(this, KSplashActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.iv_user_image)
    public void onChangeImageClicked() {
        // Camera and storage permissions are both required; when both are already granted the
        // picker opens at once through onPermissionResult, otherwise the request's outcome arrives
        // in the same method.
        if (hasPermission(Manifest.permission.CAMERA)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onPermissionResult(1, true);
        } else {
            askPermissions(1, presenter.buildPermissions(
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    @Override
    public void onPermissionResult(int requestType, boolean allsGood) {
        if (!allsGood) {
            showToast(R.string.camera_storage_permission_alert);
        } else {
            // The picker allows a single photo with camera capture; the chosen photo is read back
            // in onActivityResult under the 233 branch.
            droidninja.filepicker.FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
                    .pickPhoto(this);
        }
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        // Checks stop at the first failure and set an error on that field only, in this order:
        // empty name, empty email, malformed email, empty mobile.
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            et_name.setError(getString(R.string.field_cant_be_empty));
        } else if (TextUtils.isEmpty(et_email.getText().toString())) {
            et_email.setError(getString(R.string.field_cant_be_empty));
        } else if (!presenter.isValidEmail(et_email.getText().toString().trim())) {
            et_email.setError(getString(R.string.enter_valid_email_id));
        } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            et_mobile.setError(getString(R.string.field_cant_be_empty));
        } else {
            // Falls back to "IN" when no country is selected or its code is empty.
            String countryCodeNew = country != null && country.getCourtryCode() != null && !TextUtils.isEmpty(country.getCourtryCode()) ? country.getCourtryCode() : "IN";
            if (countryCodeNew.equalsIgnoreCase(("IN"))) {
                // An Indian number must be exactly 10 characters after trimming; "98765 43210" is
                // 11 characters and is rejected.
                if (et_mobile.getText().toString().trim().length() == 10) {

                    // The OTP detour happens only when the number is not already verified and the
                    // launch flag requires verification; otherwise sign-up starts directly.
                    if (skipMobileVerification) {
                        proceedWithSignup();
                    } else {
                        if (mobileVerificationRequired == AppConstants.YesNoFlag.YES.getValue()) {
                            goToOtpScreenWithMobile(et_mobile.getText().toString().trim());
                        } else {
                            proceedWithSignup();
                        }
                    }
                } else {
                    et_mobile.setError(getString(R.string.enter_valid_10_digit_mobile_np));
                }
            } else {//for foreign number we have to skip otp screen
                // Numbers for other countries get no length check.
                proceedWithSignup();
            }
        }
    }

    public final void proceedWithSignup() { // will check for image and then sign up
        // The photo is uploaded only when imagePath names an existing file; otherwise imagePath,
        // which is null when no photo was picked, goes straight through as the image URL.
        if ((imagePath != null) && new File(imagePath).exists()) {
            File profilePic = new File(imagePath);
            showLoading();
            uploadProfilePic(profilePic);
        } else {
            submitSignup(imagePath);
        }
    }

    public final void uploadProfilePic(File profilePic) {
        // The listener continues sign-up on both success and failure, so a failed upload never
        // blocks registration.
        uploadTask = new FileUploadTask(profilePic,
                presenter.getDataManager());

        uploadTask.setUploadListener(new UploadListener() {
            @Override
            public void onUploaded(Attachment attachment) {
                hideLoading();
                submitSignup(attachment.getUrl());
            }

            @Override
            public void onError(Exception e) {
                // The error UI is posted through handler, which was created on the main thread in
                // onCreate.
                handler.post(() -> {
                    hideLoading();
                    showToast(getString(R.string.error_uploading_profile_pic_signing_up_now));
                });
                // After a failed upload, sign-up proceeds with an empty image URL.
                submitSignup("");
            }

            @Override
            public void onProgress(Long l) {

            }

        });
        uploadTask.execute();
    }


    @OnClick(R.id.iv_back)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo-picker result: an empty selection or a cancelled pick leaves the current photo
        // unchanged.
        if (requestCode == 233) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> fileUris = new ArrayList<>();
                fileUris.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));
                if (fileUris.size() < 1) {
                    return;
                }
                File pic = new File(FileUtils2.getFilePath(this, fileUris.get(0).toString()));
                // Pictures outside 1 KB to 10 MB (isValidImageSize) leave the previous picture in place.
                if (!FileUtils2.isValidImageSize(pic)) {
                    showToast(getString(R.string.selected_pic_should_be_1kb_10mb));
                    return;
                }
                // Only the path is stored here; the upload waits until sign-up proceeds.
                imagePath = pic.getAbsolutePath();
                ImageLoader.setLocalImage(imageViewUser, imagePath);
            }
        } else if (requestCode == 1354) {
            if (resultCode == RESULT_OK) {
                otpToken = data.getStringExtra("param_otp_token");
                sessionId = data.getLongExtra("param_session_id", 0);
                // Sign-up needs both a non-empty token and a non-zero session; otherwise the OTP
                // screen is opened again while verification is still required, so the user repeats
                // it until it succeeds or they cancel.
                if (!TextUtils.isEmpty(otpToken) && sessionId != 0) {
                    proceedWithSignup();
                } else {
                    if (mobileVerificationRequired == AppConstants.YesNoFlag.YES.getValue()) {
                        goToOtpScreenWithMobile(et_mobile.getText().toString().trim());
                    }
                }
            }
        }
    }

    public final void submitSignup(String signedUri) {
        String name = et_name.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String phoneNo = et_mobile.getText().toString().trim();

        // Sent as the country code: "91" by default, otherwise the country's getCountryISO value
        // with plus signs, spaces and commas removed, so "+91" becomes "91" and "+1 264" becomes
        // "1264".
        countryCode = "91";
        if (country != null && !TextUtils.isEmpty(country.getCountryISO())) {
            countryCode = country.getCountryISO().trim()
                    .replace("+", "")
                    .replace(" ", "")
                    .replace(",", "");
        }

        // The fingerprint arrives asynchronously; the form values are captured now, while
        // countryCode, otpToken, sessionId and loginType are read from the activity only when
        // RegisterRunnable runs.
        client.getFingerprint(StabilityLevel.STABLE, new TokenCallback(this,name,phoneNo,email,signedUri));
    }

    @Override
    public void onSignupSuccess() {
        Intent intent;
        // Students go to the student home; other users go to the user check when the presenter
        // asks for it, and to the tutor home otherwise. Clearing the task stops back navigation
        // from returning to sign-up.
        if (presenter.isStudent()) {
            intent = new Intent(SignupActivity.this, StudentHomeActivity.class);
        } else if (presenter.needsUserCheck()) {
            intent = new Intent(SignupActivity.this, CheckUserActivity.class);
        } else {
            intent = new Intent(SignupActivity.this, HomeActivity.class);
        }
        EventLogger.logEvent(this, "new_user_registered", null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void goToOtpScreen() {
        Intent intent = new Intent(this, OtpActivity.class);
        // Passes only the original identifier, with no login type or retry flag.
        intent.putExtra("param_mobile_number_or_email", mobileOrEmail);
        startActivityForResult(intent, 1354);
    }

    public void goToOtpScreenWithMobile(String mobile) {
        Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra("param_mobile_number_or_email", mobile);
        // Marks the OTP screen as a mobile verification and passes on the retry-via-call flag; the
        // result returns under 1354.
        intent.putExtra("PARAM_LOGIN_TYPE", 0);
        intent.putExtra("param_is_retry_via_call_enabled", retryViaCallEnabled);
        startActivityForResult(intent, 1354);
    }

    @Override
    public void onDestroy() {
        // Cancels any running upload, detaches the presenter and drops pending handler posts
        // before the superclass teardown.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (presenter != null) {
            presenter.onDetach();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCountrySelected(co.valmera.app.data.model.signups.CountryResponse countryResponse) {
        // Any selection clears the typed number and the verified tick and re-enables the OTP
        // detour, because the previous number may belong to another country.
        skipMobileVerification = false;
        et_mobile.setText("");
        ivMobileVerified.setVisibility(View.GONE);
        this.country = countryResponse;
        if (!TextUtils.isEmpty(countryResponse.getCountryISO())) {
            // Shows the country's getCountryISO value, such as "+91".
            tv_cc_initial.setText(country.getCountryISO());
        }
    }

    // Inserts a header entry before each country whose initial letter differs from the previous one
    public ArrayList<co.valmera.app.data.model.signups.CountryResponse> groupCountriesWithHeaders(ArrayList<co.valmera.app.data.model.signups.CountryResponse> countryResponse) {
        // The input must be sorted by name to give one header per letter. First letters are
        // compared without regard to case and headers are upper-case: Albania, Algeria, Bahrain
        // becomes A, Albania, Algeria, B, Bahrain. An empty list gives an empty result, and each
        // name must be non-empty or charAt(0) throws.
        ArrayList<co.valmera.app.data.model.signups.CountryResponse> copyOriginalList = new ArrayList<>();

        for (int i = 0; i < countryResponse.size(); i++) {
            co.valmera.app.data.model.signups.CountryResponse selectedCountryResponse = countryResponse.get(i);
            if (i == 0) {
                co.valmera.app.data.model.signups.CountryResponse newCountryHeader = new co.valmera.app.data.model.signups.CountryResponse();
                newCountryHeader.setCountryname(String.valueOf(selectedCountryResponse.getCountryname().charAt(0)).toUpperCase());
                newCountryHeader.setHeader(true);
                copyOriginalList.add(newCountryHeader);
                copyOriginalList.add(selectedCountryResponse);
            } else {
                // check last
                co.valmera.app.data.model.signups.CountryResponse lastCountry = countryResponse.get(i - 1);
                // The comparison is with the previous input country, not the previous output
                // entry, so inserted headers never affect it.
                if (String.valueOf(selectedCountryResponse.getCountryname().charAt(0)).toLowerCase().equals(String.valueOf(lastCountry.getCountryname().charAt(0)).toLowerCase())) {
                    copyOriginalList.add(selectedCountryResponse);
                } else {
                    co.valmera.app.data.model.signups.CountryResponse newCountryHeader = new co.valmera.app.data.model.signups.CountryResponse();
                    newCountryHeader.setCountryname(String.valueOf(selectedCountryResponse.getCountryname().charAt(0)).toUpperCase());
                    newCountryHeader.setHeader(true);
                    copyOriginalList.add(newCountryHeader);
                    copyOriginalList.add(selectedCountryResponse);
                }
            }
        }


        return copyOriginalList;
    }

    public final co.valmera.app.data.model.signups.CountryResponse findDefaultCountry() {
        // With no list, a built-in India entry is stored in country and returned; its ISO field
        // holds the dial code "+91" and its code is "IN".
        if (countries == null || countries.isEmpty()) {
            country = new co.valmera.app.data.model.signups.CountryResponse();
            country.setCountryname("India");
            country.setCountryFlag("\uD83C\uDDEE\uD83C\uDDF3");
            country.setCountryISO("+91");
            country.setCourtryCode("IN");
        } else {
            // Returns the first entry whose code equals defaultCountryIso ignoring case, or null
            // when none matches; setupViews then stores that null in country.
            for (co.valmera.app.data.model.signups.CountryResponse countryExist : countries) {
                if (countryExist.getCourtryCode() != null && countryExist.getCourtryCode().toLowerCase().equals(defaultCountryIso.toLowerCase())) {
                    return countryExist;
                }
            }
            return null;
        }

        return country;
    }

    /**
     * Carries the form values captured by submitSignup together with the activity; when the
     * fingerprinter delivers its result, the token is handed to RegisterRunnable through
     * runOnUiThread so that signUp runs on the main thread, whatever thread the callback arrives
     * on.
     */
    private static class TokenCallback implements Function1<FingerprintResult, Unit> {
        private final SignupActivity activity;
        private final String name;
        private final String mobile;
        private final String email;
        private final String imageUrl;

        public TokenCallback(final SignupActivity activity,final String name,final String mobile,final String email,final String imageUrl) {
            this.activity = activity;
            this.name = name;
            this.mobile = mobile;
            this.email = email;
            this.imageUrl = imageUrl;
        }

        @Override
        public Unit invoke(FingerprintResult token) {
            final String token1 = token.getFingerprint();
            activity.runOnUiThread(new RegisterRunnable(this,token1));
            return null;
        }
    }

    private static class RegisterRunnable implements Runnable {
        private final String token;
        private final TokenCallback tokenCallback;
        public RegisterRunnable(final TokenCallback tokenCallback,final String token) {
            this.tokenCallback = tokenCallback;
            this.token = token;
        }

        @Override
        public void run() {
            // Combines the captured name, mobile, email and image URL with activity state read at
            // run time: login type, user type, country code, OTP token and session id, plus the
            // fingerprint token.
            tokenCallback.activity.presenter.signUp(
                    tokenCallback.activity.loginType,
                    tokenCallback.activity.user.getType(),
                    tokenCallback.name, tokenCallback.activity.countryCode,
                    tokenCallback.mobile, tokenCallback.email, tokenCallback.activity.otpToken, tokenCallback.imageUrl,
                    tokenCallback.activity.sessionId,token
            );
        }
    }

}
