/*
 * Collects a name and appointment date after a tutor signs up, hands them to the presenter to book
 * an appointment, and offers an exit back to the login landing screen. onCreate requires the
 * mobile-number-or-email intent extra, then binds views, injects and attaches the presenter, and
 * builds the exit confirmation dialog, in that order. The schedule button works in two steps: the
 * first tap reveals the details panel, and later taps validate and submit. Picking a date writes
 * into the shared calendar field, and both the date label and the submitted date are formatted
 * from it.
 */
package co.valmera.app.ui.common.registrationtutor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;

import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.DateFormats;

import java.util.Calendar;

import javax.inject.Inject;

public class AfterTutorSignupActivity extends BaseActivity implements AfterTutorSignupView {

    @BindView(R.id.ll_enter_details)
    public LinearLayout ll_enter_details;

    @BindView(R.id.b_appointment)
    public Button b_appointment;

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @Inject
    public AfterTutorSignupPresenter<AfterTutorSignupView> presenter;

    /**
     * Created lazily on the first date pick and null until then.
     */
    public Calendar calendar;
    public String mobileNumberOrEmail;
    public ConfirmDialogFragment exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_tutor_signup);

        // The extra is required. Without it the screen shows a parsing error and closes, returning
        // before injection, so no presenter or dialog is set up.
        if (getIntent() != null && getIntent().getStringExtra("param_mobile_number_or_email") != null) {
            mobileNumberOrEmail = getIntent().getStringExtra("param_mobile_number_or_email");
        } else {
            showMessage(getString(R.string.error_parsing));
            finish();
            return;
        }

        // Binds views and attaches the presenter, which the click handlers below depend on.
        injectDependencies();
        setupExitDialog();
    }

    @OnClick(R.id.tv_do_later)
    public void onLaterClicked() {
        // Opens the same exit confirmation as showExitDialog.
        exitDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

    @SuppressLint("SetTextI18n")
    @OnClick(R.id.b_appointment)
    public void onScheduleClicked() {
        // The button has two steps. While the details panel is hidden, a tap only reveals it and
        // relabels the button. Once the panel is visible, a tap checks the name, then the date,
        // and then submits.
        if (ll_enter_details.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(et_name.getText())) {
                // If the label still shows the placeholder text, no date has been picked, because
                // updateDateText replaces it after a pick.
                if (!tv_select_date.getText().equals(getString(R.string.select_date))) {
                    presenter.scheduleAppointment(mobileNumberOrEmail, et_name.getText().toString(), getAppointmentDate());
                } else {
                    showMessage(getString(R.string.select_appointment_date));
                }
            } else {
                showMessage(getString(R.string.enter_name));
            }
        } else {
            ll_enter_details.setVisibility(View.VISIBLE);
            b_appointment.setText(R.string.done);
        }
    }

    @OnClick(R.id.tv_select_date)
    public void onSelectDateClicked() {
        DatePickerFragment datePicker = new DatePickerFragment();

        // setSelectedDate passes the month straight into Calendar.MONTH, which counts from 0, so
        // the listener must supply zero-based months (0 for January).
        datePicker.setOnDateSetListener((year, month, dayOfMonth) -> setSelectedDate(year, month, dayOfMonth));
        datePicker.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Only year, month and day are overwritten. The time fields keep the values from when the
     * calendar was first created.
     */
    private void setSelectedDate(int year, int month, int day) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        updateDateText();
    }

    /**
     * Uses the same display format as the label, so the submitted date string matches what the
     * user sees.
     */
    public final String getAppointmentDate() {
        return presenter.formatDate(calendar, DateFormats.DISPLAY_FORMAT);
    }

    public final void updateDateText() {
        tv_select_date.setText(presenter.formatDate(calendar, DateFormats.DISPLAY_FORMAT));
    }

    public final void injectDependencies() {
        // Stores the unbinder with the base activity so the view bindings can be released later.
        setUnbinder(ButterKnife.bind(this));

        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public int getCurrentId() {
        // Integer.parseInt throws NumberFormatException if the stored id string is not a plain
        // integer, and that includes null or empty.
        return Integer.parseInt(CommonUtils.getCurrentIdString(this));
    }

    public final void setupExitDialog() {
        // The negative choice only dismisses. The positive choice opens the login landing screen
        // without calling finish on this activity.
        exitDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.exit), getString(R.string.exit_the_application_now), null);
        exitDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                startActivity(LoginLandingActivity.LoginLandingLauncher.newIntent(AfterTutorSignupActivity.this));
            }

            @Override
            public void onNegativeClick() {
                exitDialog.dismiss();
            }
        });
    }

    @Override
    public void showExitDialog() {
        exitDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

}
