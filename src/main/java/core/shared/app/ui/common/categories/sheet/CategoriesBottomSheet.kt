/*
 * Fills a checkbox list from CategoriesViewModel's LiveData and keeps the ticked categories in
 * selected. Submit copies that set to the listener. The view model comes from the factory passed
 * in, which must be non-null by the time the view is made. Each emission rebuilds the checkboxes,
 * and categories whose id appears in the response's selectedIds start ticked.
 */
package core.shared.app.ui.common.categories.sheet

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
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.utils.DeeplinkNavigator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import core.shared.app.ui.common.categories.CategorySelectionListener

/**
 * A student's community categories: the sheet loads them, and hands the ticked ones to the
 * listener. Opened from a screen of its own, closing it ends that screen (onSelectionDone);
 * opened elsewhere, the chosen categories lead to the deeplink. A sheet that the system makes
 * again has no listener: it closes, and its screen shows a new one.
 */
class CategoriesBottomSheet(
    private val deeplink: DeeplinkModel? = null,
    private val factory: ViewModelProvider.Factory? = null,
    private val listener: CategorySelectionListener? = null
) : BottomSheetDialogFragment() {

    /**
     * False unless the host sets it, so by default cancelling reports nothing and Submit may
     * follow the deeplink.
     */
    private var openedFromActivity = false
    private val selected = LinkedHashSet<Category>()

    fun setOpenedFromActivity(openedFromActivity: Boolean) {
        this.openedFromActivity = openedFromActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_category_options_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<ProgressBar>(R.id.pb_sheet)
        val options = view.findViewById<LinearLayout>(R.id.ll_sheet_options)
        view.findViewById<Button>(R.id.btn_sheet_back).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_sheet_submit).setOnClickListener {
            // With nothing ticked, the error text shows, the sheet stays open and the listener is
            // not called.
            if (selected.isEmpty()) {
                view.findViewById<TextView>(R.id.tv_sheet_error).visibility = View.VISIBLE
            } else {
                // A copy is handed over, so ticks made later do not change what the listener
                // received.
                listener?.onCategoriesSelected(LinkedHashSet(selected))
                // The deeplink is followed only after the listener has the categories, and only
                // when the sheet was not opened from its own screen and a deeplink was given.
                if (!openedFromActivity && deeplink != null) {
                    DeeplinkNavigator.navigate(requireActivity(), deeplink, null)
                }
                dismiss()
            }
        }
        // The !! throws when the sheet was built without a factory.
        val viewModel = ViewModelProvider(this, factory!!).get(CategoriesViewModel::class.java)
        viewModel.categories.observe(viewLifecycleOwner) { resource ->
            progress.visibility = if (resource.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            // A loading or error state without data changes only the progress bar, and the rows
            // already shown stay.
            val response = resource.data ?: return@observe
            view.findViewById<TextView>(R.id.tv_sheet_title).text = response.title ?: getString(R.string.select_categories)
            // The old rows are removed first, so a second emission does not duplicate them.
            options.removeAllViews()
            response.categories?.forEach { category ->
                options.addView(CheckBox(requireContext()).apply {
                    text = category.name
                    // The == true test leaves the box unticked when selectedIds is null.
                    isChecked = response.selectedIds?.contains(category.id) == true
                    // Pre-ticked categories are added by hand, because the change listener is
                    // attached only after isChecked is set and so never sees that tick.
                    if (isChecked) selected.add(category)
                    setOnCheckedChangeListener { _, checked -> if (checked) selected.add(category) else selected.remove(category) }
                })
            }
        }
        viewModel.fetchCategories()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onCancel runs for back or an outside tap, not for the dismiss() after Submit, so
        // onSelectionDone reports only a sheet closed without choosing.
        if (openedFromActivity) {
            listener?.onSelectionDone()
        }
    }
}
