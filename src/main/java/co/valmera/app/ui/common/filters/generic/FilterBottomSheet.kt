package co.valmera.app.ui.common.filters.generic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet listing each filter's options with a check box; Apply hands the filters, with what is
 * checked in their selectedValues, to the listener.
 */
class FilterBottomSheet : BottomSheetDialogFragment() {

    interface FilterSheetListener {
        fun onFiltersApplied(filters: ArrayList<FilterItem>) {}
        fun onFiltersSelected(filterItem: ArrayList<FilterItem>) {}
    }

    private var filters = ArrayList<FilterItem>()
    private var listener: FilterSheetListener? = null

    fun setFilters(filters: ArrayList<FilterItem>) {
        this.filters = ArrayList(filters)
    }

    fun setFilterItems(filters: ArrayList<FilterItem>) = setFilters(filters)

    fun setListener(listener: FilterSheetListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (filter in filters) {
            list.addView(TextView(context).apply { text = filter.name })
            for (option in filter.options.orEmpty()) {
                list.addView(CheckBox(context).apply {
                    text = option.name
                    isChecked = filter.selectedValues.containsKey(option.id)
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) filter.selectedValues[option.id] = option.name else filter.selectedValues.remove(option.id)
                    }
                })
            }
        }
        list.addView(Button(context).apply {
            text = getString(R.string.apply)
            setOnClickListener {
                listener?.onFiltersApplied(this@FilterBottomSheet.filters)
                listener?.onFiltersSelected(this@FilterBottomSheet.filters)
                dismiss()
            }
        })
        return ScrollView(context).apply { addView(list) }
    }
}
