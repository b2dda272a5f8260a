/*
 * Builds the sheet's rows in code, in a vertical LinearLayout, from the current items list. Rows
 * can be set before or after the view exists: the setters rebind at once when a view is present,
 * and onCreateView binds whatever was set. A tap may dismiss the sheet, then goes to the
 * BottomSheetListener and the AttachmentListener; isOptions picks the AttachmentListener callback.
 */
package co.valmera.app.ui.common.sheets

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import edu.app.core.ui.common.bottomsheet.BottomSheetListener
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with one row per [MyBottomSheetDTO] (its image and title). A tap hands the row
 * and the sheet's tag to the listener, and closes the sheet when dismissOnSelect is set.
 */
class BottomSheetFragment() : BottomSheetDialogFragment() {
    /**
     * Used only by showOptions to show the sheet; the no-argument constructor leaves it, and both
     * listeners, unset.
     */
    private var sheetFragmentManager: FragmentManager? = null
    private var attachmentListener: AttachmentListener? = null
    private var sheetListener: BottomSheetListener? = null
    /**
     * Defaults to closing the sheet on a tap.
     */
    private var dismissOnSelect = true
    /**
     * True after showOptions and false after setItems; it decides whether onOptionSelected or
     * onUploadTypeSelected is called.
     */
    private var isOptions = false
    private var items: List<MyBottomSheetDTO> = ArrayList()
    /**
     * Not null only between onCreateView and onDestroyView, so live rebinding happens only while
     * the view exists.
     */
    private var itemsView: LinearLayout? = null

    constructor(fragmentManager: FragmentManager, listener: AttachmentListener, dismissOnSelect: Boolean = true) : this() {
        this.sheetFragmentManager = fragmentManager
        this.attachmentListener = listener
        this.dismissOnSelect = dismissOnSelect
    }

    constructor(fragmentManager: FragmentManager, listener: BottomSheetListener, dismissOnSelect: Boolean) : this() {
        this.sheetFragmentManager = fragmentManager
        this.sheetListener = listener
        this.dismissOnSelect = dismissOnSelect
    }

    /**
     * The rows of a sheet already shown with show(..).
     */
    fun setItems(items: ArrayList<MyBottomSheetDTO>) {
        this.items = items
        isOptions = false
        // With no view yet, the rows are built later in onCreateView from this list.
        itemsView?.let { bindItems(it) }
    }

    /**
     * Shows the sheet under the tag with these rows.
     */
    fun showOptions(items: List<MyBottomSheetDTO>, tag: String) {
        this.items = items
        isOptions = true
        itemsView?.let { bindItems(it) }
        // The isAdded check stops a second show when the sheet is already up, and with no manager
        // nothing is shown.
        sheetFragmentManager?.let { if (!isAdded) show(it, tag) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        itemsView = layout
        bindItems(layout)
        return layout
    }

    override fun onDestroyView() {
        itemsView = null
        super.onDestroyView()
    }

    private fun bindItems(layout: LinearLayout) {
        layout.removeAllViews()
        // 16dp converted to pixels for this screen: at a density of 2.0 this gives 32 px, used for
        // both padding and icon gap.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        for (item in items) {
            val row = TextView(layout.context)
            row.text = item.title
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(padding, padding, padding, padding)
            row.compoundDrawablePadding = padding
            // With no image the row shows its title alone; the image is a drawable resource id
            // placed left of the text.
            item.image?.let { row.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
            row.setOnClickListener { onItemClick(item) }
            layout.addView(row)
        }
    }

    private fun onItemClick(item: MyBottomSheetDTO) {
        if (dismissOnSelect) {
            // The sheet closes before the listeners run, but the fragment's tag is still read and
            // passed to them.
            dismiss()
        }
        // Both listeners are called when both are set; the BottomSheetListener gets the same call
        // whether the rows came from setItems or showOptions.
        sheetListener?.onBottomSheetItemClick(item, tag)
        attachmentListener?.let {
            if (isOptions) it.onOptionSelected(item, tag) else it.onUploadTypeSelected(item, tag)
        }
    }
}
