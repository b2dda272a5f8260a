/*
 * Collects an event's name, target batches, date and time, and an SMS flag, then asks the injected
 * presenter to create a new event or update an existing one. In update mode the intent extras
 * prefill the form and lock the batch field. Choosing a time runs a date picker and then a time
 * picker, with the date held in pickedDate until an accepted time is copied into calendar.
 * Choosing batches first asks the presenter for them and then round-trips the list through a
 * multi-item selector screen. Presenter callbacks report success, close the screen and return
 * RESULT_OK.
 */
package co.valmera.app.ui.tutor.home.timetable.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.internal.ui.common.dialogs.listener.DatePickerListener;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment;
import app.core.internal.ui.tutor.home.timetable.create.CreateEventView;
import app.core.internal.ui.tutor.home.timetable.create.EventPresenter;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateTimeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

public class CreateEventActivity extends BaseActivity implements CreateEventView {

    @BindView(R.id.tv_select_time)
    public TextView tv_select_time;

    @BindView(R.id.et_event_name)
    public EditText et_event_name;

    @BindView(R.id.tv_select_batch)
    public TextView tv_select_batch;

    @BindView(R.id.cb_send_sms_event)
    public CheckBox cb_send_sms_event;

    @Inject
    public EventPresenter<CreateEventView> presenter;

    /**
     * Holds the chosen date and time. It starts at the current moment, and the pickers overwrite
     * its date and time together once a time is accepted.
     */
    public Calendar calendar;
    /**
     * Date chosen in the date picker, held until a time is accepted.
     */
    private Calendar pickedDate;
    /**
     * Null until the presenter supplies batches; after that it holds the list passed to and
     * returned from the selector screen.
     */
    public ArrayList<BatchBaseModel> selectedBatches;

