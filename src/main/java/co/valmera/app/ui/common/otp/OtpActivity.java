/*
 * Asks the server to send a one-time code as soon as the screen opens. It then returns the code
 * the user types, with the server's session id, to the activity that started it. The request runs
 * on the IO scheduler and stores its session id in a field that verify reads. The disposables
 * container ties the request to the activity's lifetime.
 */
package co.valmera.app.ui.common.otp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends an OTP to the mobile number or email in param_mobile_number_or_email (PARAM_LOGIN_TYPE 0
 * a mobile, 1 an email) and hands back the OTP typed with its session (param_otp_token,
 * param_session_id) for the caller's request to be verified with.
 */
public class OtpActivity extends BaseActivity {

    @Inject
    public DataManager dataManager;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SchedulerProvider schedulers = new SchedulerProvider();
    /**
     * Stays 0 until generateOtp succeeds, so verify treats 0 as no session: a tap before the
     * response arrives, or after a failed send, only shows the invalid-OTP message.
     */
    private long sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        getActivityComponent().inject(this);
        String contact = getIntent().getStringExtra("param_mobile_number_or_email");
        // Falls back to 0 when the caller passes no type.
        int otpType = getIntent().getIntExtra("PARAM_LOGIN_TYPE", 0);
        ((TextView) findViewById(R.id.tv_otp_sent_to)).setText(getString(R.string.enter_otp_sent_to, contact));
        EditText otp = findViewById(R.id.et_otp);
        findViewById(R.id.b_verify).setOnClickListener(v -> verify(otp.getText().toString().trim()));
        // The organisation id string is parsed to an int for the request. A failed request goes to
        // showError with the throwable's message and leaves sessionId at 0.
        disposables.add(dataManager.generateOtp(contact, Integer.parseInt(AppUrls.Instance.getOrgId()), otpType, false, "SIGNUP", 0)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> sessionId = response.getSessionId(), throwable -> showError(throwable.getMessage())));
    }

    private void verify(String otp) {
        // Only a code of exactly 4 characters after trimming passes: " 1234 " becomes "1234" and
        // is accepted, while "123" is rejected.
        if (otp.length() != 4 || sessionId == 0) {
            showMessage(R.string.please_enter_valid_otp);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("param_otp_token", otp).putExtra("param_session_id", sessionId));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a pending request, so its callback cannot write sessionId or show an
        // error after the activity is gone.
        disposables.dispose();
        super.onDestroy();
    }
}
