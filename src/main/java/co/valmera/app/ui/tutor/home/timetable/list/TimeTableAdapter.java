/*
 * Feeds a RecyclerView with one day's timetable events. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills it with the event's name, batch, faculty, a formatted time, a status line
 * and a type badge. Taps on a row or its options icon are passed to a TimetableActionListener. The
 * status depends on currentDate, so setCurrentDate or updateEvents must set it before rows bind.
 * The presenter answers the today, past and in-range questions and says whether the user may
 * manage events. updateEvents appends to or replaces the shared events list, and both binding and
 * the click handlers index that list by adapter position.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.timetable.TimetableEvent;

import app.main.core.ui.base.BaseViewHolder;
import app.main.core.utils.DateFormatUtils;
import co.valmera.app.utils.DateUtils2;
import app.main.core.utils.DrawableUtils;

import java.util.ArrayList;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.TimetableViewHolder> {

    public Context context;
    /**
     * Used here only for date checks (isToday, isPastDate, isCurrentTimeInRange) and the
     * canManageEvents permission check.
     */
    public TimetablePresenter<TimetableView> timetableState;
    public ArrayList<TimetableEvent> events;
    /**
     * Day being shown, as a yyyy-MM-dd string. Every status check in onBindViewHolder passes it to
     * the presenter.
     */
    public String currentDate;
    /**
     * dispatchDelete skips the callback while this is null.
     */
    public TimetableActionListener listener;

    public void setListener(TimetableActionListener listener) {
        this.listener = listener;
    }

    public TimeTableAdapter(Context context, TimetablePresenter<TimetableView> timetableState, ArrayList<TimetableEvent> events) {
        this.context = context;
        this.timetableState = timetableState;
        this.events = events;
    }


    @Override
    public int getItemCount() {
        // Needs events to be non-null; updateEvents creates the list when it is null.
        return events.size();
    }

    public String getCurrentDate() {
        return currentDate;
    }

    /**
     * The input must match the pattern "yyyy-MM-dd HH:mm:ss". An event with a null type uses the
     * general formatter.
     */
    public final String formatEventTime(TimetableEvent event, String dateTimeStamp) {
        // Test events use a separate formatter
        if (event.getType() != null && (event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.OnlineTest.getValue()) ||
                event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.PracticeTest.getValue()) ||
                event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.OfflineTest.getValue())))
            return DateFormatUtils.Companion.formatTestDateTime(dateTimeStamp, "yyyy-MM-dd HH:mm:ss", DateFormatUtils.DEVICE_LOCALE);
        else
            return DateFormatUtils.Companion.formatDateTime(dateTimeStamp, "yyyy-MM-dd HH:mm:ss", DateFormatUtils.DEVICE_LOCALE);
    }

    @Override
    public void onBindViewHolder( TimetableViewHolder holder, int position) {
        // Set by one of the day branches below and possibly replaced by the ongoing check. Its
        // final text decides the status styling.
        String timeLeftEvent = "";
        TimetableEvent event = events.get(position);

        holder.tv_batch_name.setText(event.getName());

        if(!TextUtils.isEmpty(event.getBatchName())) {
            holder.tv_detail1.setText(event.getBatchName());
            holder.tv_detail1.setVisibility(View.VISIBLE);
        } else {
            holder.tv_detail1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(event.getFacultyName())) {
            // by_person wraps the faculty name in a formatted label rather than showing the bare
            // name.
            holder.tv_faculty.setText(holder.itemView.getContext().getString(R.string.by_person, event.getFacultyName()));
            holder.tv_faculty.setVisibility(View.VISIBLE);
        } else {
            holder.tv_faculty.setVisibility(View.GONE);
        }

        // Four cases, depending on which times exist. Start and end give a range, only start gives
        // "starts at", only end gives "ends at", and neither falls back to getTime. Each time is
        // joined with its date, or with a fixed date literal when the date is null, so
        // formatEventTime receives the date and time together as its yyyy-MM-dd HH:mm:ss pattern
        // requires.
        String formattedStartTime, formattedEndTime;
        if (event.getStartTime() != null) {
            if (event.getEndTime() != null) {
                formattedStartTime = String.format(context.getString(R.string.space_separated_full_date_time),
                        event.getStartDate() != null ? event.getStartDate() : "2022-03-10", event.getStartTime());
                formattedStartTime = formatEventTime(event, formattedStartTime);
                formattedEndTime = String.format(context.getString(R.string.space_separated_full_date_time),
                        event.getEndDate() != null ? event.getEndDate() : "2022-03-10", event.getEndTime());
                formattedEndTime = formatEventTime(event, formattedEndTime);

                holder.tv_event_time.setText(holder.itemView.getContext().getString(R.string.label_xs_to_xs, formattedStartTime, formattedEndTime));
            } else {
                formattedStartTime = String.format(context.getString(R.string.space_separated_full_date_time),
                        event.getStartDate() != null ? event.getStartDate() : "2022-03-10", event.getStartTime());
                formattedStartTime = formatEventTime(event, formattedStartTime);

                holder.tv_event_time.setText(holder.itemView.getContext().getString(R.string.label_starts_at_xs, formattedStartTime));
            }
        } else if (event.getEndTime() != null) {
            formattedEndTime = String.format(context.getString(R.string.space_separated_full_date_time),
                    event.getEndDate() != null ? event.getEndDate() : "2022-03-10", event.getEndTime());
            formattedEndTime = formatEventTime(event, formattedEndTime);

            holder.tv_event_time.setText(holder.itemView.getContext().getString(R.string.label_ends_at_xs, formattedEndTime));
        } else {
            // Here the getTime value is joined to the fixed date so it parses, then passed through
            // formatEventTime.
            formattedStartTime = String.format(context.getString(R.string.space_separated_full_date_time),
                    "2022-03-10", event.getTime());
            formattedStartTime = formatEventTime(event, formattedStartTime);

            holder.tv_event_time.setText(holder.itemView.getContext().getString(R.string.label_xs, formattedStartTime));
        }

        // if Today
        // Time Left Now string
        if (timetableState.isToday(currentDate, "yyyy-MM-dd")) {
            timeLeftEvent = DateUtils2.getTimeLeft(context, !TextUtils.isEmpty(event.getStartTime()) ? event.getStartTime() : event.getTime(), "HH:mm:ss");

        } else if (timetableState.isPastDate(currentDate, "yyyy-MM-dd")) {
            timeLeftEvent = context.getString(R.string.event_completed);

        } else {
            timeLeftEvent = context.getString(R.string.event_not_started);
        }


        // Empty strings become null here, so the checks below only test for null.
        String startTime = null, endTime = null;
        String startTimeText = null, endTimeText = null;

        if (!TextUtils.isEmpty(event.getStartDate()))
            startTime = event.getStartDate();

        if (!TextUtils.isEmpty(event.getEndDate()))
            endTime = event.getEndDate();

        if (!TextUtils.isEmpty(event.getStartTime()))
            startTimeText = event.getStartTime();

        if (!TextUtils.isEmpty(event.getEndTime()))
            endTimeText = event.getEndTime();

        // Without both dates, the range check gets null dates and the true flag and works from
        // currentDate alone. With both dates, the event's own dates are passed. In either case the
        // status becomes ongoing only when now is in range and currentDate is today, so an
        // in-range event on another day keeps its earlier status. Events missing a start or end
        // time skip this step.
        if ((startTime == null || endTime == null) && startTimeText != null && endTimeText != null) {
            if (timetableState.isCurrentTimeInRange(currentDate, startTimeText, endTimeText, null, null, "yyyy-MM-dd", true)) {
                if (timetableState.isToday(currentDate, "yyyy-MM-dd"))
                    timeLeftEvent = context.getString(R.string.event_ongoing);
            }
        } else if (startTime != null && endTime != null && startTimeText != null && endTimeText != null) {
            if (timetableState.isCurrentTimeInRange(currentDate, startTimeText, endTimeText, startTime, endTime, "yyyy-MM-dd", false)) {
                if (timetableState.isToday(currentDate, "yyyy-MM-dd")) {
                    timeLeftEvent = context.getString(R.string.event_ongoing);
                }
            }
        }


            // Event Status String
            if (timeLeftEvent.equalsIgnoreCase(context.getString(R.string.event_completed))) {
                holder.tv_time_left_event.setVisibility(View.VISIBLE);
                holder.tv_time_left_event.setText(timeLeftEvent);

                holder.tv_event_time.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
                holder.tv_batch_name.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            } else if (timeLeftEvent.equalsIgnoreCase(context.getString(R.string.event_not_started))) {
                // INVISIBLE rather than GONE keeps the status line's space, so the row height
                // matches the other states.
                holder.tv_time_left_event.setVisibility(View.INVISIBLE);
                holder.tv_event_time.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tv_batch_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else if (timeLeftEvent.equalsIgnoreCase(context.getString(R.string.event_ongoing))) {
                holder.tv_time_left_event.setVisibility(View.VISIBLE);
                holder.tv_time_left_event.setText(timeLeftEvent);

                holder.tv_event_time.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
                holder.tv_batch_name.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            } else {
                holder.tv_time_left_event.setVisibility(View.VISIBLE);
                // Only online tests wrap the countdown in label_end_xs; other types show the
                // time-left text as it is.
                if (event.getType() != null && event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.OnlineTest.getValue())) {
                    holder.tv_time_left_event.setText(context.getString(R.string.label_end_xs, timeLeftEvent));
                } else {
                    holder.tv_time_left_event.setText(timeLeftEvent);
                }

                holder.tv_event_time.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tv_batch_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            }


            // Event Type String. With a null type the badge is cleared and options are hidden.
            if (event.getType() == null) {
                holder.tv_event_type.setText("");
                holder.tv_event_type.setBackgroundDrawable(null);
                holder.iv_options.setVisibility(View.GONE);
            } else if (event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.Batch.getValue())) {
                holder.tv_event_type.setText(R.string.text_batch_caps);
                holder.tv_event_type.setTextColor(ContextCompat.getColor(context, R.color.orange1));
                holder.tv_event_type.setBackgroundDrawable(DrawableUtils.getDrawable(R.drawable.shape_rectangle_filled_light_orange_r50, context));
                if (timetableState.canManageEvents()) {
                    holder.iv_options.setVisibility(View.GONE);
                }
            } else if (event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.OnlineTest.getValue())) {
                holder.tv_event_type.setText(R.string.label_ONLINE_TEST);
                holder.tv_event_type.setTextColor(ContextCompat.getColor(context, R.color.ForestGreen));
                holder.tv_event_type.setBackgroundDrawable(DrawableUtils.getDrawable(R.drawable.shape_online_test, context));
                if (timetableState.canManageEvents()) {
                    holder.iv_options.setVisibility(View.GONE);
                }
            } else if (event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.OfflineTest.getValue())) {
                holder.tv_event_type.setText(R.string.label_OFFLINE_TEST);
                holder.tv_event_type.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
                holder.tv_event_type.setBackgroundDrawable(DrawableUtils.getDrawable(R.drawable.shape_offline_test, context));
                if (timetableState.canManageEvents()) {
                    holder.iv_options.setVisibility(View.GONE);
                }
            } else if (event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.PracticeTest.getValue())) {
                holder.tv_event_type.setText(R.string.label_PRACTICE_TEST);
                holder.tv_event_type.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tv_event_type.setBackgroundDrawable(DrawableUtils.getDrawable(R.drawable.shape_practice_test, context));
                if (timetableState.canManageEvents()) {
                    holder.iv_options.setVisibility(View.GONE);
                }
            } else if (event.getType().equalsIgnoreCase(TimetableEvent.EVENT_TYPE.Custom.getValue())) {
                holder.tv_event_type.setText(R.string.label_EVENT);
                holder.tv_event_type.setTextColor(ContextCompat.getColor(context, R.color.royalblue));
                holder.tv_event_type.setBackgroundDrawable(DrawableUtils.getDrawable(R.drawable.shape_rectangle_filled_light_blue_r50, context));
                if (timetableState.canManageEvents()) {
                    holder.iv_options.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_options.setVisibility(View.GONE);
                }
            }

            // Bottom padded line
            if (events.size() - 1 == position) {
                holder.common_layout_footer.setVisibility(View.VISIBLE);
            } else {
                holder.common_layout_footer.setVisibility(View.GONE);
            }

    }

    @NonNull
    @Override
    public TimetableViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView;
        // attachToRoot is false because the RecyclerView adds the row to itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timetable_list, parent, false);
        return new TimetableViewHolder(itemView);
    }


    public void setCurrentDate(String date) {
        this.currentDate = date;
    }

    /**
     * Clears the list first when resetEvents is true, otherwise appends: 10 existing events plus
     * 10 new ones give 20 rows. currentDate is updated on every call, and notifyDataSetChanged
     * then rebinds all rows, since each row's status depends on that date.
     */
    public void updateEvents(String date, Boolean resetEvents, ArrayList<TimetableEvent> timetableEvents) {
        if (events == null) {
            events = new ArrayList<>();
            setCurrentDate(date);
        }

        if (resetEvents) {
            events.clear();
        }
        setCurrentDate(date);
        events.addAll(timetableEvents);
        notifyDataSetChanged();
    }


    /**
     * Holds one row's views, bound by ButterKnife in the constructor. A tap on the whole row goes
     * to onClick and a tap on the options icon goes to onOptionsClicked. Both read the event from
     * the adapter's events list at the holder's current position.
     */
    public class TimetableViewHolder extends BaseViewHolder implements View.OnClickListener {

        @BindView(R.id.tv_batch_name)
        public TextView tv_batch_name;

        @BindView(R.id.tv_detail1)
        public TextView tv_detail1;

        @BindView(R.id.tv_faculty)
        public TextView tv_faculty;

        @BindView(R.id.tv_event_time)
        public TextView tv_event_time;

        @BindView(R.id.tv_time_left_event)
        public TextView tv_time_left_event;

        @BindView(R.id.tv_event_type)
        public TextView tv_event_type;

        @BindView(R.id.ll_delete)
        public View ll_delete;

        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        @BindView(R.id.iv_options)
        public View iv_options;

        public TimetableViewHolder(View itemView) {
            // Passes the adapter's context to the base holder, so the adapter's context must
            // already be set.
            super(context, itemView);
            ButterKnife.bind(this, itemView);
            // The row itself becomes the click target. The options icon has its own listener, so a
            // tap on it is handled there rather than as a row tap.
            itemView.setOnClickListener(this);
        }

        @OnClick(R.id.iv_options)
        public void onOptionsClicked() {
            // -1 is RecyclerView.NO_POSITION, which is returned after the holder is removed or
            // while a data change is waiting for layout. Indexing events with it would throw.
            if(getAdapterPosition() == -1){
                return;
            }
            TimetableEvent event = events.get(getAdapterPosition());
            dispatchDelete(event, iv_options);

        }

        /**
         * Turns an options tap into an onItemDeleted callback carrying the row's event.
         */
        public final void dispatchDelete(TimetableEvent event, View v) {
            if (listener != null)
                listener.onItemDeleted(event);
        }

        @Override
        public void onClick(View v) {
            // Skips taps that arrive while the holder has no adapter position, for the same reason
            // as in onOptionsClicked.
            if(getAdapterPosition() != -1 ) {
                TimetableEvent event = events.get(getAdapterPosition());
                listener.onItemClicked(event);
            }
        }


    }

    /**
     * Callbacks for the hosting screen: onItemClicked for a row tap, and onItemDeleted when the
     * options icon is tapped.
     */
    public interface TimetableActionListener {
        void onItemClicked(TimetableEvent event);

        void onItemDeleted(TimetableEvent event);
    }
}
