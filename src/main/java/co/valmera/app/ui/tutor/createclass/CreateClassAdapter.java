/*
 * Lists the chosen days, one row each, showing its first timing's start and end and a remove
 * control. The adapter keeps and changes the very list it was given, so the caller and getDays see
 * every change. Taps on a time or on remove go to DayListener with the row's day number.
 */
package co.valmera.app.ui.tutor.createclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.days.DayV2;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * The picked weekdays in week order, each with its class's start and end time; tapping a time
 * asks the listener for a picker.
 */
public class CreateClassAdapter extends RecyclerView.Adapter<CreateClassAdapter.DayViewHolder> {

    private final ArrayList<DayV2> days;
    private final DayListener listener;

    public CreateClassAdapter(ArrayList<DayV2> days, DayListener listener) {
        this.days = days;
        this.listener = listener;
    }

    public ArrayList<DayV2> getDays() {
        return days;
    }

    /**
     * Refills the shared list and sorts it by day number, so days given as 5, 1, 3 show as 1, 3,
     * 5.
     */
    public void updateDays(Collection<DayV2> newDays) {
        days.clear();
        days.addAll(newDays);
        Collections.sort(days, Comparator.comparingInt(DayV2::getDayNumber));
        notifyDataSetChanged();
    }

    /**
     * Replaces each entry with the given day number and redraws just that row; with no match
     * nothing changes. The new day takes the old one's position, with no re-sort.
     */
    public void updateDay(DayV2 day, int dayNumber) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDayNumber() == dayNumber) {
                days.set(i, day);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        // Only timing 0 is shown and edited, so each day needs at least one timing or get(0)
        // throws.
        DayV2 day = days.get(position);
        holder.name.setText(day.getDayString());
        holder.from.setText(DateUtils2.formatTime(day.getTimingList().get(0).getDayStartTime()));
        holder.to.setText(DateUtils2.formatTime(day.getTimingList().get(0).getDayEndTime()));
        // The listeners capture this bind's day; updateDay's notifyItemChanged rebinds the row, so
        // later taps see the new one. Index 0 matches the single timing shown, and the flag tells
        // start from end.
        holder.from.setOnClickListener(v -> listener.showTimePicker(day, 0, day.getDayNumber(), true));
        holder.to.setOnClickListener(v -> listener.showTimePicker(day, 0, day.getDayNumber(), false));
        holder.remove.setOnClickListener(v -> listener.onDayRemoved(day.getDayNumber(), day.getDayString()));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView from;
        final TextView to;
        final View remove;

        DayViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_day_name);
            from = view.findViewById(R.id.tv_day_from_time);
            to = view.findViewById(R.id.tv_day_to_time);
            remove = view.findViewById(R.id.tv_remove_day);
        }
    }

    public interface DayListener {
        void onDayRemoved(int dayNumber, String dayString);

        void showTimePicker(DayV2 day, int itemPosition, int dayNumber, boolean isStartTime);
    }
}
