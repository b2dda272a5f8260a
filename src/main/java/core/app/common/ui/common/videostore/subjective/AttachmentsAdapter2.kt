package core.app.common.ui.common.videostore.subjective

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.notices.history.Attachment
import java.io.File

/**
 * The answer-sheet files picked so far, by name, each with its remove button; a failed upload is
 * marked. Tapping a file asks for the storage permission that showing it needs.
 */
class AttachmentsAdapter2(private var attachments: ArrayList<Attachment>) :
    RecyclerView.Adapter<AttachmentsAdapter2.ViewHolder>() {

    interface Listener {
        fun onAttachmentRemoved(attachment: Attachment)
        fun onCheckStoragePermission()
    }

    class ViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_attachment_name)
        val remove: android.view.View = view.findViewById(R.id.iv_remove_attachment)
    }

    private var listener: Listener? = null
    private var storagePermissionGranted = false

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * The screen's own list: what it removes or adds shows on the next notify.
     */
    fun setAttachments(list: ArrayList<Attachment>) {
        attachments = list
        notifyDataSetChanged()
    }

    fun setStoragePermissionGranted(granted: Boolean) {
        storagePermissionGranted = granted
    }

    fun updateAttachment(index: Int, attachment: Attachment) {
        attachments[index] = attachment
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_answer_sheet, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment = attachments[position]
        val name = File(attachment.localPath ?: attachment.url ?: "").name
        holder.name.text = if (attachment.isUploaded == Attachment.UPLOAD_FAILED)
            holder.itemView.context.getString(R.string.answer_sheet_upload_failed, name) else name
        holder.remove.setOnClickListener { listener?.onAttachmentRemoved(attachment) }
        holder.itemView.setOnClickListener { if (!storagePermissionGranted) listener?.onCheckStoragePermission() }
    }

    override fun getItemCount() = attachments.size
}
