/*
 * Binds offline courses into a RecyclerView using two lists: courses holds every course and
 * filtered holds the rows shown. updateCourses refills both with the same items. The Filter
 * rebuilds filtered from courses by a case-insensitive name match, then reports the new size to
 * the callback. A tap on a row calls back with the course bound to it.
 */
package common.app.core.ui.common.offline.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import lib.app.core.data.model.offline.CourseData2

/**
 * The courses with downloads, filtered by name; a tap opens the course.
 */
class CourseListAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseData2>,
    private val filtered: ArrayList<CourseData2>,
    private val callback: CourseListCallback
) : RecyclerView.Adapter<CourseListAdapter.ViewHolder>(), Filterable {

    interface CourseListCallback {
        fun onCourseClicked(course: CourseData2)
        fun onFilteredCountChanged(size: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_offline_course_name)
        val count: TextView = view.findViewById(R.id.tv_offline_course_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offline_course, parent, false))

    override fun getItemCount() = filtered.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = filtered[position]
        holder.name.text = course.getCourseName()
        // The download count picks the plural form and also fills its placeholder.
        holder.count.text = context.resources.getQuantityString(
            R.plurals.offline_download_count, course.getDownloadCount(), course.getDownloadCount()
        )
        holder.itemView.setOnClickListener { callback.onCourseClicked(course) }
    }

    fun updateCourses(list: ArrayList<CourseData2>) {
        courses.clear()
        courses.addAll(list)
        filtered.clear()
        filtered.addAll(list)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            val text = constraint?.toString() ?: ""
            // An empty or null constraint keeps every course, and a course with a null name
            // matches only then; e.g. "bio" matches "Biology".
            values = courses.filter { text.isEmpty() || it.getCourseName()?.contains(text, ignoreCase = true) == true }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            filtered.clear()
            // A missing result, or one that is not a List, leaves no rows instead of failing.
            filtered.addAll(results?.values as? List<CourseData2> ?: emptyList())
            notifyDataSetChanged()
            // Called after the adapter is notified, so the size matches the rows now shown.
            callback.onFilteredCountChanged(filtered.size)
        }
    }
}
