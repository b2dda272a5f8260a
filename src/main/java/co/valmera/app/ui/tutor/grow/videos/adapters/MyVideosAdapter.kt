/*
 * An adapter over the tutor's videos that fills each row's title and wires its buttons to a
 * MyVideosItemListener set through setListener; a tap on the row itself opens the player screen
 * for that video. Rows come in through updateList, which either replaces or appends them, and
 * reset empties the list; each change redraws the whole list.
 */
package co.valmera.app.ui.tutor.grow.videos.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel
import co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity

/**
 * The tutor's videos: a tap plays the row's video; each row shares its video to WhatsApp or
 * another app, downloads it or deletes it.
 */
class MyVideosAdapter : RecyclerView.Adapter<MyVideosAdapter.VideoHolder>() {

    interface MyVideosItemListener {
        fun getCourseId(): Int?

        fun onDeleteClick(videoId: String)

        /**
         * Shares the video (downloading it first when needed), to WhatsApp or to any app.
         */
        fun onDownload(shareWhatsapp: Boolean, downloadTag: String?, originalUrl: String?, shareContent: String?)

        /**
         * Downloads the video only.
         */
        fun onShare(downloadTag: String?, originalUrl: String?, shareContent: String?)
    }

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_video_title)
        val whatsapp: View = view.findViewById(R.id.tv_whatsapp)
        val share: View = view.findViewById(R.id.tv_share)
        val download: View = view.findViewById(R.id.tv_download)
        val delete: View = view.findViewById(R.id.tv_delete)
    }

    /**
     * Owned by the adapter; callers change it only through updateList and reset.
     */
    private val videos = ArrayList<MyVideoTemplateModel>()
    /**
     * With no listener set, the row buttons do nothing.
     */
    private var listener: MyVideosItemListener? = null

    fun setListener(listener: MyVideosItemListener) {
        this.listener = listener
    }

    /**
     * When clear is true, list replaces the current rows; when false, it is appended after them,
     * so 20 rows plus a page of 10 gives 30.
     */
    fun updateList(list: List<MyVideoTemplateModel>, clear: Boolean) {
        if (clear) {
            videos.clear()
        }
        videos.addAll(list)
        notifyDataSetChanged()
    }

    fun reset() {
        videos.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_video, parent, false))

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val video = videos[position]
        holder.title.text = video.videoTitle
        // Each handler captures the video bound now; binding the holder again replaces the
        // handlers.
        holder.itemView.setOnClickListener {
            it.context.startActivity(GrowVideoPlayActivity.createIntent(it.context, video, "SOURCE_SCREEN_MY_VIDEOS"))
        }
        // Both share buttons go to onDownload and differ only in its first flag; the download
        // button goes to onShare. Null fields of the video are passed on as they are.
        holder.whatsapp.setOnClickListener { listener?.onDownload(true, video.videoTitle, video.videoUrl, video.shareText) }
        holder.share.setOnClickListener { listener?.onDownload(false, video.videoTitle, video.videoUrl, video.shareText) }
        holder.download.setOnClickListener { listener?.onShare(video.videoTitle, video.videoUrl, video.shareText) }
        // A video without an id can't be deleted from here: the tap is ignored.
        holder.delete.setOnClickListener { video.videoId?.let { listener?.onDeleteClick(it) } }
    }
}
