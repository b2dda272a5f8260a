/*
 * Inflates activity_signup_v2 and resolves the signup form once in the constructor. The form has
 * name, email and mobile inputs, each with its own error text, plus a country label and phone and
 * email rows. It also has a parent-login checkbox with an info icon and text, title texts, the
 * continue button and a progress bar. The root is kept as a plain View, so the layout's top
 * element can be any view type without a cast failing. Callers can get an instance only through
 * inflate.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * The views of activity_signup_v2.
 */
public final class ActivitySignupV2Binding {
    private final View root;
    public final TextView tvCountry;
    public final ImageView ivBack;
    public final LinearLayout parentInfoGroup;
    public final LinearLayout llPhone;
    public final LinearLayout llEmail;
    public final TextView tvTitle;
    public final TextView tvSubTitle;
    public final TextView tvLoginInfo;
    public final CheckBox cbParentLogin;
    public final ImageView ivInfo;
    public final TextView tvParentInfo;
    public final Button btnContinue;
    public final EditText etName;
    public final LinearLayout etNameHolder;
    public final EditText etEmail;
    public final EditText etMobile;
    public final TextView tvErrorName;
    public final TextView tvErrorEmail;
    public final TextView tvErrorPhone;
    public final ProgressBar progressBar;

    /**
     * Because root is typed only as View, the lookup first checks root itself and then its
     * descendants when root is a ViewGroup. An id not found leaves that field null.
     */
    private ActivitySignupV2Binding(View root) {
        this.root = root;
        tvCountry = root.findViewById(R.id.tv_country);
        ivBack = root.findViewById(R.id.iv_back);
        parentInfoGroup = root.findViewById(R.id.parent_info_group);
        llPhone = root.findViewById(R.id.ll_phone);
        llEmail = root.findViewById(R.id.ll_email);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubTitle = root.findViewById(R.id.tv_sub_title);
        tvLoginInfo = root.findViewById(R.id.tv_login_info);
        cbParentLogin = root.findViewById(R.id.cb_parent_login);
        ivInfo = root.findViewById(R.id.iv_info);
        tvParentInfo = root.findViewById(R.id.tv_parent_info);
        btnContinue = root.findViewById(R.id.btn_continue);
        etName = root.findViewById(R.id.et_name);
        etNameHolder = root.findViewById(R.id.et_name_holder);
        etEmail = root.findViewById(R.id.et_email);
        etMobile = root.findViewById(R.id.et_mobile);
        tvErrorName = root.findViewById(R.id.tv_error_name);
        tvErrorEmail = root.findViewById(R.id.tv_error_email);
        tvErrorPhone = root.findViewById(R.id.tv_error_phone);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    public static ActivitySignupV2Binding inflate(LayoutInflater inflater) {
        return new ActivitySignupV2Binding(inflater.inflate(R.layout.activity_signup_v2, null, false));
    }

    public View getRoot() {
        return root;
    }
}
