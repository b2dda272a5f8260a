package main.app.core.utils.livedata

/**
 * A value a screen handles once (a LiveData's item): after getContent() it has no content.
 */
class ViewEvent<out T>(private val content: T) {
    private var handled = false

    fun hasContent(): Boolean = !handled

    fun isPending(): Boolean = hasContent()

    fun getContent(): T {
        handled = true
        return content
    }
}
