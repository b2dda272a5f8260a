/*
 * Runs one delayed search for RequestedStudentsActivity, posting it to the activity's handler so
 * the fragment is updated on that handler's thread.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import java.util.TimerTask

class SearchQueryTask(private val activity: RequestedStudentsActivity, private val newText: String) : TimerTask() {
    override fun run() {
        activity.handler.post {
            activity.studentsFragment.presenter?.setQuery(newText)
            activity.studentsFragment.fetchStudents(true, activity.statusType)
        }
    }
}
