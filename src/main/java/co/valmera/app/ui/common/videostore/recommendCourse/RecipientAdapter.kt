/*
 * Shows each recipient as a padded TextView chip built in code. When removable, the label comes
 * from the recipient_removable string and a tap removes that recipient and redraws.
 * updateRecipients copies the given list, so later removals change only the adapter's copy, and
 * selectedRecipients returns that copy directly.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser

/**
 * The chosen recipients, one chip each; a removable chip drops its recipient when tapped.
 */
class RecipientAdapter(
    private val context: Context,
    private var recipients: ArrayList<RecommendUser>,
    private val removable: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<RecipientAdapter.ViewHolder>() {

    interface Listener

    class ViewHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    fun updateRecipients(list: ArrayList<RecommendUser>) {
        /**
         * Copied so that removals by tapping don't reach the caller's list. The constructor's list
         * is used as given, so before the first update removals do change the caller's list.
         */
        recipients = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy.
     */
    fun selectedRecipients(): ArrayList<RecommendUser> = recipients

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(16, 8, 16, 8) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recipient = recipients[position]
        holder.chip.text = if (removable) context.getString(R.string.recipient_removable, recipient.name) else recipient.name
        holder.chip.setOnClickListener {
            if (removable) {
                // remove drops the first element equal to recipient.
                recipients.remove(recipient)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = recipients.size
}
