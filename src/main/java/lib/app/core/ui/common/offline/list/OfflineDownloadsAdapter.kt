/*
 * Shows DownloadItem rows backed by two caller-owned lists: items holds every download and
 * filtered holds the rows on screen. setData and sortBy rebuild filtered from items through
 * select, using the last search query and the current sort type. The Filter does the same work for
 * a new query and stores that query when it publishes. Each rebuild redraws the whole list and
 * reports the shown count to the listener. Taps are routed to the listener by content type and
 * download state.
 */
package lib.app.core.ui.common.offline.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.utils.AppConstants
import com.google.android.exoplayer2.offline.Download
import lib.app.core.data.model.offline.DownloadItem

/**
 * A course's downloaded items, filtered by title and sorted by sortBy. A tap opens a document,
 * plays a finished video, or reports a video whose download is gone; the more icon asks for the
 * item's menu.
 */
class OfflineDownloadsAdapter(
    private val items: ArrayList<DownloadItem>,
    private val filtered: ArrayList<DownloadItem>,
    private val listener: Listener
) : RecyclerView.Adapter<OfflineDownloadsAdapter.ViewHolder>(), Filterable {

    /**
     * Callbacks to the hosting screen. onEmptyStateChanged gets the number of rows now shown,
     * which is 0 when nothing matches.
     */
    interface Listener {
        fun onEmptyStateChanged(count: Int)
        fun onItemClicked(item: DownloadItem)
        fun onPlayClicked(item: DownloadItem)
        fun onMissingFile(item: DownloadItem)
        fun onItemMenuClicked(item: DownloadItem)
    }

    /**
     * The last published search text. When it is empty, every item matches.
     */
    private var query = ""
    /**
     * Set by sortBy. Its starting value of 0 falls into the newest-download order.
     */
    private var sortType = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_offline_item_title)
        val status: TextView = view.findViewById(R.id.tv_offline_item_status)
        val more: ImageView = view.findViewById(R.id.iv_offline_item_more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_offline_download, parent, false)
    )

    override fun getItemCount() = filtered.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filtered[position]
        holder.title.text = item.title
        holder.status.text = holder.itemView.context.getString(statusText(item))
        holder.itemView.setOnClickListener {
            // A document opens whatever its state. A video plays only when its attached player
            // download is completed. A video that is neither queued nor downloading is reported
            // missing, and a tap on one that is still queued or downloading does nothing.
            when {
                isDocument(item) -> listener.onItemClicked(item)
                item.download?.state == Download.STATE_COMPLETED -> listener.onPlayClicked(item)
                item.status != Download.STATE_QUEUED && item.status != Download.STATE_DOWNLOADING ->
                    listener.onMissingFile(item)
            }
        }
        holder.more.setOnClickListener { listener.onItemMenuClicked(item) }
    }

    private fun isDocument(item: DownloadItem) = item.type == AppConstants.ContentType.DOCUMENT.value.toString()

    /**
     * A document always shows done. A video maps its stored status, so -1 (unknown) and any
     * unlisted state show stopped.
     */
    private fun statusText(item: DownloadItem) = when {
        isDocument(item) -> R.string.offline_status_done
        else -> when (item.status) {
            Download.STATE_COMPLETED -> R.string.offline_status_done
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING -> R.string.offline_status_downloading
            Download.STATE_FAILED -> R.string.offline_status_failed
            else -> R.string.offline_status_stopped
        }
    }

    /** The item of content id takes the download state that the tracker reported. */
    fun updateStatus(id: String, status: Int) {
        // The status is set on the full list, and the visible row, if any, is redrawn. After a
        // rebuild, filtered holds the same objects as items, so the row shows the new state.
        items.firstOrNull { it.id == id }?.status = status
        val index = filtered.indexOfFirst { it.id == id }
        if (index >= 0) notifyItemChanged(index)
    }

    fun setData(data: HashMap<String, DownloadItem>) {
        // Replaces every item with the map's values. apply then reapplies the current query and
        // sort.
        items.clear()
        items.addAll(data.values)
        apply()
    }

    /** 1 by title, 3 last opened first; 2 and any other newest download first. */
    fun sortBy(type: Int) {
        sortType = type
        apply()
    }

    private fun apply() {
        filtered.clear()
        filtered.addAll(select(items, query))
        notifyDataSetChanged()
        listener.onEmptyStateChanged(filtered.size)
    }

    private fun select(list: List<DownloadItem>, text: String): List<DownloadItem> {
        // An empty text keeps every item. Otherwise a title matches when it contains the text,
        // ignoring case, and a null title never matches a non-empty query.
        val matching = list.filter { text.isEmpty() || it.title?.contains(text, ignoreCase = true) == true }
        return when (sortType) {
            // Null titles sort as empty and so come first. For example, null, "alpha" and "Beta"
            // stay in that order.
            1 -> matching.sortedBy { it.title?.lowercase() ?: "" }
            3 -> matching.sortedByDescending { it.openedAt }
            else -> matching.sortedByDescending { it.downloadedAt }
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            // Filters a copy of items by the new constraint rather than the stored query. The sort
            // type in force at this moment applies.
            values = select(ArrayList(items), constraint?.toString() ?: "")
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The query is stored here so that later setData and sortBy calls keep filtering by
            // it.
            query = constraint?.toString() ?: ""
            filtered.clear()
            filtered.addAll(results?.values as? List<DownloadItem> ?: emptyList())
            notifyDataSetChanged()
            listener.onEmptyStateChanged(filtered.size)
        }
    }
}
