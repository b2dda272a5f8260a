/*
 * Settings screen whose visible rows and switch states come from an injected presenter. onCreate
 * binds views, injects the presenter and attaches itself, then either starts an immediate logout
 * when the launching intent carries PARAM_LOG_OUT, or sets up the guest sign-up or sign-out
 * controls and asks the presenter to load initial data. The refreshSettings callback runs
 * populateSettings, which fills the switches from presenter state, hooks change listeners that
 * forward each toggle back to a presenter update method, and chooses row visibility by platform
 * level and user role. The update*Switch callbacks re-sync single switches, and logout finishes in
 * onLogoutDone, which restarts the app through its router.
 */
package co.valmera.app.ui.common.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ValmeraBuildInfo;
import co.valmera.app.R;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.customgrading.CustomGradingActivity;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity;

import co.valmera.app.data.analytics.events.Analytics;
import app.shared.core.data.config.environment.BuildEnvironment;
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ViewClickHandler;

import java.util.HashMap;

import javax.inject.Inject;

public class SettingsActivity extends BaseActivity implements SettingsView {

    @BindView(R.id.btSignUp)
    public Button btSignUp;

    @BindView(R.id.valmeraLogo)
    public ImageView valmeraLogo;

    @BindView(R.id.divider_contact_us)
    public View divider_contact_us;

    @BindView(R.id.iv_contact_us)
    public ImageView iv_contact_us;

    @BindView(R.id.ll_contact_us)
    public LinearLayout ll_contact_us;

    @BindView(R.id.ll_rate_us)
    public LinearLayout ll_rate_us;

    @BindView(R.id.ll_share)
    public LinearLayout ll_share;

    /**
     * Null until injectDependencies runs, which is why onDestroy checks it before detaching.
     */
    @Inject
    public ViewPresenter<SettingsView> presenter;

    @BindView(R.id.rlLoader)
    public RelativeLayout rlLoader;

    @BindView(R.id.rl_notification_settings)
    public RelativeLayout rl_notification_settings;
    /**
     * Created by setupSignOutDialog inside populateSettings, so it exists only after settings have
     * been populated at least once.
     */
    public ConfirmDialogFragment signOutDialog;

    @BindView(R.id.sw_group_study)
    public SwitchCompat sw_group_study;

    @BindView(R.id.sw_notification_email)
    public SwitchCompat sw_notification_email;

    @BindView(R.id.sw_notification_sms)
    public SwitchCompat sw_notification_sms;

    @BindView(R.id.sw_notification_sound)
    public SwitchCompat sw_notification_sound;

    @BindView(R.id.sw_notification_vibrate)
    public SwitchCompat sw_notification_vibrate;

    @BindView(R.id.sw_pip)
    public SwitchCompat sw_pip;

