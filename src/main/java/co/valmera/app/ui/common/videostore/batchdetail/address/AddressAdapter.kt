/*
 * Binds ShipmentAddressModel items to item_address rows and sends row actions to an
 * AddressListener. The adapter holds the list by reference, and updateList swaps it and redraws
 * every row. Selection and delete report the row's position at click time, so the listener must
 * look it up in the same list the adapter shows.
 */
package co.valmera.app.ui.common.videostore.batchdetail.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel

/**
 * The saved addresses, the default one ticked, each with edit and delete.
 */
class AddressAdapter(
    private var addresses: ArrayList<ShipmentAddressModel>,
    private val listener: AddressListener
) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    interface AddressListener {
        fun onDeleteClicked(position: Int)
        fun onEditClicked(shipmentAddressModel: ShipmentAddressModel)
        fun onAddressSelected(position: Int)
    }

    fun updateList(list: ArrayList<ShipmentAddressModel>) {
        addresses = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))

    override fun getItemCount() = addresses.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = addresses[position]
        holder.name.text = address.name
        // Null or empty fields are left out before joining, and the pin code becomes text only
        // when present. For example, with only address1 A, city C and mobile M set, the line reads
        // "A, C, M".
        holder.address.text = listOfNotNull(address.address1, address.address2, address.landmark, address.city,
            address.state, address.pinCode?.toString(), address.mobile).filter { it.isNotEmpty() }.joinToString(", ")
        // The checked state comes from the model's default flag on each bind, so a tap lasts only
        // if the listener updates the data.
        holder.select.isChecked = ViewUtils.isDefaultSelected(address.isDefault)
        // adapterPosition is read at click time rather than captured at bind, so it follows moved
        // rows. It can be NO_POSITION (-1) while an update is pending.
        holder.select.setOnClickListener { listener.onAddressSelected(holder.adapterPosition) }
        holder.edit.setOnClickListener { listener.onEditClicked(addresses[holder.adapterPosition]) }
        holder.delete.setOnClickListener { listener.onDeleteClicked(holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val select: RadioButton = view.findViewById(R.id.rb_address)
        val name: TextView = view.findViewById(R.id.tv_address_name)
        val address: TextView = view.findViewById(R.id.tv_address)
        val edit: ImageView = view.findViewById(R.id.iv_edit_address)
        val delete: ImageView = view.findViewById(R.id.iv_delete_address)
    }
}
