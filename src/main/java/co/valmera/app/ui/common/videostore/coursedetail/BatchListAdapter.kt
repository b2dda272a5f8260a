/*
 * Shows each batch's name in a row and passes a tapped row's batch to the Listener. The adapter
 * edits the list it was given in place, so the caller's list changes with clearData and addData.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseDetailModel

/**
 * A course's batches (its sub-courses); a tap opens one.
 */
class BatchListAdapter(
    private val context: Context,
    private val items: ArrayList<CourseDetailModel.CourseDetailBatchModel>,
    private val listener: Listener
) : RecyclerView.Adapter<BatchListAdapter.Holder>() {

    interface Listener {
        fun onBatchClicked(folderModel: CourseDetailModel.CourseDetailBatchModel)
    }

    /**
     * Both changing methods redraw the whole list with notifyDataSetChanged.
     */
    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<CourseDetailModel.CourseDetailBatchModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_store_batch, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = items[position].name
        // The position is captured at bind time, and the batch is read from the list when the tap
        // happens.
        holder.itemView.setOnClickListener { listener.onBatchClicked(items[position]) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_batch_name)
    }
}
