/*
 * Sets when a test is held and a few delivery options, then hands each value to the host activity
 * through TestTimingsListener. An offline test picks a day and a time of day. An online test picks
 * a start and an end, each through a date dialog followed by a time dialog, plus an attempt count
 * and a show-results flag. Each pick updates a Calendar field, reports it to the host and
 * refreshes the labels through show(). onDone checks the fields the test's kind needs, reports the
 * rest and ends with onTimingsDone.
 */
package co.valmera.app.ui.tutor.createtest.testtimings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * When a test is held: an offline test's date and time; an online test's start and end (its
 * deadline), how many attempts it allows and whether results show; and the SMS to parents.
 */
public class TestTimingsFragment extends Fragment {
    public static final String TAG = "TestTimingsFragment";
    /**
     * Locale.US keeps month names and the AM/PM marker in English whatever the device language.
     * TIME is a 12-hour clock, so 14:05 shows as 02:05 PM.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * The test giving screen answers the set... names, the test updating screen the on... ones.
     */
    public interface TestTimingsListener {
        void onTimingsDone();

        default void setStartDate(Calendar dateCalendar) {
        }

        default void setStartTimeOfDay(Calendar timeCalendar) {
        }

        default void setStartTime(Calendar startTimeCalendar) {
        }

        default void setEndTime(Calendar endTimeCalendar) {
        }

        default void setResultTime(Calendar resultTimeCalendar) {
        }

        default void setSendSms(boolean isSms) {
        }

        default void setResultSms(boolean isResultSms) {
        }

        default void setResultCheck(int resultCheck) {
        }

        default void setResultAttempts(long attemptCount) {
        }

        default void setBatches(ArrayList<BatchBaseModel> batches) {
        }

        default void onDateSelected(Calendar calendar) {
        }

        default void onTimeSelected(Calendar calendar) {
        }

        default void onStartTimeSelected(Calendar calendar) {
        }

        default void onEndTimeSelected(Calendar calendar) {
        }

        default void onResultTimeSelected(Calendar calendar) {
        }

        default void onSendSmsChanged(boolean sendSms) {
        }

        default void onResultCheckChanged(int resultCheck) {
        }

        default void onResultSmsChanged(boolean sendResult) {
        }

        default void onNumberOfAttemptsChanged(long numberOfAttempts) {
        }
    }

    private TestBaseModel test;
    /**
     * The offline test's day and time of day, then the online test's start and end. Each is null
     * until picked, and show() prints a prompt in its place.
     */
    private Calendar date;
    private Calendar time;
    private Calendar start;
    private Calendar end;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvStart;
    private TextView tvEnd;
    private EditText attempts;
    private CheckBox showResult;
    private CheckBox sendSms;

    /**
     * Only the test and the four timing calendars are kept. The calendars are held as given; since
     * the pickers edit clones, a pick replaces a field rather than changing the given Calendar.
     */
    public static TestTimingsFragment newInstance(BatchBaseModel batch, TestBaseModel test, Calendar dateCalendar,
                                                  Calendar timeCalendar, Calendar startCalendar, Calendar endCalendar,
                                                  Calendar resultCalendar, boolean isUpdate) {
        TestTimingsFragment fragment = new TestTimingsFragment();
        fragment.test = test;
        fragment.date = dateCalendar;
        fragment.time = timeCalendar;
        fragment.start = startCalendar;
        fragment.end = endCalendar;
        return fragment;
    }

    /**
     * A null test counts as offline, so the offline date and time fields are the ones shown.
     */
    private boolean isOnline() {
        return test != null && test.getTestType() == AppConstants.TestType.Online.getValue();
    }

