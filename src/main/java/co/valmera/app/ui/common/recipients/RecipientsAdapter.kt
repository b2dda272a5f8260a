/*
 * Shows each string in items as a chip in a RecyclerView. While removable is true, each chip also
 * has an icon that reports the chip's position to the listener. setItems, clear and setRemovable
 * each replace state and rebind every row. The adapter never drops an item itself, so the
 * listener's owner must remove it and pass the new list to setItems.
 */
package co.valmera.app.ui.common.recipients

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/**
 * The chips of whom a notification goes to ("3 Batch(s)", "2 Course(s)", an app-downloads
 * audience). While removable, each chip has a cross that asks the listener to remove it.
 */
class RecipientsAdapter(
        private val context: Context,
        private var items: ArrayList<String>,
        private var removable: Boolean,
        private val listener: Listener
) : RecyclerView.Adapter<RecipientsAdapter.ChipHolder>() {

    interface Listener {
        /**
         * Defaults to a no-op, so the remove icon does nothing unless the listener overrides this.
         */
        fun removeRecipientAt(position: Int) {}
    }

    class ChipHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_recipient_label)
        val remove: ImageView = view.findViewById(R.id.iv_remove_recipient)
    }

    fun setItems(items: ArrayList<String>) {
        // Copies the list, so later changes to the caller's list do not show until setItems is
        // called again.
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    fun clear() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    fun setRemovable(removable: Boolean) {
        this.removable = removable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipHolder =
            ChipHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_recipient_chip, parent, false))

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        holder.label.text = items[position]
        holder.remove.visibility = if (removable) View.VISIBLE else View.GONE
        holder.remove.setOnClickListener {
            // The position is read at click time rather than at bind time, so it stays correct
            // after other chips move. NO_POSITION, during a pending layout, is ignored.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) {
                listener.removeRecipientAt(at)
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
