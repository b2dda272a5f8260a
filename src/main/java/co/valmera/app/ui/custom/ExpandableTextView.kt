package co.valmera.app.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text shown cut to its first trimLength characters until toggled open; toggled again, it is cut
 * again.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var trimLength = 200
    // Set by setText, which the TextView constructor calls before this class's fields are set.
    private var original: CharSequence? = null
    private var trimmed = true

    val originalLength: Int get() = original?.length ?: 0

    fun isTrimmed() = trimmed && originalLength > trimLength

    override fun setText(text: CharSequence?, type: BufferType?) {
        original = text ?: ""
        super.setText(shown(), type)
    }

    fun toggle() {
        trimmed = !trimmed
        super.setText(shown(), BufferType.NORMAL)
    }

    private fun shown(): CharSequence =
        if (isTrimmed()) original!!.subSequence(0, trimLength).toString() + "…" else original ?: ""
}
