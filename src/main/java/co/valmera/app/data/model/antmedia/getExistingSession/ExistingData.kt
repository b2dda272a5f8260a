package co.valmera.app.data.model.antmedia.getExistingSession

import co.valmera.app.data.model.liveClasses.LiveSessionCourse

/**
 * A streamed live class as it was created.
 */
class ExistingData(
    var title: String? = null,
    var entityId: Int = -1,
    var type: Int = -1,
    var isSchedule: Int = 0,
    var scheduleTime: Long? = null,
    var expectedDuration: Long = 0,
    var expectedStudents: Int = 0,
    var isWeb: Int = 0,
    var showVideoOnWeb: Int = 0,
    var courses: List<LiveSessionCourse>? = null
)
