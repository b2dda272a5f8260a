/*
 * Builds the filter views in code inside the container, one block per filter. A range filter gets
 * two number fields tagged "key:min" and "key:max". A radio filter gets a RadioGroup tagged with
 * its key, holding buttons tagged with their option. Any other filter gets loose checkboxes tagged
 * with a (key, option) pair. readChoices finds each view again by these tags and writes the picks
 * into the very FilterItem objects passed to setFilters. Apply, Clear and the "see all" round trip
 * to AllFiltersActivity each read or rebuild that shared state, so the views and the items stay in
 * step.
 */
package co.valmera.app.ui.common.filters.generic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The filters of a list, each as its options (ticks or one pick) or a min-max range; "see all"
 * opens a filter's whole option list. Apply hands the filters, with what is picked in their
 * selectedValues or selected range, to the listener.
 */
class FilterBottomSheet : BottomSheetDialogFragment() {

    /**
     * Both callbacks default to doing nothing, so a listener overrides only the one it needs;
     * Apply calls both with the same list.
     */
    interface FilterSheetListener {
        fun onFiltersApplied(filters: ArrayList<FilterItem>) {}
        fun onFiltersSelected(filterItem: ArrayList<FilterItem>) {}
    }

    private var listener: FilterSheetListener? = null
    private var filters = arrayListOf<FilterItem>()
    /**
     * Null until onCreateView; showFilters and readChoices return early while it is unset.
     */
    private var container: LinearLayout? = null

    fun setListener(listener: FilterSheetListener) {
        this.listener = listener
    }

    /**
     * Keeps the given list itself, and its items are changed in place. Call this before the view
     * is made, since the views are built in onCreateView and rebuilt only by Clear or a "see all"
     * result.
     */
    fun setFilters(filters: ArrayList<FilterItem>) {
        this.filters = filters
    }

