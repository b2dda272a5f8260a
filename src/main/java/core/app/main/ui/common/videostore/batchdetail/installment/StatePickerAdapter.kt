/*
 * Shows the states in shown as radio buttons and keeps exactly one, selected, checked by key. A
 * tap makes the tapped state the selection, redraws every row, then tells the listener.
 */
package core.app.main.ui.common.videostore.batchdetail.installment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

/**
 * The states a course is sold in, one to pick.
 */
class StatePickerAdapter(
    private val states: ArrayList<GetOverviewModel.States>,
    private val shown: ArrayList<GetOverviewModel.States>,
    private var selected: GetOverviewModel.States,
    private val listener: StateSelectListener
) : RecyclerView.Adapter<StatePickerAdapter.Holder>() {

    interface StateSelectListener {
        fun onStateSelected(countryResponse: GetOverviewModel.States)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_state, parent, false))

    /**
     * Rows come only from shown, one per entry.
     */
    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val state = shown[position]
        holder.name.text = state.name
        // Compared by key, so an equal state held as a different object still shows checked.
        holder.name.isChecked = state.key == selected.key
        holder.name.setOnClickListener {
            selected = state
            // Redrawing all rows clears the radio of the state picked before; without it two rows
            // could stay checked.
            notifyDataSetChanged()
            listener.onStateSelected(state)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: RadioButton = view.findViewById(R.id.rb_state)
    }
}
