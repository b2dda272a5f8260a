package co.valmera.app.data.model.liveClasses

/**
 * A live class as it was created: for a batch (entityId) or for courses, now or at scheduleTime
 * (milliseconds).
 */
class LiveSessionResponse(
    var liveSessionId: Int? = null,
    var title: String? = null,
    var entityId: Int? = null,
    var type: Int? = null,
    var isSchedule: Int? = null,
    var scheduleTime: Long? = null,
    var expectedDuration: Long? = null,
    var expectedStudents: Int? = null,
    var isWeb: Int? = null,
    var showVideoOnWeb: Int? = null,
    var courses: List<LiveSessionCourse>? = null
)

class LiveSessionCourse(var id: Int? = null, var name: String? = null, var subscribers: Int? = null)
