package co.valmera.app.ui.tutor.grow.videos.helper

/**
 * The numbered name a video's download takes when its plain name is taken: "Title(1)", ...
 */
object VideoPathHelper {
    val instance: VideoPathHelper get() = this

    fun getFileName(videoTitle: String, index: Int): String = "$videoTitle($index)"

    fun buildPath(tag: String, index: Int): String = getFileName(tag, index)
}
