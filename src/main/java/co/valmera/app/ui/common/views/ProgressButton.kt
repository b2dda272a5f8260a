/*
 * Builds its three children in code: an icon, a progress wheel and a label, laid out in a centred
 * horizontal row on the primary colour, with the wheel hidden at first. showLoading swaps the icon
 * for the wheel, or back, and sets the label, while setState changes the icon first and then does
 * the same. isLoading is read from the wheel's visibility, so it always reflects the last
 * showLoading call.
 */
package co.valmera.app.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import co.valmera.app.R

/**
 * A button that shows its label with an icon, or a progress wheel with a message while its work
 * runs.
 */
class ProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val progress = ProgressBar(context)
    private val label = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        label.setTextColor(ContextCompat.getColor(context, R.color.white))
        label.setPadding(16, 0, 16, 0)
        // LayoutParams and setPadding take pixel counts, so these 48s and 16s are pixels rather
        // than dp.
        addView(icon, LayoutParams(48, 48))
        addView(progress, LayoutParams(48, 48))
        addView(label)
        progress.visibility = GONE
    }

    val text: CharSequence get() = label.text

    val isLoading: Boolean get() = progress.visibility == VISIBLE

    fun setState(loading: Boolean, text: String, @DrawableRes iconRes: Int) {
        icon.setImageResource(iconRes)
        showLoading(loading, text)
    }

    fun showLoading(loading: Boolean, text: String) {
        label.text = text
        progress.visibility = if (loading) VISIBLE else GONE
        // After this line exactly one of the icon and the wheel is visible.
        icon.visibility = if (loading) GONE else VISIBLE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled buttons are drawn at half opacity, and enabling them restores full opacity.
        alpha = if (enabled) 1f else 0.5f
    }
}
