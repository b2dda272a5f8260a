/*
 * Lists a profile tab's items. Each row binds the item's title and subtitle into the row layout,
 * and a tap passes the row's position and its item to the callback.
 */
package co.valmera.app.ui.common.userprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.studentprofile.ProfileTabItemsModel

/**
 * A profile tab's rows: a title with a line under it; a tap hands on the row and its position.
 */
class ProfileTabAdapter(
    private val items: List<ProfileTabItemsModel.Item>,
    private val onClick: (Int, ProfileTabItemsModel.Item) -> Unit
) : RecyclerView.Adapter<ProfileTabAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_profile_tab_title)
        val subtitle: TextView = view.findViewById(R.id.tv_profile_tab_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_profile_tab_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // The position is read at tap time, not bind time, so it follows moves since binding. It
        // can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition, item) }
    }

    override fun getItemCount() = items.size
}
