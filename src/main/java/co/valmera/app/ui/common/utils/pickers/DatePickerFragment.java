package co.valmera.app.ui.common.utils.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.DateSetListener;

/**
 * Asks for a date, starting from the one set with setDate, within the bounds given.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "DatePickerFragment";

    private int year;
    private int month;
    private int day;
    private Long minDate;
    private Long maxDate;
    private DateSetListener listener;

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setListener(DateSetListener listener) {
        this.listener = listener;
    }

    public void setOnDateSetListener(DateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this, year, month, day);
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateSet(year, month, dayOfMonth);
        }
    }
}
