/*
 * Binds each CourseBaseModel to a row whose layout comes from the constructor, which lets
 * CourseGridAdapter reuse all the binding with a card layout. The price label depends on both the
 * course and the isTutor flag, and setIsTutor rebinds every row so the label follows. The items
 * are the caller's list: clearItems and addItems edit it in place, and getItems returns it as is.
 */
package co.valmera.app.ui.common.videostore.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper

/**
 * The store's courses as rows: cover, name and the price to pay, or "purchased" for a student who
 * bought it (tutors always see the price).
 */
open class CourseAdapter(
    private val context: Context,
    private val items: ArrayList<CourseBaseModel>,
    private val listener: CourseClickListener,
    private val layout: Int = R.layout.item_store_course
) : RecyclerView.Adapter<CourseAdapter.Holder>() {

    /**
     * False until setIsTutor is called, so rows bound before then follow the student rule.
     */
    private var isTutor = false

    fun setIsTutor(isTutor: Boolean) {
        this.isTutor = isTutor
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<CourseBaseModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getItems(): ArrayList<CourseBaseModel> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(layout, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = items[position]
        holder.name.text = course.name
        // A student sees the purchased label only when isPurchased equals the YES flag value; any
        // other value shows the price.
        holder.price.text = if (!isTutor && course.isPurchased == AppConstants.YesNoFlag.YES.value)
            context.getString(R.string.purchased)
        else String.format("%s/-", ShareHelper.getInstance().formatPrice((course.price - course.discount).toString()))
        ImageLoader.loadImage(holder.cover, course.thumbnail, R.drawable.course_placeholder)
        // The course is captured at bind time, so a tap reports the course this row shows.
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_course_name)
        val price: TextView = view.findViewById(R.id.tv_course_price)
        val cover: ImageView = view.findViewById(R.id.iv_course_cover)
    }
}
