/*
 * Wraps the platform TimePickerDialog, acting as its own time-set callback and passing the pick to
 * one stored listener. The start time and the 12/24-hour mode are read only when the dialog is
 * created, so set them before showing. If they are never set they are 0, 0 and 12-hour, which
 * opens at midnight. The three listener setters replace the same field.
 */
package co.valmera.app.ui.common.utils.pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for a time of day, starting from the one set with setTime.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String TAG = "TimePickerFragment";

    public interface OnTimeSetListener extends co.valmera.app.ui.common.utils.listeners.OnTimeSetListener {
    }

    private int hour;
    private int minute;
    private boolean is24Hour;
    private co.valmera.app.ui.common.utils.listeners.OnTimeSetListener listener;

    public void setTime(int hour, int minute, boolean is24Hour) {
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;
    }

    public void setOnTimeSetListener(co.valmera.app.ui.common.utils.listeners.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setListener(co.valmera.app.ui.common.utils.listeners.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setTimeSetListener(co.valmera.app.ui.common.utils.listeners.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), this, hour, minute, is24Hour);
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            // The platform's hourOfDay runs from 0 to 23 in either display mode, so listeners get
            // a 24-hour value. For example, 3 PM arrives as 15.
            listener.onTimeSet(hourOfDay, minute);
        }
    }

    // Notifications

    public void setInitialTime(int hour, int minute, boolean is24Hour) {
        setTime(hour, minute, is24Hour);
    }
}