    /**
     * Only set in update mode; it is the ID later passed to presenter.updateEvent.
     */
    public int eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        // Binding and injection must come before initViews, which writes to the bound views and
        // needs the toolbar views in place.
        injectDependencies();
        initViews();
    }

    public final void injectDependencies() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.create_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    public final void initViews() {
        setupToolbar();
        calendar = Calendar.getInstance();
        // Update mode is chosen by this flag alone, so the toast branch below still leaves the
        // screen in update mode.
        if (getIntent().getBooleanExtra("PARAM_IS_UPDATING", false)) {
            if (getIntent().hasExtra("PARAM_BATCH_NAME")
                    && getIntent().hasExtra("PARAM_EVENT_NAME")
                    && getIntent().hasExtra("PARAM_EVENT_DATE")
                    && getIntent().hasExtra("PARAM_EVENT_TIME")
                    && getIntent().hasExtra("PARAM_EVENT_ID")) {
                tv_select_batch.setText(getIntent().getStringExtra("PARAM_BATCH_NAME"));
                // This runs after ButterKnife has set the click listener, which is what turns
                // clickability on, so the batch is locked in update mode and the batch check in
                // onDoneClicked passes because the label is no longer the placeholder.
                tv_select_batch.setClickable(false);
                tv_select_batch.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
                et_event_name.setText(getIntent().getStringExtra("PARAM_EVENT_NAME"));
                eventId = getIntent().getIntExtra("PARAM_EVENT_ID", 0);
                SimpleDateFormat stringFormat = new SimpleDateFormat(DateTimeUtils.INSTANCE.getFullDateTimePattern(), Locale.getDefault());
                try {
                    // The stored date and time are joined by the string resource and parsed as one
                    // value. If parsing fails, calendar stays at the current moment and the time
                    // label keeps its placeholder, so Done will ask for a time.
                    calendar.setTime(stringFormat.parse(String.format(getString(R.string.comma_separated_full_date_time),
                            getIntent().getStringExtra("PARAM_EVENT_DATE"),
                            getIntent().getStringExtra("PARAM_EVENT_TIME")
                    )));
                    tv_select_time.setText(DateTimeUtils.INSTANCE.formatDateTime(calendar.getTime().getTime()));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            } else {
                showToast(getString(R.string.error_editing));
            }
        }
    }

    @OnClick(R.id.tv_select_time)
    public void onSelectTimeClicked() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // The picker opens on calendar's current date, and the minimum date stops days before
        // today from being picked.
        datePickerFragment.setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerFragment.setDateSetListener(new DatePickerListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // The clone keeps calendar's hour and minute, so only the day changes until a time
                // is accepted.
                pickedDate = (Calendar) calendar.clone();
                pickedDate.set(Calendar.YEAR, year);
                pickedDate.set(Calendar.MONTH, month);
                pickedDate.set(Calendar.DAY_OF_MONTH, day);
                // The date is held in pickedDate while the time picker is open, so the past-time
                // check compares against the newly chosen day.
                openTimePicker();
            }

        });
        datePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);

    }


    public final void openTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // A retry after a rejected time reopens at calendar's hour and minute, not at the rejected
        // ones.
        timePickerFragment.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerFragment.setTimeSetListener(this::onTimeSet);
        timePickerFragment.show(getSupportFragmentManager(), TimePickerFragment.TAG);
    }

    private void onTimeSet(int hourOfDay, int minute) {
        // A time that has already passed is rejected and the picker is shown again
        Calendar target = pickedDate != null ? pickedDate : calendar;
        if (presenter.isTimeInPast(target, hourOfDay, minute)) {
            showToast(getString(R.string.event_time_after_current_time));
            openTimePicker();
        } else {
            // Date, hour and minute are written only after the check passes, so a rejected time
            // leaves the earlier values in calendar.
            calendar.setTimeInMillis(target.getTimeInMillis());
            // Clears the pending date once it has been copied into calendar.
            pickedDate = null;
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            tv_select_time.setText(DateTimeUtils.INSTANCE.formatDateTime(calendar.getTime().getTime()));
        }
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        // The checks run in a fixed order: name, then batch, then time. Only the first failure is
        // shown.
        if (!TextUtils.isEmpty(et_event_name.getText())) {
            // The batch counts as chosen if the label differs from the placeholder or a list has
            // been fetched, which covers both update mode and create mode.
            if (!String.valueOf(tv_select_batch.getText()).equals(getString(R.string.select_batch)) || selectedBatches != null) {
                if (!String.valueOf(tv_select_time.getText()).equals(getString(R.string.select_time))) {
                    String eventName = String.valueOf(et_event_name.getText());
                    // Seconds are not reset anywhere, so picking 14:30 gives "HH:mm:ss" output of
                    // 14:30 plus whatever seconds calendar already held.
                    String time = DateTimeUtils.INSTANCE.format(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm:ss");
                    if (getIntent().getBooleanExtra("PARAM_IS_UPDATING", false))
                        presenter.updateEvent(eventId, time, eventName, cb_send_sms_event.isChecked());
                    else
                        presenter.createEvent(eventName, selectedBatches, time, cb_send_sms_event.isChecked());
                } else showError(getString(R.string.select_event_time));
            } else showError(getString(R.string.select_batch_exclamation));
        } else showError(getString(R.string.name_cannot_be_empty));
    }

    @OnClick(R.id.tv_select_batch)
    public void onSelectBatchClicked() {
        // The first tap fetches batches through the presenter. Later taps reuse the stored list,
        // including the choices returned by the selector.
        if (selectedBatches != null) openBatchSelector();
        else
            presenter.fetchBatches();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventCreated(boolean isSmsSent, boolean isBatchSelected) {
        if (isSmsSent)
        {
            AppConstants.log("Event create SMS");
            AppConstants.logEvent(this  , "Event create SMS");
        }
        else
        {
            AppConstants.log("Event create NON SMS");
            AppConstants.logEvent(this  , "Event create NON SMS");
        }

        if (isBatchSelected)
        {
            AppConstants.log("Event create multiple batch");
            AppConstants.logEvent(this  , "Event create multiple batch");
        }
        showToast(getString(R.string.event_created_successfully));
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onStartCreate() {
        AnalyticsManager.getInstance().track(this);
        AppConstants.log("Event Create");
    }

    @Override
    public void onEventUpdated() {
        showToast(getString(R.string.event_updated_successfully));
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onSelectBatchError() {
        showErrorRes(R.string.select_batch_exclamation);
    }

    @Override
    public void onBatchesSelected(ArrayList<BatchBaseModel> selectedBatches) {
        // Stores the supplied list so that later taps on the batch field skip the fetch.
        this.selectedBatches = selectedBatches;
        openBatchSelector();
    }

    public final void openBatchSelector() {
        Intent intent = new Intent(this, SelectMultiItemActivity.class);
        intent.putParcelableArrayListExtra("param_selectable_list", selectedBatches);
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The returned list replaces the stored one. A cancelled or empty result leaves the
            // earlier list and label as they were.
            selectedBatches = data.getParcelableArrayListExtra("PARAM_ITEMS");
            tv_select_batch.setText(presenter.getBatchNames(selectedBatches));
        }
    }
}
