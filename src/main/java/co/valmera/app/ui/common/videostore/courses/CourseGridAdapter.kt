package co.valmera.app.ui.common.videostore.courses

import android.content.Context
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseBaseModel

/**
 * The store's courses as cards, when the organisation lists them in a grid.
 */
class CourseGridAdapter(context: Context, items: ArrayList<CourseBaseModel>, listener: CourseClickListener) :
    CourseAdapter(context, items, listener, R.layout.item_store_course_grid)
