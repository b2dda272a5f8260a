package co.valmera.app.data.model.jwplayer

/**
 * What a subscriber watched of a course's video: a play (COUNT) or a view (VIEW) with its watched
 * time and last position, as the online player reports it.
 */
data class SubscriberData(
    val courseId: Int,
    val contentId: Int,
    val type: Int,
    val statType: Int,
    val sourceType: Int?,
    val watchedDuration: Long? = null,
    val lastSeek: Long? = null,
    val isUnlimited: Boolean? = null
)
