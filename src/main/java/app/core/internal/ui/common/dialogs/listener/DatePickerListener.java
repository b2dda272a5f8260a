package app.core.internal.ui.common.dialogs.listener;

import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;

/**
 * The day picked in a DatePickerFragment (month from 0).
 */
public interface DatePickerListener extends DatePickerFragment.OnDateSetListener {
}
