/*
 * Shows a sheet of check boxes rebuilt from the last category response whenever a response arrives
 * or the view is created. Ticks are kept in an insertion-ordered set. The host pushes data in
 * through onCategoryResponse and toggles the spinner through showProgress and hideProgress, and
 * user actions flow out through the listener. Because render returns early until a view exists, a
 * response delivered before onViewCreated is stored and drawn later, so either call order works.
 */
package core.shared.app.ui.common.chat.options

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Offers the community categories to tick; each change and the submit (with at least one ticked)
 * go to the listener, as do back (reload) and cancelling the sheet (close). A sheet that the
 * system makes again has no listener: it closes, and its screen shows a new one.
 */
class OptionsBottomSheet(private val listener: OptionsBottomSheetListener? = null) : BottomSheetDialogFragment() {

    interface OptionsBottomSheetListener {
        fun onBackClicked()

        fun onCategoriesChanged(selectedItems: HashSet<Category>)

        fun onCategoriesSubmitted(selectedItems: HashSet<Category>)

        fun closeScreen()
    }

    private var response: CategoryResponseModel.CategoryResponse? = null
    /**
     * Ticked categories in tick or preselection order; lookups and removals use Category equality.
     */
    private val selected = LinkedHashSet<Category>()
    private var progress: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no listener none of the sheet's actions could reach anyone, so it closes itself;
        // the state-loss variant lets the dismiss go through even after state has been saved.
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_category_options_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progress = view.findViewById(R.id.pb_sheet)
        view.findViewById<Button>(R.id.btn_sheet_back).setOnClickListener { listener?.onBackClicked() }
        view.findViewById<Button>(R.id.btn_sheet_submit).setOnClickListener {
            if (selected.isEmpty()) {
                view.findViewById<TextView>(R.id.tv_sheet_error).visibility = View.VISIBLE
            } else {
                listener?.onCategoriesSubmitted(LinkedHashSet(selected))
            }
        }
        render()
    }

    fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {
        this.response = response
        // Each new response replaces the ticks with exactly the categories whose id is in
        // selectedIds, so earlier user ticks are dropped. Example: ids 1, 2, 3 with selectedIds
        // [2] leave only category 2 ticked, and a null selectedIds ticks none.
        selected.clear()
        response?.categories?.filter { response.selectedIds?.contains(it.id) == true }?.let { selected.addAll(it) }
        render()
    }

    private fun render() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_sheet_title).text = response?.title ?: getString(R.string.select_categories)
        val options = view.findViewById<LinearLayout>(R.id.ll_sheet_options)
        options.removeAllViews()
        response?.categories?.forEach { category ->
            options.addView(CheckBox(requireContext()).apply {
                text = category.name
                // The box is checked before its change listener is attached, so drawing
                // preselected boxes does not fire onCategoriesChanged.
                isChecked = selected.contains(category)
                setOnCheckedChangeListener { _, checked ->
                    if (checked) selected.add(category) else selected.remove(category)
                    listener?.onCategoriesChanged(LinkedHashSet(selected))
                }
            })
        }
    }

    fun showProgress() {
        progress?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress?.visibility = View.GONE
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling the sheet, by back press or touching outside, asks the host to close the
        // whole screen.
        listener?.closeScreen()
    }
}
