/*
 * Shows each course as a check box row with its name, its price and, when present, its discounted
 * price, and tracks which course ids are checked. In selectable mode the box toggles and reports
 * each change to the listener as a string id. Otherwise the tick mark is hidden and a tap opens
 * the course. A course priced below the minimum cart value can't be toggled, and selectAll skips
 * it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.utils.ShareHelper

/**
 * The courses a coupon can be for, each with its price (and the price after this coupon when the
 * server gives one); when selectable each has a check box. A course priced below the coupon's
 * minimum order can't be picked.
 */
class CourseSelectionAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseBaseModel>,
    private val listener: CourseSelectionListener
) : RecyclerView.Adapter<CourseSelectionAdapter.Holder>() {

    interface CourseSelectionListener {
        fun onCourseClicked(course: CourseBaseModel)
        fun onCourseChecked(id: String)
        fun onCourseUnchecked(id: String)
    }

    private var selectable = false
    private var minimumCartValue: Float? = null
    /**
     * Keyed by course id, so checks survive setCourses and appendCourses and still show when the
     * same course comes back.
     */
    private val checked = HashSet<Int>()
    private var selectedCount = 0

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        notifyDataSetChanged()
    }

    fun setMinimumCartValue(value: Float?) {
        // Doesn't rebind rows; the new minimum applies to rows bound after this call, and to
        // selectAll.
        minimumCartValue = value
    }

    fun selectAll() {
        // Only courses already loaded are checked, and earlier checks are kept. With a minimum of
        // 500, a course at 499 is skipped and one at 500 is checked.
        courses.filter { canPick(it) }.forEach { checked.add(it.id) }
        selectedCount = checked.size
        notifyDataSetChanged()
    }

    fun check(ids: List<Int>) {
        checked.addAll(ids)
        selectedCount = checked.size
        notifyDataSetChanged()
    }

    fun deselectAll() {
        checked.clear()
        notifyDataSetChanged()
    }

    fun setSelectedCount(count: Int) {
        selectedCount = count
    }

    fun setCourses(list: ArrayList<CourseBaseModel>) {
        courses.clear()
        courses.addAll(list)
        notifyDataSetChanged()
    }

    fun appendCourses(list: ArrayList<CourseBaseModel>?) {
        courses.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    /**
     * A null minimum counts as 0, so then any course with a non-negative price can be picked.
     */
    private fun canPick(course: CourseBaseModel) = course.price >= (minimumCartValue ?: 0f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(context))

    override fun getItemCount() = courses.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        val box = holder.itemView as CheckBox
        val format = ShareHelper.getInstance()
        // Cleared before isChecked is set; otherwise the recycled box's previous listener would
        // fire for the new row's state and report the wrong course.
        box.setOnCheckedChangeListener(null)
        box.text = course.name + "  " + format.formatAmount(course.price.toString()) +
                (course.discountedPrice?.let { " → " + format.formatAmount(it.toString()) } ?: "")
        box.isChecked = checked.contains(course.id)
        box.buttonDrawable = if (selectable) holder.defaultButton else null
        box.setOnCheckedChangeListener { _, isChecked ->
            if (!selectable) return@setOnCheckedChangeListener
            if (isChecked) {
                checked.add(course.id)
                listener.onCourseChecked(course.id.toString())
            } else {
                checked.remove(course.id)
                listener.onCourseUnchecked(course.id.toString())
            }
        }
        box.setOnLongClickListener { listener.onCourseClicked(course); true }
        box.setOnClickListener(if (selectable) null else View.OnClickListener { listener.onCourseClicked(course) })
        // Has to come after setOnClickListener, which makes a view clickable again. In selectable
        // mode an unpickable course then can't be toggled by a tap, while a long press still opens
        // it.
        box.isClickable = !selectable || canPick(course)
    }

    class Holder(view: CheckBox) : RecyclerView.ViewHolder(view) {
        /**
         * Captured from the fresh CheckBox before any bind sets the drawable to null, so
         * selectable mode can put the tick mark back on a recycled row.
         */
        val defaultButton = CompoundButtonCompat.getButtonDrawable(view)
    }
}
