package co.valmera.app.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A scroll view that says when its end has been scrolled to (a declaration read to its end).
 */
class BottomReachedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private var listener: (() -> Unit)? = null

    fun setOnBottomReachedListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val child = getChildAt(childCount - 1) ?: return
        if (child.bottom - (height + scrollY) <= 0) {
            listener?.invoke()
        }
    }
}
