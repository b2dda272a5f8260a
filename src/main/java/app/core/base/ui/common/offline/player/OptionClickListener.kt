package app.core.base.ui.common.offline.player

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * The click of a popup menu's item whose view id is idBase plus the option's index: marks that item
 * selected among its siblings, hands its option on and closes the popup.
 */
class OptionClickListener<T>(
    private val optionAt: (Int) -> T?,
    private val onSelected: (T?) -> Unit,
    private val idBase: Int,
    private val popup: PopupWindow?
) : View.OnClickListener {

    override fun onClick(v: View) {
        (v.parent as? ViewGroup)?.let { parent ->
            for (i in 0 until parent.childCount) parent.getChildAt(i).isSelected = parent.getChildAt(i) == v
        }
        onSelected(optionAt(v.id - idBase))
        popup?.dismiss()
    }
}
