/*
 * Lists attachment names in a RecyclerView that shows the first SHOWN_FIRST items until
 * setShowAll(true). The list given to the constructor is kept and refilled in place by setAnswers.
 * Each row hides its remove icon, and a tap opens web URLs before always calling the listener.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A homework's files or a student's answers, by name: the first two, or all with setShowAll. A tap
 * opens the file and tells the listener.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.ViewHolder> {

    public interface AttachmentSelectedListener {
        void onAttachmentSelected(Attachment attachment);
    }

    /**
     * How many rows show while the list is collapsed.
     */
    private static final int SHOWN_FIRST = 2;

    private final Context context;
    private final ArrayList<Attachment> attachments;
    private final String batchId;
    private final AttachmentSelectedListener listener;
    private String homeworkId;
    private String studentHwId;
    private boolean showAll;

    public AttachmentsAdapter(Context context, ArrayList<Attachment> attachments, String batchId,
                              AttachmentSelectedListener listener) {
        this.context = context;
        // Kept by reference, so setAnswers clears and refills the caller's own list.
        this.attachments = attachments;
        this.batchId = batchId;
        this.listener = listener;
    }

    /**
     * The homework and the student's submission the answers belong to.
     */
    public void setIds(String homeworkId, String studentHwId) {
        this.homeworkId = homeworkId;
        this.studentHwId = studentHwId;
    }

    public void setShowAll(Boolean showAll) {
        // Refreshes the whole list because getItemCount changes with this flag.
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void setAnswers(List<Attachment> answers) {
        // Clears before adding, so a repeated load replaces the rows instead of appending to them.
        attachments.clear();
        attachments.addAll(answers);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_file_name);
            // Rows here are read-only, so the remove icon from the shared row layout is hidden.
            itemView.findViewById(R.id.iv_remove).setVisibility(View.GONE);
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
        holder.itemView.setOnClickListener(v -> {
            // Only URLs starting with "http" are opened; the listener below is still called for
            // any other attachment.
            if (attachment.getUrl() != null && attachment.getUrl().startsWith("http")) {
                ErrorLogger.openUrl(context, attachment.getUrl());
            }
            listener.onAttachmentSelected(attachment);
        });
    }

    @Override
    public int getItemCount() {
        // Example: with 5 attachments the list shows 2 while collapsed and 5 after
        // setShowAll(true); with 1 it shows 1 either way.
        return showAll ? attachments.size() : Math.min(SHOWN_FIRST, attachments.size());
    }
}
