/*
 * A RecyclerView adapter over a fixed list of side panel options, each shown by its display name.
 * The click listener is set separately and read at tap time, so it can be set after binding.
 */
package co.valmera.app.ui.common.sidepanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.drawer.DrawerOptionsModel

/**
 * The side panel's options, each by its name; a tap hands the option to the listener.
 */
class DrawerAdapter(private val context: Context, private val options: List<DrawerOptionsModel>) :
    RecyclerView.Adapter<DrawerAdapter.OptionHolder>() {

    /**
     * The parameter is nullable, but this adapter only ever passes a bound option.
     */
    interface DrawerItemClickListener {
        fun onItemClick(item: DrawerOptionsModel?)
    }

    /**
     * Null until setItemClickListener runs; taps before that are ignored.
     */
    private var listener: DrawerItemClickListener? = null

    fun setItemClickListener(listener: DrawerItemClickListener) {
        this.listener = listener
    }

    class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The non-null assertion fails at holder creation if the inflated layout has no
         * tv_option_name.
         */
        val name: TextView = view.findViewById(R.id.tv_option_name)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder =
        OptionHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer_option, parent, false))

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        // The list is given at construction and never replaced, so positions stay in step with
        // getItemCount.
        val option = options[position]
        holder.name.text = option.displayName
        // Reading the listener field at tap time means a listener set later still receives clicks
        // on rows already bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(option) }
    }

    override fun getItemCount(): Int = options.size
}
