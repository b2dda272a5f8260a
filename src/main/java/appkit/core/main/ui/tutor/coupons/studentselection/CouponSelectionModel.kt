package appkit.core.main.ui.tutor.coupons.studentselection

/**
 * One page of the students a private coupon can be given to, and how many match in all.
 */
class CouponSelectionModel(private val data: Data? = null) {
    fun getData() = data

    class Data(private val totalCount: Int = 0, private val students: ArrayList<Student>? = null) {
        fun getTotalCount() = totalCount
        fun getStudents() = students
    }

    class Student(
        val id: Int = 0,
        val name: String? = null,
        val courses: ArrayList<String>? = null,
        val batches: ArrayList<String>? = null
    )
}
