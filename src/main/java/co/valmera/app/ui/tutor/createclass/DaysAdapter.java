/*
 * Backs a list of day rows for class scheduling: each row shows the day name and, if the day is
 * selected, its start and end times, otherwise a no-class block. Tapping a time opens a
 * TimePickerFragment preset from the Day. The chosen time is stored on that Day as an
 * hour:minute:00 string and shown formatted. When canApplyToAll is set, the first start pick and
 * the first end pick are each copied to every day, and all rows are rebound. days and activity are
 * public fields that must be assigned before the adapter is used.
 */
package co.valmera.app.ui.tutor.createclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.days.Day;

import co.valmera.app.ui.common.utils.listeners.OnTimeSetListener;
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;

public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DaysViewHolder> {

    public ArrayList<Day> days;
    public AppCompatActivity activity;

    /**
     * All three start false. Copying to every day happens only if canApplyToAll is set, and each
     * applied flag, once true, is never reset in this class.
     */
    public boolean startTimeApplied, endTimeApplied, canApplyToAll;

    public ArrayList<Day> getDays() {
        return days;
    }

    @Override
    public DaysAdapter.DaysViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_day, parent, false);
        return new DaysAdapter.DaysViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DaysAdapter.DaysViewHolder holder, final int position) {

        Day day = days.get(position);
        holder.tv_day_name.setText(day.getDayText());

        // Only selection decides which block shows; both time texts are still filled for
        // unselected days.
        if (day.isSelected()) {
            holder.rl_day_timing.setVisibility(View.VISIBLE);
            holder.ll_no_class.setVisibility(View.GONE);
        } else {
            holder.rl_day_timing.setVisibility(View.GONE);
            holder.ll_no_class.setVisibility(View.VISIBLE);
        }

        holder.tv_day_from_time.setText(DateUtils2.formatTime(day.getDayStartTime()));
        holder.tv_day_to_time.setText(DateUtils2.formatTime(day.getDayEndTime()));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }


    /**
     * Non-static so that the holder can read days and activity and call the apply-to-all methods.
     */
    public class DaysViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_day_name)
        public TextView tv_day_name;

        @BindView(R.id.ll_no_class)
        public LinearLayout ll_no_class;

        @BindView(R.id.rl_day_timing)
        public RelativeLayout rl_day_timing;

        @BindView(R.id.rl_day_from)
        public RelativeLayout rl_day_from;

        @BindView(R.id.rl_day_to)
        public RelativeLayout rl_day_to;

        @BindView(R.id.tv_day_from_time)
        public TextView tv_day_from_time;

        @BindView(R.id.tv_day_to_time)
        public TextView tv_day_to_time;

        public DaysViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.rl_day_from)
        public void onStartTimingClicked() {

            // getAdapterPosition() returns -1 while an update is pending, so the tap is ignored
            // until the row is laid out again.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The picker callback captures this Day object, so the picked time goes to this Day
            // even if the row is rebound in the meantime.
            Day day = days.get(position);

            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment.setTime(Day.getHour(day.getDayStartTime()), Day.getMinute(day.getDayStartTime()), false);
            timePickerFragment.setOnTimeSetListener(new OnTimeSetListener() {
                @Override
                public void onTimeSet(int hour, int minute) {
                    setStartTime(day, hour, minute);
                }
            });
            // Shown through the activity's fragment manager, which is why activity must be an
            // AppCompatActivity.
            timePickerFragment.show(activity.getSupportFragmentManager(), TimePickerFragment.TAG);
        }

        private void setStartTime(Day day, int hour, int minute) {
            // Seconds are always written as 00, and the end-time callback builds the same format.
            String dayStartTime = DateUtils2.padNumber(String.valueOf(hour)) + ":" + DateUtils2.padNumber(String.valueOf(minute)) + ":00";

            String formattedTime = DateUtils2.formatTime(dayStartTime);

            // The raw string is stored on the model and the row is updated directly; if the copy
            // to all days then runs, notifyDataSetChanged rebinds every row from the stored
            // values.
            day.setDayStartTime(dayStartTime);
            tv_day_from_time.setText(formattedTime);

            applyStartTimeToAll(dayStartTime);
        }

        @OnClick(R.id.rl_day_to)
        public void onEndTimingClicked() {

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Day day = days.get(position);

            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment.setTime(Day.getHour(day.getDayEndTime()), Day.getMinute(day.getDayEndTime()), false);
            timePickerFragment.setOnTimeSetListener(new OnTimeSetListener() {
                @Override
                public void onTimeSet(int hour, int minute) {
                    String dayEndTime = DateUtils2.padNumber(String.valueOf(hour)) + ":" + DateUtils2.padNumber(String.valueOf(minute)) + ":00";
                    String formattedTime = DateUtils2.formatTime(dayEndTime);

                    day.setDayEndTime(dayEndTime);
                    tv_day_to_time.setText(formattedTime);

                    // Uses its own flag, so the first end pick can still be copied after a start
                    // time already was.
                    applyEndTimeToAll(dayEndTime);
                }
            });
            timePickerFragment.show(activity.getSupportFragmentManager(), TimePickerFragment.TAG);
        }

        @OnClick(R.id.tv_remove_day)
        public void removeDay() {
        }
    }

    // Copies the first chosen start time to every day, only once
    public final void applyStartTimeToAll(String dayStartTime) {
        // Example with three days and canApplyToAll true: the first start pick of 10:00:00 on any
        // row sets all three days, and later picks change only the tapped day.
        if (!startTimeApplied && canApplyToAll) {
            for (Day day : days) {
                day.setDayStartTime(dayStartTime);
            }

            startTimeApplied = true;
            // The other rows' models changed without their views, so the whole list is redrawn.
            notifyDataSetChanged();
        }
    }

    // Copies the first chosen end time to every day, only once
    public final void applyEndTimeToAll(String dayEndTime) {
        if (!endTimeApplied && canApplyToAll) {
            for (Day day : days) {
                day.setDayEndTime(dayEndTime);
            }

            endTimeApplied = true;
            // Same as the start-time case: rows other than the tapped one still show old end times
            // until they are rebound.
            notifyDataSetChanged();
        }
    }
}
