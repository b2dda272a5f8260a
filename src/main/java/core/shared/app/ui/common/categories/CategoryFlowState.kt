package core.shared.app.ui.common.categories

/**
 * Where the user's category flow was started from, while one runs; none when the category screen
 * was opened on its own.
 */
object CategoryFlowState {
    private var source: String? = null

    @JvmStatic
    fun start(source: String?) {
        this.source = source
    }

    @JvmStatic
    fun currentSource(): String? = source
}
