package co.valmera.app.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The signed-in user's name and contact that screens draw over their content when the
 * organisation marks the user's screen (the stored revolve state). On a player the mark moves to
 * another corner every few seconds while it revolves.
 */
class RevolveTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var corner = 0
    private val move = object : Runnable {
        override fun run() {
            corner = (corner + 1) % 4
            val parent = parent as? View
            if (parent != null) {
                translationX = if (corner % 2 == 1) (parent.width - width).toFloat().coerceAtLeast(0f) else 0f
                translationY = if (corner >= 2) (parent.height - height).toFloat().coerceAtLeast(0f) else 0f
            }
            postDelayed(this, REVOLVE_MS)
        }
    }

    fun startRevolving() {
        text = details
        visibility = if (visible) View.VISIBLE else View.GONE
        removeCallbacks(move)
        if (visible) postDelayed(move, REVOLVE_MS)
    }

    fun pauseRevolving() {
        removeCallbacks(move)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(move)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val REVOLVE_MS = 5000L
        private var details: String = ""
        private var visible: Boolean = false

        @JvmStatic
        fun setText(text: String) {
            details = text
        }

        @JvmStatic
        fun setVisible(show: Boolean) {
            visible = show
        }
    }
}
