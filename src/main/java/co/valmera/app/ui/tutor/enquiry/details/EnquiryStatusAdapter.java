/*
 * Shows an enquiry's possible statuses in a RecyclerView, each name drawn in the colour code its
 * status carries, and reports the tapped status to the StatusSelectionListener.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.enquiry.EnquiryStatus;

import java.util.List;

/**
 * The statuses an enquiry can take, each in its colour; a tap picks one.
 */
public class EnquiryStatusAdapter extends RecyclerView.Adapter<EnquiryStatusAdapter.ViewHolder> {

    public interface StatusSelectionListener {
        void onStatusSelected(EnquiryStatus status);
    }

    private final Context context;
    /**
     * Held as passed in; the adapter never notifies itself, so whoever changes this list must
     * notify the adapter.
     */
    private final List<EnquiryStatus> statuses;
    private StatusSelectionListener listener;

    public EnquiryStatusAdapter(Context context, List<EnquiryStatus> statuses) {
        this.context = context;
        this.statuses = statuses;
    }

    public void setListener(StatusSelectionListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_status_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_enquiry_status, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EnquiryStatus status = statuses.get(position);
        holder.name.setText(status.getName());
        // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else, which would fail here while the row binds.
        holder.name.setTextColor(Color.parseColor(status.getColorCode()));
        holder.itemView.setOnClickListener(v -> {
            // With no listener set the tap is ignored; the listener is looked up at tap time.
            if (listener != null) listener.onStatusSelected(status);
        });
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }
}
