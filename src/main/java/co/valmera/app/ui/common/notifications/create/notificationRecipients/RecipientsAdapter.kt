/*
 * Keeps a list of RecipientModel and binds each one to a check-box row. A tick is written straight
 * into the model's isSelected, so the models themselves hold the selection that the caller reads
 * back. updateList swaps in a new list reference rather than copying the list.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.notifications.RecipientModel

/**
 * Rows of recipients with a check box each; a tick marks the recipient selected and tells the
 * listener.
 */
class RecipientsAdapter(
        private val context: Context,
        private var recipients: ArrayList<RecipientModel>,
        private val listener: RecipientSelectionListener
) : RecyclerView.Adapter<RecipientsAdapter.RecipientHolder>() {

    interface RecipientSelectionListener {
        fun onRecipientSelected(recipient: RecipientModel, isChecked: Boolean)
    }

    class RecipientHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    fun updateList(recipients: ArrayList<RecipientModel>) {
        this.recipients = recipients
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientHolder =
            RecipientHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_recipient, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: RecipientHolder, position: Int) {
        val recipient = recipients[position]
        // Clearing the listener first stops the isChecked below from firing a recycled row's old
        // listener for a different recipient.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = recipient.name
        holder.checkBox.isChecked = recipient.isSelected
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            recipient.isSelected = isChecked
            listener.onRecipientSelected(recipient, isChecked)
        }
    }

    override fun getItemCount(): Int = recipients.size
}
