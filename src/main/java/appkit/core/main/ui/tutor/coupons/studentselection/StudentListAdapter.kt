/*
 * Shows the coupon's candidate students as rows built in code: a check box carrying the name and
 * an About label. It tracks which students are checked by id. The checked set lives apart from the
 * list, so setStudents and addStudents keep selections, and each bind rebuilds a row's state from
 * that set. Checking or unchecking reports the id to the listener as a string, while the count
 * reaches the listener only through setSelectedCount. Tapping About records that row's student and
 * then calls onInfo, after which the screen reads the student through getStudentName, getCourses
 * and getBatches.
 */
package appkit.core.main.ui.tutor.coupons.studentselection

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/**
 * The students a coupon can be given to, each with a check box (unless only shown) and an "About"
 * action that opens what the screen shows of the student last asked about.
 */
class StudentListAdapter(
    private val listener: StudentAdapterListener,
    private val onInfo: () -> Unit
) : RecyclerView.Adapter<StudentListAdapter.Holder>() {

    interface StudentAdapterListener {
        fun onStudentChecked(id: String)
        fun onStudentUnchecked(id: String)
        fun onSelectionCountChanged(newCount: Int)
    }

    private val students = ArrayList<CouponSelectionModel.Student>()
    /**
     * Holds ids rather than positions, in a HashSet so duplicates collapse. A row's checked state
     * survives recycling and list reloads.
     */
    private val checked = HashSet<Int>()
    /**
     * Read only in onBindViewHolder; changing it affects rows only once they are bound again.
     */
    private var showCheckbox = true
    private var about: CouponSelectionModel.Student? = null

    fun setShowCheckbox(show: Boolean) {
        showCheckbox = show
    }

    fun selectAll() {
        // Only students loaded so far are added; students from pages added later come in
        // unchecked.
        students.forEach { checked.add(it.id) }
        notifyDataSetChanged()
    }

    /**
     * Ids of students not yet loaded are kept as well, and show as checked once those students
     * arrive.
     */
    fun check(ids: List<Int>) {
        checked.addAll(ids)
        notifyDataSetChanged()
    }

    fun deselectAll() {
        checked.clear()
        notifyDataSetChanged()
    }

    fun setSelectedCount(count: Int) {
        // Only forwards the count to the listener; the checked set is not changed by it.
        listener.onSelectionCountChanged(count)
    }

    fun getCheckedCount() = checked.size

    fun setStudents(list: ArrayList<CouponSelectionModel.Student>?) {
        students.clear()
        // A null list empties the adapter.
        students.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun addStudents(list: ArrayList<CouponSelectionModel.Student>?) {
        students.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun getStudentName() = about?.name

    fun getCourses() = about?.courses

    fun getBatches() = about?.batches

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = LinearLayout(parent.context)
        // Zero width with weight 1 makes the check box take all the width the About label leaves.
        row.addView(CheckBox(parent.context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(TextView(parent.context).apply { setText(R.string.about_student) })
        return Holder(row)
    }

    override fun getItemCount() = students.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val student = students[position]
        val row = holder.itemView as LinearLayout
        val box = row.getChildAt(0) as CheckBox
        // Cleared first: otherwise setting isChecked on a recycled box would fire the previous
        // student's listener and change that student's selection.
        box.setOnCheckedChangeListener(null)
        box.text = student.name
        box.isChecked = checked.contains(student.id)
        box.isEnabled = showCheckbox
        // Without its button drawable the box shows only the student's name.
        if (!showCheckbox) box.buttonDrawable = null
        box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The student captured at bind time is the one this row shows, so the set and the
                // listener get the right id.
                checked.add(student.id)
                listener.onStudentChecked(student.id.toString())
            } else {
                checked.remove(student.id)
                listener.onStudentUnchecked(student.id.toString())
            }
        }
        row.getChildAt(1).setOnClickListener {
            // Stored before onInfo, so the getters already return this student when the screen
            // reacts.
            about = student
            onInfo()
        }
    }

    class Holder(view: LinearLayout) : RecyclerView.ViewHolder(view)
}
