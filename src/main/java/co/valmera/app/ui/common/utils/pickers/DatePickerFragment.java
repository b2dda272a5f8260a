/*
 * Wraps the platform DatePickerDialog. The setters fill fields before showing, and onCreateDialog
 * builds the dialog from them, so later changes do not reach a dialog already shown. The start day
 * is the current moment from Calendar.getInstance until setDate or setInitialDate. The three
 * listener setters write the same field, so the last one called wins.
 */
package co.valmera.app.ui.common.utils.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.DateSetListener;

import java.util.Calendar;

/**
 * Picks a day between an optional earliest and latest one; the day picked goes to the listener
 * (month from 0).
 */
public class DatePickerFragment extends DialogFragment {
    public static final String TAG = "DatePickerFragment";

    @javax.inject.Inject
    public DatePickerFragment() {
    }

    public interface OnDateSetListener extends DateSetListener {
    }

    private final Calendar date = Calendar.getInstance();
    private String title;
    private Long minDate;
    private Long maxDate;
    private DateSetListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(int year, int month, int dayOfMonth) {
        // Calendar.set takes the month from 0, like the dialog's callback. For example, month 0
        // with day 15 starts on the 15th of January.
        date.set(year, month, dayOfMonth);
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnDateSetListener(DateSetListener listener) {
        this.listener = listener;
    }

    public void setListener(DateSetListener listener) {
        this.listener = listener;
    }

    public void setDateSetListener(DateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            // With no listener, the picked day is dropped.
            if (listener != null) {
                listener.onDateSet(year, month, dayOfMonth);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Limits are epoch milliseconds and apply only when set. A null field leaves the picker's
        // own range.
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    // Notifications

    public void setInitialDate(int year, int month, int dayOfMonth) {
        setDate(year, month, dayOfMonth);
    }
}
