/*
 * Binds the sign-up layout to SignupActivity: the constructor looks up each required view by id,
 * stores it in the activity's public fields, and attaches debounced click listeners that forward
 * to onChangeImageClicked, onDoneClicked, onBackClick and onCountryClick. The four clickable views
 * are kept in fields so that unbind can detach their listeners; unbind clears every field and can
 * succeed only once.
 */
package co.valmera.app.ui.common.signup;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class SignupActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also serves as the guard against a second unbind.
   */
  public SignupActivity target;

  public View viewUserImage;

  public View viewDone;

  public View viewBack;

  public View viewCountry;

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the view is missing or has another type,
    // so the layout must contain every one of these ids.
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_email = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'et_email'", EditText.class);
    target.et_mobile = Utils.findRequiredViewAsType(source, co.valmera.kconcept.R.id.et_mobile, "field 'et_mobile'", EditText.class);
    // The user image is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, co.valmera.kconcept.R.id.iv_user_image, "field 'imageViewUser' and method 'onChangeImageClicked'");
    target.imageViewUser = Utils.castView(view, co.valmera.kconcept.R.id.iv_user_image, "field 'imageViewUser'", CircularImageView.class);
    viewUserImage = view;
    // The debouncing listener ignores rapid repeat taps, which keeps a double tap from triggering
    // the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeImageClicked();
      }
    });
    target.fbLogin = Utils.findRequiredViewAsType(source, R.id.b_fb_login, "field 'fbLogin'", RelativeLayout.class);
    target.rl_seperator = Utils.findRequiredViewAsType(source, R.id.rl_seperator, "field 'rl_seperator'", RelativeLayout.class);
    target.tv_fb_connect = Utils.findRequiredViewAsType(source, R.id.tv_fb_connect, "field 'tv_fb_connect'", TextView.class);
    target.tv_terms_conditions = Utils.findRequiredViewAsType(source, R.id.tv_terms_conditions, "field 'tv_terms_conditions'", TextView.class);
    target.tv_cc_initial = Utils.findRequiredViewAsType(source, R.id.tv_cc_initial, "field 'tv_cc_initial'", TextView.class);
    target.ivMobileVerified = Utils.findRequiredViewAsType(source, R.id.iv_mobile_verified, "field 'ivMobileVerified'", ImageView.class);
    target.ivEmailVerified = Utils.findRequiredViewAsType(source, R.id.iv_email_verified, "field 'ivEmailVerified'", ImageView.class);
    // The done button is only a click target; the activity keeps no field for it.
    view = Utils.findRequiredView(source, co.valmera.kconcept.R.id.b_done, "method 'onDoneClicked'");
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.kconcept.R.id.iv_back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ccountry, "method 'onCountryClick'");
    viewCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick();
      }
    });
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_email = null;
    target.et_mobile = null;
    target.imageViewUser = null;
    target.fbLogin = null;
    target.rl_seperator = null;
    target.tv_fb_connect = null;
    target.tv_terms_conditions = null;
    target.tv_cc_initial = null;
    target.ivMobileVerified = null;
    target.ivEmailVerified = null;

    // Removing the listeners stops the views from keeping the activity reachable after unbind.
    viewUserImage.setOnClickListener(null);
    viewUserImage = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCountry.setOnClickListener(null);
    viewCountry = null;
  }
}
