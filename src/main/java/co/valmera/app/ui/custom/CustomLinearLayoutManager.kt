/*
 * Switches a LinearLayoutManager's vertical scrolling on or off at runtime. canScrollVertically
 * reports false while verticalScrollEnabled is false, and otherwise defers to the superclass.
 */
package co.valmera.app.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

class CustomLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)

    @JvmField
    var verticalScrollEnabled = true

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun canScrollVertically(): Boolean {
        return verticalScrollEnabled && super.canScrollVertically()
    }
}