    fun setFilterItems(filters: ArrayList<FilterItem>) = setFilters(filters)

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_filter_bottom_sheet, parent, false)
        container = view.findViewById(R.id.ll_filters)
        showFilters()
        view.findViewById<Button>(R.id.btn_apply_filters).setOnClickListener {
            // The picks must be read into the items before copying, so the listener sees them. The
            // copy is a new list holding the same FilterItem objects.
            readChoices()
            val chosen = ArrayList(filters)
            listener?.onFiltersApplied(chosen)
            listener?.onFiltersSelected(chosen)
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_clear_filters).setOnClickListener {
            // A selectedMax of 0 marks a range as unchosen, so the rebuilt fields fall back to the
            // filter's own limits.
            filters.forEach {
                it.selectedValues.clear()
                it.selectedMin = 0
                it.selectedMax = 0
            }
            showFilters()
        }
        return view
    }

    private fun showFilters() {
        val layout = container ?: return
        layout.removeAllViews()
        val context = layout.context
        filters.forEachIndexed { position, filter ->
            layout.addView(TextView(context).apply { text = filter.name })
            when (filter.type) {
                "range" -> {
                    // A range with selectedMax 0 shows its limits. For example, limits 100 and 500
                    // show as 100 and 500 until a range of 200 to 300 has been applied; after
                    // that, 200 and 300 show.
                    layout.addView(numberField(filter.key + ":min", if (filter.selectedMax != 0) filter.selectedMin else filter.minValue))
                    layout.addView(numberField(filter.key + ":max", if (filter.selectedMax != 0) filter.selectedMax else filter.maxValue))
                }
                "radio" -> {
                    // The group is tagged with the filter key, so readChoices can find the group,
                    // and then its checked button, by that key.
                    val group = RadioGroup(context).apply { tag = filter.key }
                    optionsOf(filter).forEach { option ->
                        group.addView(RadioButton(context).apply {
                            text = option.name
                            tag = option
                            // Picks are keyed by option id, so an option is shown checked when its
                            // id is in selectedValues.
                            isChecked = filter.selectedValues.containsKey(option.id)
                        })
                    }
                    layout.addView(group)
                }
                else -> optionsOf(filter).forEach { option ->
                    layout.addView(CheckBox(context).apply {
                        text = option.name
                        // Checkboxes sit directly in the layout, not in a group, so each one
                        // carries its filter key with its option for readChoices to match back.
                        tag = filter.key to option
                        isChecked = filter.selectedValues.containsKey(option.id)
                    })
                }
            }
            // Only option filters with a typeId above 0 get a "see all" button; range filters
            // never do.
            if (filter.typeId > 0 && filter.type != "range") {
                layout.addView(Button(context).apply {
                    text = getString(R.string.see_all)
                    setOnClickListener { openAllOptions(position, filter) }
                })
            }
        }
    }

    /** The filter's options with those chosen from its whole list. */
    private fun optionsOf(filter: FilterItem): List<FilterItem.Option> = filter.options.orEmpty() +
        filter.selectedValues.filter { (id, _) -> filter.options.orEmpty().none { it.id == id } }.map { FilterItem.Option(it.key, it.value) }

    /**
     * The tag is what readChoices looks the field up by; the input type lets only digits be typed.
     */
    private fun numberField(tag: String, value: Int) = EditText(requireContext()).apply {
        this.tag = tag
        inputType = InputType.TYPE_CLASS_NUMBER
        setText(value.toString())
    }

    private fun readChoices() {
        val layout = container ?: return
        filters.forEach { filter ->
            when (filter.type) {
                "range" -> {
                    // Empty or non-numeric text falls back to the limit. For example, a cleared
                    // max field with maxValue 500 stores 500.
                    filter.selectedMin = layout.findViewWithTag<EditText>(filter.key + ":min").text.toString().toIntOrNull() ?: filter.minValue
                    filter.selectedMax = layout.findViewWithTag<EditText>(filter.key + ":max").text.toString().toIntOrNull() ?: filter.maxValue
                }
                "radio" -> {
                    val group = layout.findViewWithTag<RadioGroup>(filter.key)
                    filter.selectedValues.clear()
                    // checkedRadioButtonId is -1 when nothing is checked, and findViewById(-1)
                    // gives null, so the filter is left with no pick.
                    group.findViewById<RadioButton>(group.checkedRadioButtonId)?.let {
                        val option = it.tag as FilterItem.Option
                        filter.selectedValues[option.id] = option.name
                    }
                }
                else -> filter.selectedValues.clear()
            }
        }
        // Checkbox filters were emptied above; this pass refills them from the boxes that are
        // checked. Radio buttons sit inside their groups, not directly in the layout, and are not
        // CheckBoxes, so they are skipped.
        for (i in 0 until layout.childCount) {
            val box = layout.getChildAt(i) as? CheckBox ?: continue
            val (key, option) = box.tag as Pair<*, *>
            if (box.isChecked) {
                // Picks made in the full list are shown as extra boxes by optionsOf, so they are
                // read back here and kept.
                filters.first { it.key == key }.selectedValues[(option as FilterItem.Option).id] = option.name
            }
        }
    }

    private fun openAllOptions(position: Int, filter: FilterItem) {
        // The current ticks and ranges are saved first, because the rebuild after the result
        // redraws every filter from its item.
        readChoices()
        val selected = HashMap<Int, NameId>()
        // Ids that are not integers are left out of what is sent: "12" goes as 12, "abc" is
        // dropped.
        filter.selectedValues.forEach { (id, name) -> id.toIntOrNull()?.let { selected[it] = NameId(name, it) } }
        // POSITION comes back with the result, to tell which filter the returned picks belong to.
        startActivityForResult(Intent(requireContext(), AllFiltersActivity::class.java)
            .putExtra("EXTRA_TYPE_ID", filter.typeId)
            .putExtra("EXTRA_TITLE", filter.name)
            .putExtra("EXTRA_TYPE", filter.type)
            .putExtra("SELECTED_IDS", selected)
            .putExtra("POSITION", position), REQUEST_ALL_OPTIONS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled screen or an empty result leave the filters as they
        // are.
        if (requestCode != REQUEST_ALL_OPTIONS || resultCode != Activity.RESULT_OK || data == null) return
        // A missing POSITION reads as -1, which getOrNull turns into null, so nothing changes.
        val filter = filters.getOrNull(data.getIntExtra("POSITION", -1)) ?: return
        @Suppress("UNCHECKED_CAST")
        val chosen = data.getSerializableExtra("SELECTED_IDS") as? HashMap<Int, NameId> ?: return
        // The full-list picks replace the filter's own, keyed by the id as text. showFilters then
        // draws them through optionsOf.
        filter.selectedValues.clear()
        chosen.values.forEach { filter.selectedValues[it.id.toString()] = it.name }
        showFilters()
    }

    companion object {
        /**
         * Request code for the "see all" screen, matched again in onActivityResult.
         */
        private const val REQUEST_ALL_OPTIONS = 4101
    }
}
