package co.valmera.app.ui.common.utils.pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Picks a time of day; the hour (0-23) and minute go to the listener.
 */
public class TimePickerFragment extends DialogFragment {
    public static final String TAG = "TimePickerFragment";

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private int hourOfDay;
    private int minute;
    private boolean is24Hour;
    private OnTimeSetListener listener;

    public void setTime(int hourOfDay, int minute, boolean is24Hour) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24Hour = is24Hour;
    }

    public void setTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), (view, hour, min) -> {
            if (listener != null) {
                listener.onTimeSet(hour, min);
            }
        }, hourOfDay, minute, is24Hour);
    }
}
