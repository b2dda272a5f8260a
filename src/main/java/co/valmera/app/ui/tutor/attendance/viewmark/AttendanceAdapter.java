/*
 * Shows a class's students in a RecyclerView, each row with name, status text and a present box.
 * Two lists are kept: items is the whole class, and shownItems is either that same list or a
 * filtered subset of the same objects. Ticking a box writes straight into the item, so getItems
 * reflects every change even while a filter is on. setItems and an empty query bring back the full
 * list. Row clicks go to the listener, and boxes are enabled only with permission.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.utils.AppConstants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The students of a class, each with a present box. The filter narrows the rows shown by name;
 * getItems is always the whole class. Without permission the boxes can't be changed.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> implements Filterable {

    private final Context context;
    private final boolean hasPermission;
    private final AttendanceItemClickListener listener;
    /**
     * The whole class; getItems, updateItem and the filter all work on this list.
     */
    private ArrayList<AttendanceItem> items;
    /**
     * What the rows show; it holds the same objects as items, never copies.
     */
    private ArrayList<AttendanceItem> shownItems;
    /**
     * True while the rows are not saved yet (marking), false once they are records (updating).
     */
    private boolean hasDraft;

    public AttendanceAdapter(Context context, ArrayList<AttendanceItem> items, boolean hasPermission,
                             AttendanceItemClickListener listener) {
        this.context = context;
        this.items = items;
        // Starts as the very same list, so no filter is applied until one is run.
        this.shownItems = items;
        this.hasPermission = hasPermission;
        this.listener = listener;
    }

    public ArrayList<AttendanceItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AttendanceItem> items) {
        this.items = items;
        // A new list resets any filter in force.
        this.shownItems = items;
        notifyDataSetChanged();
    }

    public void setHasDraft(boolean hasDraft) {
        // There is no notify here, so the status text changes at the next bind.
        this.hasDraft = hasDraft;
    }

    /**
     * Puts item in place of the row of the same student.
     */
    public void updateItem(AttendanceItem item) {
        // The loop does not stop at the first match, so every row with the same student id is
        // replaced.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStudentId() == item.getStudentId()) {
                items.set(i, item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts shown rows, so a filter shrinks the list without touching items.
        return shownItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attendance, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AttendanceItem item = shownItems.get(position);
        // A student is present only when the flag equals the YES value; any other value shows as
        // absent.
        boolean present = item.getIsPresent() == AppConstants.YesNoFlag.YES.getValue();
        holder.tvName.setText(item.getName());
        // While marking a draft every row reads "not marked", whatever the box shows. Once saved,
        // for example, a flag of YES reads "present".
        holder.tvStatus.setText(hasDraft ? R.string.not_marked : present ? R.string.present : R.string.absent);
        // The listener is cleared before setChecked. Otherwise a recycled row's old listener would
        // write this row's state into the item it was last bound to.
        holder.cbPresent.setOnCheckedChangeListener(null);
        holder.cbPresent.setChecked(present);
        holder.cbPresent.setEnabled(hasPermission);
        // Writes the flag back into the shared item, so the change survives scrolling and reaches
        // getItems.
        holder.cbPresent.setOnCheckedChangeListener((button, checked) -> item.setIsPresent(checked
                ? AppConstants.YesNoFlag.YES.getValue() : AppConstants.YesNoFlag.NO.getValue()));
        holder.itemView.setOnClickListener(v -> listener.onAttendanceItemClick(item));
    }

    /**
     * Rows whose student's name holds the query, any case; an empty query shows every row.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Lower-cased in the device locale, like the names below, so the match ignores
                // case.
                String text = query.toString().toLowerCase(Locale.getDefault());
                ArrayList<AttendanceItem> matches = new ArrayList<>();
                for (AttendanceItem item : items) {
                    // Rows with no name never match a non-empty query.
                    if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query gives back items itself, not the copy, so shownItems is again the
                // same list.
                results.values = text.isEmpty() ? items : matches;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread after filtering, so the swap and the redraw happen
                // together.
                shownItems = (ArrayList<AttendanceItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface AttendanceItemClickListener {
        void onAttendanceItemClick(AttendanceItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvStatus;
        final CheckBox cbPresent;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvStatus = view.findViewById(R.id.tv_status);
            cbPresent = view.findViewById(R.id.cb_present);
        }
    }
}
