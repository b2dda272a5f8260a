/*
 * Inflates fragment_otp under an optional parent and exposes the OTP input and the ProgressButton
 * that verifies it. It also exposes the retry-limit row, the timer, the error text, the
 * retry-via-call link with its separator, the resend link, and the message, title and help texts.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ui.common.views.ProgressButton;

/**
 * The views of fragment_otp.
 */
public final class FragmentOtpBinding {
    private final LinearLayout root;
    public final EditText etOtp;
    public final ProgressButton llVerifyOtp;
    public final LinearLayout llRetryLimit;
    public final TextView tvTimer;
    public final TextView tvErrorInfo;
    public final TextView tvRetryViaCall;
    public final View viewCallSeparator;
    public final TextView tvResendOtp;
    public final TextView tvOtpMessage;
    public final TextView tvTitle;
    public final TextView tvHelp;

    private FragmentOtpBinding(LinearLayout root) {
        this.root = root;
        etOtp = root.findViewById(R.id.et_otp);
        llVerifyOtp = root.findViewById(R.id.ll_verify_otp);
        llRetryLimit = root.findViewById(R.id.ll_retry_limit);
        tvTimer = root.findViewById(R.id.tv_timer);
        tvErrorInfo = root.findViewById(R.id.tv_error_info);
        tvRetryViaCall = root.findViewById(R.id.tv_retry_via_call);
        viewCallSeparator = root.findViewById(R.id.view_call_separator);
        tvResendOtp = root.findViewById(R.id.tv_resend_otp);
        tvOtpMessage = root.findViewById(R.id.tv_otp_message);
        tvTitle = root.findViewById(R.id.tv_title);
        tvHelp = root.findViewById(R.id.tv_help);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FragmentOtpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater.inflate returns the parent rather than the new
        // view. With false, the parent only supplies layout params for the new root.
        View view = inflater.inflate(R.layout.fragment_otp, parent, attachToParent);
        // When attached, the new view is the parent's last child. For example, a parent with 2
        // children before inflation has 3 after, so index 3 - 1 = 2 is picked. When not attached,
        // the returned view is the root.
        return new FragmentOtpBinding((LinearLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view));
    }
}
