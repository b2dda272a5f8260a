/*
 * Shows each day model as a row inflated from item_vertical_date, with its day of week and day of
 * month. One position counts as selected: onBindViewHolder marks that row's selected state and
 * colours its day of month with colorPrimary, while every other row gets text_primary. A tap
 * stores the new position through setSelectedPosition, which rebinds all rows, and then passes the
 * position to the listener if one is set. The list is kept as given, so its items are read again
 * on every bind.
 */
package co.valmera.app.ui.common.utils.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;

import java.util.List;

/**
 * The timetable's strip of days; the selected one is marked, and a tap goes to the listener.
 */
public class VerticalDateListAdapter extends RecyclerView.Adapter<VerticalDateListAdapter.DayHolder> {

    public interface OnDateClickListener {
        void onDateClick(int position);
    }

    private final Activity activity;
    private final List<VerticalDayModelSelected> days;
    /**
     * Starts at 0, so the first day shows as selected before any call. A value outside 0 to size-1
     * leaves no row marked.
     */
    private int selectedPosition;
    private OnDateClickListener listener;

    public VerticalDateListAdapter(Activity activity, List<VerticalDayModelSelected> days) {
        this.activity = activity;
        this.days = days;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding every row is what clears the mark from the row selected before, since that row
        // is not told on its own.
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        setSelectedPosition(position);
    }

    /**
     * The position of that day (yyyy-MM-dd) in the strip, or -1.
     */
    public int getPositionForDate(String date) {
        // A linear scan where the first match wins. A null date gives -1, because equals returns
        // false for null.
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDate().equals(date)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(activity).inflate(R.layout.item_vertical_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        VerticalDayModelSelected day = days.get(position);
        holder.dayOfWeek.setText(day.getDayOfWeek());
        holder.dayOfMonth.setText(day.getDayOfMonth());
        // Selection is shown two ways: the view's selected state, for backgrounds that react to
        // it, and the text colour below.
        holder.itemView.setSelected(position == selectedPosition);
        holder.dayOfMonth.setTextColor(ContextCompat.getColor(activity,
                position == selectedPosition ? R.color.colorPrimary : R.color.text_primary));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not taken from the bind, so a row that has moved
            // since binding still reports where it is now. During a pending layout this can be -1,
            // which then becomes the selection and is passed on as is.
            int clicked = holder.getAdapterPosition();
            // The selection changes before the listener runs, so a listener calling
            // getSelectedPosition sees the tapped day.
            setSelectedPosition(clicked);
            if (listener != null) {
                listener.onDateClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Looks up the two text views once for each inflated row, not on every bind.
     */
    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dayOfWeek;
        final TextView dayOfMonth;

        DayHolder(View itemView) {
            super(itemView);
            dayOfWeek = itemView.findViewById(R.id.tv_day_of_week);
            dayOfMonth = itemView.findViewById(R.id.tv_day_of_month);
        }
    }
}
