package co.valmera.app.ui.common.utils.listeners;

/**
 * Hears the date picked in a DatePickerFragment (month from 0).
 */
public interface DateSetListener {

    void onDateSet(int year, int month, int day);
}
