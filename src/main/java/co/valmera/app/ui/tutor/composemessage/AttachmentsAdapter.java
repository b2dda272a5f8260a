/*
 * Lists attachments by file name. When openOnTap is set, a tap on a row opens that file's URL.
 * When canRemove is set, each row shows a remove icon that reports its attachment to an
 * OnRemoveListener. The list is kept by reference, so replacements made through updateItem are
 * seen by the code that supplied it.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.ErrorLogger;

import java.util.ArrayList;

/**
 * A row for each attached file, by its name; a tap opens the file (when openOnTap), and the remove
 * icon, shown when canRemove, asks the remove listener.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.ViewHolder> {

    public interface OnRemoveListener {
        void onRemove(Attachment attachment);
    }

    private final Context context;
    private final ArrayList<Attachment> attachments;
    private final boolean openOnTap;
    private final boolean canRemove;
    /**
     * Optional and read at click time, so it can be set after rows are bound; a tap while none is
     * set does nothing.
     */
    private OnRemoveListener onRemoveListener;

    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, BasePresenter<?> presenter,
                              boolean openOnTap, boolean canRemove) {
        this.context = context;
        this.attachments = attachments;
        this.openOnTap = openOnTap;
        this.canRemove = canRemove;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView remove;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_file_name);
            remove = itemView.findViewById(R.id.iv_remove);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        holder.name.setText(attachment.getFileName());
        // With openOnTap false no row handler is set, and a tap on the row does nothing. The
        // lambda captures this position's attachment, so every bind sets it afresh.
        holder.itemView.setOnClickListener(openOnTap ? v -> ErrorLogger.openUrl(context, attachment.getUrl()) : null);
        // The icon's click handler below is set either way. With canRemove false the icon is GONE
        // and can't be tapped.
        holder.remove.setVisibility(canRemove ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> {
            if (onRemoveListener != null) {
                onRemoveListener.onRemove(attachment);
            }
        });
    }

    /**
     * Puts attachment in the place of the one at position, e.g. once it is uploaded.
     */
    public void updateItem(int position, Attachment attachment) {
        // Replaces the item in place rather than removing and inserting it, so the count and the
        // other rows stay put and only this row is rebound. The position must already exist, or
        // set throws IndexOutOfBoundsException.
        attachments.set(position, attachment);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }
}
