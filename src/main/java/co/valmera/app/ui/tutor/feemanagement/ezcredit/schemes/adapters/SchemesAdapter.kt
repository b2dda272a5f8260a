/*
 * Keeps its own copy of the scheme list, which updateSchemes replaces whole before redrawing. Each
 * row shows the name, the tenure in months through x_months and the interest rate through
 * x_percent_interest.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme

/**
 * One row per EMI scheme: its name, tenure and interest.
 */
class SchemesAdapter : RecyclerView.Adapter<SchemesAdapter.SchemeViewHolder>() {

    /**
     * Filled by copying, so later changes to the caller's list do not reach the rows until the
     * next updateSchemes.
     */
    private val schemes = ArrayList<EzCreditScheme>()

    /**
     * An empty list leaves no rows.
     */
    fun updateSchemes(list: List<EzCreditScheme>) {
        schemes.clear()
        schemes.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = schemes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchemeViewHolder =
        SchemeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ezcredit_scheme, parent, false))

    override fun onBindViewHolder(holder: SchemeViewHolder, position: Int) {
        val scheme = schemes[position]
        val context = holder.itemView.context
        holder.name.text = scheme.name
        holder.tenure.text = context.getString(R.string.x_months, scheme.tenureMonths)
        holder.interest.text = context.getString(R.string.x_percent_interest, scheme.interestRate)
    }

    class SchemeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout without these ids fail when the row is created, not later on bind.
         */
        val name: TextView = view.findViewById<TextView>(R.id.tv_scheme_name)!!
        val tenure: TextView = view.findViewById<TextView>(R.id.tv_scheme_tenure)!!
        val interest: TextView = view.findViewById<TextView>(R.id.tv_scheme_interest)!!
    }
}