    /**
     * Every report below calls both the set... and the on... form. Whichever kind of host is
     * attached gets the value, and the other call falls to an empty default.
     */
    private TestTimingsListener listener() {
        return (TestTimingsListener) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_timings, container, false);
        tvDate = view.findViewById(R.id.tv_test_date);
        tvTime = view.findViewById(R.id.tv_test_time);
        tvStart = view.findViewById(R.id.tv_start_time);
        tvEnd = view.findViewById(R.id.tv_end_time);
        attempts = view.findViewById(R.id.et_attempts);
        showResult = view.findViewById(R.id.cb_show_result);
        sendSms = view.findViewById(R.id.cb_send_sms);
        if (test != null) {
            // The test's own settings show, so an edited test keeps them unless they are changed.
            if (test.getNumberOfAttempts() > 0) attempts.setText(String.valueOf(test.getNumberOfAttempts()));
            showResult.setChecked(test.getResultCheck() == AppConstants.YesNoFlag.YES.getValue());
            sendSms.setChecked(test.getSendSMS());
        }
        // Only one group of timing fields is visible: an online test shows start and end, any
        // other type shows date and time.
        view.findViewById(R.id.ll_offline_timings).setVisibility(isOnline() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_online_timings).setVisibility(isOnline() ? View.VISIBLE : View.GONE);
        tvDate.setOnClickListener(v -> pickDate(date, picked -> {
            date = picked;
            listener().setStartDate(picked);
            listener().onDateSelected(picked);
            show();
        }));
        tvTime.setOnClickListener(v -> pickTime(time, picked -> {
            time = picked;
            listener().setStartTimeOfDay(picked);
            listener().onTimeSelected(picked);
            show();
        }));
        // Start and end take two dialogs in a row, and the calendar from the date dialog seeds the
        // time dialog, so the time lands on the picked day. Example: pick a day, then 9:30 AM, and
        // start becomes that day at 09:30:00.000.
        tvStart.setOnClickListener(v -> pickDate(start, day -> pickTime(day, picked -> {
            start = picked;
            listener().setStartTime(picked);
            listener().onStartTimeSelected(picked);
            show();
        })));
        tvEnd.setOnClickListener(v -> pickDate(end, day -> pickTime(day, picked -> {
            end = picked;
            listener().setEndTime(picked);
            listener().onEndTimeSelected(picked);
            show();
        })));
        view.findViewById(R.id.btn_done).setOnClickListener(v -> onDone());
        show();
        return view;
    }

    private interface Picked {
        void on(Calendar calendar);
    }

    private void pickDate(Calendar initial, Picked picked) {
        // A clone is edited so the caller's Calendar is not changed. With nothing picked yet, the
        // dialog opens on the current day.
        Calendar calendar = initial != null ? (Calendar) initial.clone() : Calendar.getInstance();
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            // DatePickerDialog reports months from 0 like Calendar.MONTH, so the value is set
            // unchanged.
            calendar.set(year, month, day);
            picked.on(calendar);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(Calendar initial, Picked picked) {
        Calendar calendar = initial != null ? (Calendar) initial.clone() : Calendar.getInstance();
        new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            // Seconds and milliseconds are zeroed so a time started from now carries none, and the
            // end-after-start check compares whole minutes.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            picked.on(calendar);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Runs once on creation and after each pick, redrawing all four labels from the fields.
     */
    private void show() {
        tvDate.setText(date == null ? getString(R.string.pick_date) : DATE.format(date.getTime()));
        tvTime.setText(time == null ? getString(R.string.pick_time) : TIME.format(time.getTime()));
        tvStart.setText(start == null ? getString(R.string.pick_start) : DATE.format(start.getTime()) + ", " + TIME.format(start.getTime()));
        tvEnd.setText(end == null ? getString(R.string.pick_end) : DATE.format(end.getTime()) + ", " + TIME.format(end.getTime()));
    }

    /**
     * An offline test needs its date; an online test its start and an end after it.
     */
    private void onDone() {
        TestTimingsListener listener = listener();
        // An online test needs both ends, and the end must be strictly later; an end equal to the
        // start is refused.
        if (isOnline()) {
            if (start == null || end == null) {
                Toast.makeText(getContext(), R.string.pick_start_and_end, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!end.after(start)) {
                Toast.makeText(getContext(), R.string.end_must_be_after_start, Toast.LENGTH_SHORT).show();
                return;
            }
            String count = attempts.getText().toString().trim();
            // An empty field means one attempt: an empty field gives 1 and "3" gives 3.
            long attemptCount = TextUtils.isEmpty(count) ? 1 : Long.parseLong(count);
            listener.setResultAttempts(attemptCount);
            listener.onNumberOfAttemptsChanged(attemptCount);
            // The checkbox maps to the YES or NO flag value, reported through both listener forms.
            int resultCheck = (showResult.isChecked() ? AppConstants.YesNoFlag.YES : AppConstants.YesNoFlag.NO).getValue();
            listener.setResultCheck(resultCheck);
            listener.onResultCheckChanged(resultCheck);
        } else if (date == null) {
            Toast.makeText(getContext(), R.string.pick_test_date, Toast.LENGTH_SHORT).show();
            return;
        }
        // The SMS choice is reported for both kinds of test. onTimingsDone comes last, after every
        // other value has been reported.
        listener.setSendSms(sendSms.isChecked());
        listener.onSendSmsChanged(sendSms.isChecked());
        listener.onTimingsDone();
    }
}
