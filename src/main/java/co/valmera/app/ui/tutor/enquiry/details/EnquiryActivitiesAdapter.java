/*
 * Lists an enquiry's follow-ups in a RecyclerView, one row per EnquiryActivity showing its type,
 * end time and status. The backing list is filled through updateList, which redraws every row. A
 * tap on a row passes that row's EnquiryActivity to the listener set with setOnItemClickListener,
 * if one is set.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.enquiry.EnquiryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An enquiry's follow-ups: type, when, and whether done or missed; a tap hands the follow-up to
 * the listener.
 */
public class EnquiryActivitiesAdapter extends RecyclerView.Adapter<EnquiryActivitiesAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(EnquiryActivity activity);
    }

    private final Context context;
    /**
     * The caller's list object is kept, so updateList empties and refills that same object rather
     * than swapping in a new one.
     */
    private final ArrayList<EnquiryActivity> activities;
    private OnItemClickListener listener;

    public EnquiryActivitiesAdapter(Context context, ArrayList<EnquiryActivity> activities, MvpPresenter<?> presenter) {
        this.context = context;
        this.activities = activities;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(List<EnquiryActivity> list) {
        activities.clear();
        activities.addAll(list);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView time;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.tv_activity_type);
            time = itemView.findViewById(R.id.tv_activity_time);
            status = itemView.findViewById(R.id.tv_activity_status);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent only
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_enquiry_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EnquiryActivity activity = activities.get(position);
        holder.type.setText(activity.getType());
        // The time column shows the follow-up's end time.
        holder.time.setText(activity.getEndTime());
        holder.status.setText(activity.getStatus());
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still gets taps; with none set the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(activity);
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }
}
