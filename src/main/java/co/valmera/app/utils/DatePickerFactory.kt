/*
 * Builds a Material date picker bounded by start and end in milliseconds, opened at and
 * preselecting selection; createDatePicker is the same call under another name.
 */
package co.valmera.app.utils

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.MaterialDatePicker

/**
 * A date picker limited to the days from start to end (milliseconds), opened at selection.
 */
class DatePickerFactory {

    companion object {
        fun create(start: Long, end: Long, selection: Long): MaterialDatePicker<Long> {
            // CompositeDateValidator.allOf enables a day only when both pass: not before start and
            // not after end.
            val validators = listOf(DateValidatorPointForward.from(start), DateValidatorPointBackward.before(end))
            // setStart and setEnd bound the months the calendar pages through, while the validator
            // greys out days within those months.
            val constraints = CalendarConstraints.Builder()
                .setStart(start)
                .setEnd(end)
                .setOpenAt(selection)
                .setValidator(CompositeDateValidator.allOf(validators))
                .build()
            return MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(constraints)
                .setSelection(selection)
                .build()
        }

        fun createDatePicker(start: Long, end: Long, selection: Long): MaterialDatePicker<Long> = create(start, end, selection)
    }
}
