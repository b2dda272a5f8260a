/*
 * Binds each LiveCourseModel to a row whose check box both shows and changes the model's
 * isSelected flag (1 or 0), and reports every change to the listener. The list is the caller's own
 * ArrayList, so updateCourses and row ticks change it in place, and getCourses returns that same
 * list.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel

/**
 * The courses with a check each; the class's own course (entityId) stays checked.
 */
class CourseListAdapter(
    private val courses: ArrayList<LiveCourseModel>,
    private val listener: OnCourseSelectedListener,
    private val entityId: Int
) : RecyclerView.Adapter<CourseListAdapter.CourseHolder>() {

    interface OnCourseSelectedListener {
        fun onCourseSelectionChanged(liveCourseModel: LiveCourseModel, position: Int, added: Boolean)
    }

    class CourseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_course)
        val subscribers: TextView = view.findViewById(R.id.tv_subscribers)
    }

    fun updateCourses(clear: Boolean, list: List<LiveCourseModel>) {
        if (clear) {
            courses.clear()
        }
        courses.addAll(list)
        notifyDataSetChanged()
    }

    fun getCourses(): List<LiveCourseModel> = courses

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CourseHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_course, parent, false))

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val course = courses[position]
        // The old listener is removed first, so setting isChecked on a recycled row cannot fire it
        // and change the previous course's isSelected.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = course.name
        holder.check.isChecked = course.isSelected == 1
        // The user cannot change the class's own course; every other row can be ticked or
        // unticked.
        holder.check.isEnabled = course.courseId != entityId
        // A null subscriber count is shown as 0 students.
        holder.subscribers.text = holder.itemView.context.getString(R.string.n_students, course.subscribers ?: 0)
        holder.check.setOnCheckedChangeListener { _, checked ->
            course.isSelected = if (checked) 1 else 0
            // adapterPosition is read at tap time, so it reflects any moves made since the row was
            // bound.
            listener.onCourseSelectionChanged(course, holder.adapterPosition, checked)
        }
    }
}