    @BindView(R.id.sw_store)
    public SwitchCompat sw_store;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_app_version)
    public TextView tv_app_version;

    @BindView(R.id.tv_contact_us)
    public TextView tv_contact_us;

    @BindView(R.id.tv_custom_grading)
    public TextView tv_custom_grading;

    @BindView(R.id.tv_privacy_policy)
    public TextView tv_privacy_policy;

    @BindView(R.id.tv_sign_out)
    public TextView tv_sign_out;

    @BindView(R.id.tv_terms_conditions)
    public TextView tv_terms_conditions;

    /**
     * The order matters: views are bound first, then the component fills presenter, and only then
     * can attachView be called on it. The unbinder is handed to the base activity.
     */
    public final void injectDependencies() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        this.presenter.attachView(this);
    }

    /**
     * Each switch handler forwards the new checked state to the matching presenter update method;
     * the store and group-study handlers also log an on or off event first.
     */
    private void onEmailSwitchChanged(CompoundButton compoundButton, boolean z) {
        this.presenter.updateEmailSetting(z);
    }

    private void onGroupStudySwitchChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            AppConstants.logEvent(this, "Group study on");
        } else {
            AppConstants.logEvent(this, "Group study off");
        }
        this.presenter.updateGroupStudySetting(z);
    }

    private void onPipSwitchChanged(CompoundButton compoundButton, boolean z) {
        this.presenter.updatePipSetting(z);
    }

    /**
     * Guests sign up through a deeplink to the login and registration screen, with parameter
     * level_0 and the guest user type.
     */
    private void onSignUpClicked(View view) {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkNavigator.Companion.openDeeplink(this, deeplinkModel, AppConstants.UserType.GUEST.getValue());
    }

    private void onSmsSwitchChanged(CompoundButton compoundButton, boolean z) {
        this.presenter.updateSmsSetting(z);
    }

    private void onSoundSwitchChanged(CompoundButton compoundButton, boolean z) {
        this.presenter.updateSoundSetting(z);
    }

    private void onStoreSwitchChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            AppConstants.logEvent(this, "Content store on");
        } else {
            AppConstants.logEvent(this, "Content store off");
        }
        this.presenter.updateStoreSetting(z);
    }

    private void onVibrateSwitchChanged(CompoundButton compoundButton, boolean z) {
        this.presenter.updateVibrateSetting(z);
    }

    /**
     * Does nothing when the presenter has no app config or the help-and-support entry has no
     * deeplink; otherwise navigates with the presenter's user type.
     */
    public final void openHelpAndSupport() {
        if (this.presenter.getAppConfig() != null) {
            DeeplinkModel deeplink = this.presenter.getAppConfig().getHelpAndSupport().getDeeplink();
            if (deeplink != null) {
                DeeplinkNavigator.Companion.openDeeplink(this, deeplink, this.presenter.getUserType());
            }
        }
    }

    /**
     * On the first call, every switch's state is set before its listener is attached, so filling
     * in the initial values does not echo back to the presenter as user changes.
     */
    public final void populateSettings() {
        setupToolbar();
        setupTermsText();
        setupSignOutDialog();
        this.sw_notification_sms.setChecked(this.presenter.isSmsNotificationEnabled());
        this.sw_notification_email.setChecked(this.presenter.isEmailNotificationEnabled());
        // Store and group study are stored as flag values: only YES checks the switch, while any
        // other value, including INVALID, leaves it unchecked.
        this.sw_store.setChecked(this.presenter.getStoreStatus() == AppConstants.YesNoFlag.YES.getValue());
        this.sw_group_study.setChecked(this.presenter.getGroupStudyStatus() == AppConstants.YesNoFlag.YES.getValue());
        this.sw_pip.setChecked(this.presenter.isPipEnabled());
        this.tv_custom_grading.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_next_black, 0);
        this.sw_notification_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsActivity.this.onSmsSwitchChanged(compoundButton, z);
            }
        });
        this.sw_notification_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsActivity.this.onEmailSwitchChanged(compoundButton, z);
            }
        });
        this.sw_store.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsActivity.this.onStoreSwitchChanged(compoundButton, z);
            }
        });
        this.sw_group_study.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsActivity.this.onGroupStudySwitchChanged(compoundButton, z);
            }
        });
        this.sw_pip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsActivity.this.onPipSwitchChanged(compoundButton, z);
            }
        });
        this.tv_app_version.setText(String.format(getString(R.string.version_name), "1.4.63.5"));
        // The store switch is shown only when store availability equals YES; any other flag hides
        // it with GONE.
        if (this.presenter.getStoreAvailability() == AppConstants.YesNoFlag.YES.getValue()) {
            this.sw_store.setVisibility(0);
        } else {
            this.sw_store.setVisibility(8);
        }
        // Group study is hidden only for INVALID, so both YES and NO show the switch and let the
        // user toggle it.
        if (this.presenter.getGroupStudyStatus() == AppConstants.YesNoFlag.INVALID.getValue()) {
            this.sw_group_study.setVisibility(8);
        } else {
            this.sw_group_study.setVisibility(0);
        }
        // Custom grading is shown only for a registered tutor whose grading status is NO. A
        // registered tutor with status YES, a guest tutor, or any non-tutor gets the row hidden.
        if (!this.presenter.isTutor() || !this.presenter.isRegisteredUser() || this.presenter.getCustomGradingStatus() != AppConstants.YesNoFlag.NO.getValue()) {
            this.tv_custom_grading.setVisibility(8);
        } else {
            this.tv_custom_grading.setVisibility(0);
        }
        // Picture-in-picture needs both API 26 or later and the device feature; failing either
        // hides the switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
            this.sw_pip.setVisibility(0);
        } else {
            this.sw_pip.setVisibility(8);
        }
        // From Android O on, sound and vibration are managed through the notification channel settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On these versions the sound and vibrate switches are hidden and never get listeners;
            // the notification row opens the system channel settings instead.
            this.rl_notification_settings.setVisibility(0);
            this.sw_notification_sound.setVisibility(8);
            this.sw_notification_vibrate.setVisibility(8);
        } else {
            // Before API 26, the in-app sound and vibrate switches are shown, synced from the
            // presenter and wired to its update methods, and the channel row is hidden.
            this.rl_notification_settings.setVisibility(8);
            this.sw_notification_sound.setVisibility(0);
            this.sw_notification_vibrate.setVisibility(0);
            this.sw_notification_sound.setChecked(this.presenter.isSoundEnabled());
            this.sw_notification_vibrate.setChecked(this.presenter.isVibrateEnabled());
            this.sw_notification_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    SettingsActivity.this.onSoundSwitchChanged(compoundButton, z);
                }
            });
            this.sw_notification_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    SettingsActivity.this.onVibrateSwitchChanged(compoundButton, z);
                }
            });
        }
        // Contact-us appears only for tutors. Registered tutors get a different icon and label,
        // and tapping it opens the user-deletion screen instead of help and support.
        if (this.presenter.isTutor()) {
            this.ll_contact_us.setVisibility(0);
            this.divider_contact_us.setVisibility(0);
            if (this.presenter.isRegisteredUser()) {
                this.iv_contact_us.setImageResource(R.drawable.ic_user);
                this.tv_contact_us.setText(R.string.reg_users);
            }
        } else {
            this.ll_contact_us.setVisibility(8);
            this.divider_contact_us.setVisibility(8);
        }
        // Tapping the version opens the build info screen where the build environment allows it
        this.tv_app_version.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onSingleClick(View view) {
                // Opening build info also requires BuildEnvironment to report enabled for this
                // application; otherwise the tap is ignored.
                if (view == null) {
                    return;
                }
                if (!BuildEnvironment.Companion.isEnabled(SettingsActivity.this.getApplication())) {
                    return;
                }
                SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, ValmeraBuildInfo.class));
            }
        });
    }

    /**
     * The confirmation message is built by concatenation: the sign_out_from text, then the app
     * name, then " ?".
     */
    public final void setupSignOutDialog() {
        this.signOutDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.sign_out), getString(R.string.sign_out_from) + getString(R.string.app_name) + " ?", null);
        this.signOutDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onNegativeClick() {
                SettingsActivity.this.signOutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // The progress dialog is shown and the sign-out event tracked before logout is
                // requested, so the user sees progress while the presenter works toward
                // onLogoutDone.
                SettingsActivity settingsActivity = SettingsActivity.this;
                settingsActivity.showProgressDialog(settingsActivity.getString(R.string.signing_out));
                Analytics.INSTANCE.trackEvent("user_signout", new HashMap<>(), SettingsActivity.this);
                SettingsActivity.this.presenter.logout();
                SettingsActivity.this.signOutDialog.dismiss();
            }
        });
    }

    /**
     * getText keeps the annotation spans of a styled string resource; if the resource yields a
     * different CharSequence type, the cast throws, the catch prints it, and the text view is left
     * unchanged.
     */
    public final void setupTermsText() {
        try {
            SpannedString spannedString = (SpannedString) getText(R.string.settings_tnc);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannedString);
            // Annotations with the key "click" mark the part of the text that opens the terms page
            Annotation[] annotationArr = (Annotation[]) spannedString.getSpans(0, spannedString.length(), Annotation.class);
            if (annotationArr != null && annotationArr.length > 0) {
                for (Annotation annotation : annotationArr) {
                    // Only annotations keyed "click" become links; the span covers exactly the
                    // annotation's start and end within the same text.
                    if (annotation.getKey().equals("click")) {
                        spannableStringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                ErrorLogger.openUrl(SettingsActivity.this, "https://app.example/termsOfUse.html");
                            }

                            @Override
                            public void updateDrawState(TextPaint textPaint) {
                                // Calling super keeps the default link styling, then underlines
                                // the text and recolors it with the accent color.
                                super.updateDrawState(textPaint);
                                textPaint.setUnderlineText(true);
                                textPaint.setColor(SettingsActivity.this.getResources().getColor(R.color.colorAccent));
                            }
                        }, spannedString.getSpanStart(annotation), spannedString.getSpanEnd(annotation), 33);
                    }
                }
            }
            this.tv_terms_conditions.setText(spannableStringBuilder);
            // Without LinkMovementMethod the ClickableSpan would not receive taps; a highlight
            // color of 0 is transparent, so no box flashes behind the pressed link.
            this.tv_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
            this.tv_terms_conditions.setHighlightColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupToolbar() {
        // setSupportActionBar must run first; after it, getSupportActionBar returns the toolbar's
        // action bar, so the following calls are applied to it.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onLogoutDone() {
        ((ValmeraApplication) getApplication()).getAppRouter().restart();
        this.presenter.setLoggedIn(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        injectDependencies();
        // An intent carrying PARAM_LOG_OUT turns this screen into a logout step: only the loader
        // is shown, logout starts, and the return skips the button setup and loadInitialData.
        if (getIntent().hasExtra("PARAM_LOG_OUT")) {
            this.rlLoader.setVisibility(0);
            this.presenter.logout();
            return;
        }
        this.rlLoader.setVisibility(8);
        // Guests see the sign-up button and no sign-out entry; other users see sign-out, which
        // opens the confirmation dialog.
        if (this.presenter.isGuestUser()) {
            this.btSignUp.setVisibility(0);
            this.tv_sign_out.setVisibility(8);
            this.btSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SettingsActivity.this.onSignUpClicked(view);
                }
            });
        } else {
            this.btSignUp.setVisibility(8);
            this.tv_sign_out.setVisibility(0);
        }
        // The remaining settings are filled in later through the SettingsView callbacks rather
        // than here.
        this.presenter.loadInitialData();
    }

    @Override
    public void onDestroy() {
        // Guards the case where the activity is destroyed before injection set the presenter.
        ViewPresenter<SettingsView> viewPresenter = this.presenter;
        if (viewPresenter != null) {
            viewPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled here, and it behaves like the back button; every
        // other item goes to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @OnClick(R.id.ll_rate_us)
    public void onRateUsClicked() {
        // Tutors are logged with logEvent, everyone else with logAnalyticsEvent; the store link is
        // app_link_header followed by this package name.
        if (this.presenter.isTutor()) {
            AppConstants.logEvent(this, "Rate us click");
        } else {
            AppConstants.logAnalyticsEvent(this, "Rate us click");
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.app_link_header) + getPackageName()));
        // resolveActivity returns null when no installed app can handle the intent, and in that
        // case nothing is started, which avoids an ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_share)
    public void onShareClicked() {
        if (this.presenter.isTutor()) {
            AppConstants.logEventOnly("Share from settings click tutor");
            AppConstants.logAnalyticsEvent(this, "Share from settings click tutor");
        } else {
            AppConstants.logAnalyticsEvent(this, "Share from settings click student/parent");
        }
        // The shared text is the app name, the app_colon string and the store link built from
        // app_link_header plus the package name, sent as plain text.
        Intent intent = new Intent("android.intent.action.SEND").putExtra("android.intent.extra.TEXT", getString(R.string.app_name) + getString(R.string.app_colon) + getString(R.string.app_link_header) + getPackageName()).setType("text/plain");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.tv_sign_out)
    public void onSignOutClicked() {
        // If showing the dialog throws for any reason, including signOutDialog not yet created by
        // populateSettings, the catch logs out directly without asking for confirmation.
        try {
            this.signOutDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
        } catch (Exception e) {
            this.presenter.logout();
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_custom_grading)
    public void openCustomGradingSetting() {
        startActivity(new Intent(this, CustomGradingActivity.class));
    }

    @OnClick(R.id.tv_privacy_policy)
    public void openPrivacyPolicy() {
        // The configured privacy policy URL is used when both the config and its URL are present;
        // otherwise a fixed URL is opened.
        if (this.presenter.getAppConfig() != null && this.presenter.getAppConfig().getPrivacyPolicyUrl() != null) {
            ErrorLogger.openUrl(this, this.presenter.getAppConfig().getPrivacyPolicyUrl());
        } else {
            ErrorLogger.openUrl(this, "https://privacy-policy.example");
        }
    }

    @Override
    public void refreshSettings() {
        populateSettings();
    }

    @OnClick(R.id.rl_notification_settings)
    public void notificationClicked() {
        // The positive button opens the system notification settings for this app's default
        // channel. That intent action needs API 26, and this row is visible only on API 26 and
        // later; the negative button does nothing.
        new ConfirmDialog(this, 3, R.drawable.ic_notification_popup, getString(R.string.notification_settings), getString(R.string.you_can_change_sound_and_vibration_settings), getString(R.string.goto_settings_caps), new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClicked(int i) {
                Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", SettingsActivity.this.getPackageName()).putExtra("android.provider.extra.CHANNEL_ID", "co.valmera.kconcept.notifications_default");
                SettingsActivity.this.startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked(int i) {
            }
        }, false, "", true).show();
    }

    @Override
    public void updateEmailSwitch() {
        // setChecked notifies the attached listener only when the state actually changes, so
        // re-syncing to an unchanged value does not call the presenter again.
        this.sw_notification_email.setChecked(this.presenter.isEmailNotificationEnabled());
    }

    @Override
    public void updateGroupStudySwitch() {
        // Uses the same rule as populateSettings: only a YES flag checks the switch.
        this.sw_group_study.setChecked(this.presenter.getGroupStudyStatus() == AppConstants.YesNoFlag.YES.getValue());
    }

    @Override
    public void updateSmsSwitch() {
        this.sw_notification_sms.setChecked(this.presenter.isSmsNotificationEnabled());
    }

    @Override
    public void updateStoreSwitch() {
        // Uses the same rule as populateSettings: only a YES store status checks the switch.
        this.sw_store.setChecked(this.presenter.getStoreStatus() == AppConstants.YesNoFlag.YES.getValue());
    }

    @OnClick(R.id.ll_contact_us)
    public void onContactUsClicked() {
        // Registered tutors are logged and sent to the user-deletion screen; guest tutors and
        // other users fall through to the help-and-support deeplink.
        if (this.presenter.isTutor() && this.presenter.isRegisteredUser()) {
            AppConstants.logEventOnly("Regd. Users Click");
            AppConstants.logAnalyticsEvent(this, "Regd. Users Click");
            startActivity(new Intent(this, DeleteUserActivity.class));
            return;
        }
        openHelpAndSupport();
    }
}
