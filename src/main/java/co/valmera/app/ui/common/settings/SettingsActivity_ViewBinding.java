/*
 * Binds the settings screen's views to fields of a SettingsActivity and sends taps on seven of
 * them to the activity's handler methods. The constructor looks up each view by id inside the
 * given source view and assigns it to the matching activity field. For each clickable view, it
 * also keeps the view in a field of this class and attaches a debouncing listener that calls the
 * handler. unbind may run only once after construction. It nulls the activity's fields, then
 * detaches each stored listener, so the views no longer point back at the activity.
 */
package co.valmera.app.ui.common.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.kconcept.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  public SettingsActivity target;

  /**
   * Kept only so unbind can remove the listener set in the constructor. The other six View fields
   * below serve the same purpose for their own views.
   */
  public View notificationSettingsView;

  public View contactUsView;

  public View shareView;

  public View rateUsView;

  public View signOutView;

  public View customGradingView;

  public View privacyPolicyView;

  /**
   * Every lookup is required: a missing id or a view of the wrong type makes the Butter Knife
   * utility throw, with the quoted description in its message. The activity's layout must
   * therefore contain all these ids before this constructor runs.
   */
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // Reused for each clickable view. It holds the raw view just long enough to cast it into the
    // activity field, store it in this class, and attach the listener.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description names both the field and the method because this one lookup serves both
    // bindings.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.rl_notification_settings, "field 'rl_notification_settings' and method 'notificationClicked'");
    target.rl_notification_settings = Utils.castView(view, co.valmera.app.R.id.rl_notification_settings, "field 'rl_notification_settings'", RelativeLayout.class);
    notificationSettingsView = view;
    // The debouncing base class drops a click that arrives while an earlier click is still pending
    // within the same frame, so a quick double tap calls notificationClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.notificationClicked();
      }
    });
    // These switches are only bound here and get no listener. Any reaction to toggling them has to
    // be set up by the activity itself.
    target.sw_notification_sound = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_notification_sound, "field 'sw_notification_sound'", SwitchCompat.class);
    target.sw_notification_vibrate = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_notification_vibrate, "field 'sw_notification_vibrate'", SwitchCompat.class);
    target.sw_notification_sms = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_notification_sms, "field 'sw_notification_sms'", SwitchCompat.class);
    target.sw_notification_email = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_notification_email, "field 'sw_notification_email'", SwitchCompat.class);
    target.sw_store = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_store, "field 'sw_store'", SwitchCompat.class);
    target.sw_group_study = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_group_study, "field 'sw_group_study'", SwitchCompat.class);
    target.sw_pip = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.sw_pip, "field 'sw_pip'", SwitchCompat.class);
    target.rlLoader = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rlLoader, "field 'rlLoader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_contact_us, "field 'll_contact_us' and method 'onContactUsClicked'");
    target.ll_contact_us = Utils.castView(view, co.valmera.app.R.id.ll_contact_us, "field 'll_contact_us'", LinearLayout.class);
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactUsClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_share, "field 'll_share' and method 'onShareClicked'");
    target.ll_share = Utils.castView(view, co.valmera.app.R.id.ll_share, "field 'll_share'", LinearLayout.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_rate_us, "field 'll_rate_us' and method 'onRateUsClicked'");
    target.ll_rate_us = Utils.castView(view, co.valmera.app.R.id.ll_rate_us, "field 'll_rate_us'", LinearLayout.class);
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUsClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_sign_out, "field 'tv_sign_out' and method 'onSignOutClicked'");
    target.tv_sign_out = Utils.castView(view, co.valmera.app.R.id.tv_sign_out, "field 'tv_sign_out'", TextView.class);
    signOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignOutClicked();
      }
    });
    // Bound as a plain field with no click handler. tv_terms_conditions below is handled the same
    // way, unlike tv_privacy_policy, which gets a listener.
    target.tv_app_version = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_app_version, "field 'tv_app_version'", TextView.class);
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_custom_grading, "field 'tv_custom_grading' and method 'openCustomGradingSetting'");
    target.tv_custom_grading = Utils.castView(view, co.valmera.app.R.id.tv_custom_grading, "field 'tv_custom_grading'", TextView.class);
    customGradingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openCustomGradingSetting();
      }
    });
    target.tv_terms_conditions = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_terms_conditions, "field 'tv_terms_conditions'", TextView.class);
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_privacy_policy, "field 'tv_privacy_policy' and method 'openPrivacyPolicy'");
    target.tv_privacy_policy = Utils.castView(view, co.valmera.app.R.id.tv_privacy_policy, "field 'tv_privacy_policy'", TextView.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPrivacyPolicy();
      }
    });
    target.iv_contact_us = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.iv_contact_us, "field 'iv_contact_us'", ImageView.class);
    target.tv_contact_us = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_contact_us, "field 'tv_contact_us'", TextView.class);
    // Looked up as a plain View with no cast, so any view type is accepted for this id.
    target.divider_contact_us = Utils.findRequiredView(source, co.valmera.app.R.id.divider_contact_us, "field 'divider_contact_us'");
    target.btSignUp = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.bt_sign_up, "field 'btSignUp'", Button.class);
    target.valmeraLogo = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.iv_valmera_brand_logo, "field 'valmeraLogo'", ImageView.class);
  }

  /**
   * Reverses both kinds of binding made by the constructor: the activity's view fields and the
   * click listeners.
   */
  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // Copying target into a local before clearing it lets a repeated call fail fast with this
    // exception instead of nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each field the constructor assigned. A field added to the constructor needs a
    // matching line here, or the activity keeps that view reference after unbinding.
    target.toolbar = null;
    target.rl_notification_settings = null;
    target.sw_notification_sound = null;
    target.sw_notification_vibrate = null;
    target.sw_notification_sms = null;
    target.sw_notification_email = null;
    target.sw_store = null;
    target.sw_group_study = null;
    target.sw_pip = null;
    target.rlLoader = null;
    target.ll_contact_us = null;
    target.ll_share = null;
    target.ll_rate_us = null;
    target.tv_sign_out = null;
    target.tv_app_version = null;
    target.tv_custom_grading = null;
    target.tv_terms_conditions = null;
    target.tv_privacy_policy = null;
    target.iv_contact_us = null;
    target.tv_contact_us = null;
    target.divider_contact_us = null;
    target.btSignUp = null;
    target.valmeraLogo = null;

    // Detaching the listener drops the anonymous class, which captured the activity as its final
    // target, so this view no longer holds the activity. The stored reference in this class is
    // then cleared as well.
    notificationSettingsView.setOnClickListener(null);
    notificationSettingsView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    signOutView.setOnClickListener(null);
    signOutView = null;
    customGradingView.setOnClickListener(null);
    customGradingView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
  }
}
