package co.valmera.app.ui.common.utils.listeners;

/**
 * Hears the time picked in a TimePickerFragment.
 */
public interface OnTimeSetListener {

    void onTimeSet(int hour, int minute);
}
