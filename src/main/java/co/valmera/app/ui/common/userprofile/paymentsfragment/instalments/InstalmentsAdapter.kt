/*
 * Shows a fee's instalments from the public items list, which callers fill. Each row shows the
 * instalment number, the discounted amount with tax added and formatted as a price, and either
 * paid or the due date converted from the server's timestamp. Taps go to the listener when one is
 * set.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.instalments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.ShareHelper

/**
 * The instalments of one fee (the fee at position in its list): number, amount with tax, due date
 * and whether it is paid.
 */
class InstalmentsAdapter(private val position: Int) : RecyclerView.Adapter<InstalmentsAdapter.InstalmentViewHolder>() {

    interface InstalmentClickListener {
        fun onInstalmentClick(feeTransaction: FeeTransaction)
    }

    /**
     * Callers change this list directly and must notify the adapter themselves.
     */
    val items = ArrayList<FeeTransaction>()
    private var listener: InstalmentClickListener? = null

    fun setInstalmentClickListener(listener: InstalmentClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstalmentViewHolder =
        InstalmentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_instalment, parent, false))

    /**
     * This position is the row's and hides the constructor's property of the same name.
     */
    override fun onBindViewHolder(holder: InstalmentViewHolder, position: Int) {
        val instalment = items[position]
        val context = holder.itemView.context
        holder.title.text = context.getString(R.string.installment_number, instalment.instalmentNumber)
        holder.amount.text = ShareHelper.instance().formatPrice(
            DateUtils2.getAmountWithTax(instalment.discountedAmount, instalment.taxType, instalment.taxValue).toString())
        // Parses the timestamp as ISO with milliseconds and a literal Z, then writes it in the
        // app's default date format.
        val dueDate = DateUtils3.Formatter.convertDateFormat(instalment.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DEFAULT_DATE_FORMAT)
        // Any isPaid value other than YES counts as due.
        holder.status.text = if (instalment.isPaid == AppConstants.YesNoFlag.YES.value) context.getString(R.string.paid)
        else context.getString(R.string.due_on_x, dueDate)
        // With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onInstalmentClick(instalment) }
    }

    class InstalmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a missing view fail when the holder is created, not later on bind.
         */
        val title: TextView = view.findViewById<TextView>(R.id.tv_instalment_title)!!
        val amount: TextView = view.findViewById<TextView>(R.id.tv_instalment_amount)!!
        val status: TextView = view.findViewById<TextView>(R.id.tv_instalment_status)!!
    }
}
