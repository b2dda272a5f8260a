/*
 * Feeds a RecyclerView from two lists laid end to end: positions below folders.size are folders,
 * and the rest are attachments offset by folders.size. The adapter keeps and changes the very
 * lists it is given, so clearData and the add methods alter the caller's lists too, and each
 * change is followed by a notify call. All user actions go out through Listener. The host pushes
 * flags in through the setters, and only setCanEdit redraws.
 */
package edu.app.core.ui.common.resources.studymaterial

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.ErrorLogger

/**
 * A study-material level's folders, then its files. Opening a file counts it and shows it in
 * whatever app views its link; an editor renames and deletes through each row's menu.
 */
class StudyMaterialAdapter(
    private val folders: ArrayList<FolderModel>,
    private val attachments: ArrayList<Attachment>,
    private val listener: Listener
) : RecyclerView.Adapter<StudyMaterialAdapter.ItemHolder>() {

    interface Listener {
        /** True when the user is a guest and has been sent to sign in instead. */
        fun handleGuestAccess(): Boolean
        fun getBatchCode(): String
        fun onPermissionCheck()
        fun onFolderOpen(folderModel: FolderModel)
        fun onFolderEdit(folderModel: FolderModel)
        fun onFolderDelete(folderModel: FolderModel)
        fun onAttachmentOpened(attachmentName: String)
        fun onAttachmentDelete(attachment: Attachment)
        fun onAttachmentRename(attachment: Attachment, position: Int)
        fun onAdapterAction()
        fun getAttachmentOpenCount(attachmentName: String): Int
        fun onFilterClick() {}
    }

    private var freeResource = true
    private var canEdit = false
    /**
     * Checked on every file open; until the host sets it after a permission result, each open only
     * calls onPermissionCheck.
     */
    private var storagePermissionGranted = false

    fun setFreeResource(freeResource: Boolean) {
        this.freeResource = freeResource
    }

    fun setCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
        notifyDataSetChanged()
    }

    fun setStoragePermissionGranted(granted: Boolean) {
        storagePermissionGranted = granted
    }

    fun clearData() {
        folders.clear()
        attachments.clear()
        notifyDataSetChanged()
    }

    /** The server has already matched the query. */
    fun addFolders(list: ArrayList<FolderModel>?, query: String?) {
        // Pages append and nothing is de-duplicated, so loading again without clearData would
        // repeat rows.
        list?.let { folders.addAll(it) }
        notifyDataSetChanged()
    }

    fun addAttachments(list: ArrayList<Attachment>?, query: String?) {
        list?.let { attachments.addAll(it) }
        notifyDataSetChanged()
    }

    fun updateAttachmentName(name: String, position: Int) {
        // Positions count folders first, so the attachment index is the position minus the folder
        // count. Example: with 3 folders, position 5 renames attachments[2], and a position
        // outside the list is ignored.
        val index = position - folders.size
        if (index in attachments.indices) {
            attachments[index].fileName = name
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = folders.size + attachments.size

    override fun getItemViewType(position: Int): Int = if (position < folders.size) FOLDER else FILE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layout = if (viewType == FOLDER) R.layout.item_study_material_folder else R.layout.item_study_material_file
        return ItemHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Set on every bind so recycled holders reflect a later setCanEdit.
        holder.more.visibility = if (canEdit) View.VISIBLE else View.GONE
        if (position < folders.size) {
            val folder = folders[position]
            holder.name.text = folder.name
            holder.detail.text = DateUtils2.getTagsText(folder.tags)
            holder.itemView.setOnClickListener {
                listener.onAdapterAction()
                // onAdapterAction fires before the guest check, so it is reported even when a
                // guest is redirected instead of opening the folder.
                if (!listener.handleGuestAccess()) listener.onFolderOpen(folder)
            }
            holder.more.setOnClickListener { showMenu(it) { edit -> if (edit) listener.onFolderEdit(folder) else listener.onFolderDelete(folder) } }
        } else {
            val attachment = attachments[position - folders.size]
            holder.name.text = attachment.fileName
            // The count is asked of the listener on each bind, which is why open re-binds the row
            // after recording an open.
            holder.detail.text = holder.itemView.context.getString(
                R.string.opened_x_times, listener.getAttachmentOpenCount(attachment.fileName ?: "")
            )
            holder.itemView.setOnClickListener { open(it, attachment) }
            holder.more.setOnClickListener {
                showMenu(it) { edit ->
                    if (edit) listener.onAttachmentRename(attachment, holder.layoutPosition) else listener.onAttachmentDelete(attachment)
                }
            }
        }
    }

    private fun open(view: View, attachment: Attachment) {
        listener.onAdapterAction()
        // Guest redirection is checked before permission, and the open is counted only once both
        // checks pass.
        if (listener.handleGuestAccess()) return
        if (!storagePermissionGranted) {
            listener.onPermissionCheck()
            return
        }
        listener.onAttachmentOpened(attachment.fileName ?: "")
        // Redraws the row so its opened count includes the open just recorded.
        notifyItemChanged(folders.size + attachments.indexOf(attachment))
        try {
            // If no app can view the link, the exception is only logged; the open has already been
            // counted.
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url)))
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logException(e)
        }
    }

    /** Edit (rename) or delete, for editors. */
    private fun showMenu(anchor: View, onPick: (Boolean) -> Unit) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.menuInflater.inflate(R.menu.menu_two_options, popup.menu)
        popup.setOnMenuItemClickListener {
            // Only option_1 means edit; any other item in the menu counts as delete.
            onPick(it.itemId == R.id.option_1)
            true
        }
        popup.show()
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_item_name)
        val detail: TextView = view.findViewById(R.id.tv_item_detail)
        val more: ImageView = view.findViewById(R.id.iv_item_more)
    }

    companion object {
        private const val FOLDER = 1
        private const val FILE = 2
    }
}
