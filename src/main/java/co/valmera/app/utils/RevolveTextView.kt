package co.valmera.app.utils

/**
 * The signed-in user's name and contact that screens draw over their content when the
 * organisation marks the user's screen (the stored revolve state).
 */
object RevolveTextView {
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

    @JvmStatic
    fun getText(): String = details

    @JvmStatic
    fun isVisible(): Boolean = visible
}
