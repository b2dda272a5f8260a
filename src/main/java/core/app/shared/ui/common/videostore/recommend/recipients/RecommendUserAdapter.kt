package core.app.shared.ui.common.videostore.recommend.recipients

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser

/**
 * The students a course can be recommended to, each with a box to tick; the ticked ones are the
 * recipients, whichever page or search showed them.
 */
class RecommendUserAdapter(private val context: Context, private val multiSelect: Boolean) :
    RecyclerView.Adapter<RecommendUserAdapter.ViewHolder>() {

    class ViewHolder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    private val users = ArrayList<RecommendUser>()
    private val selected = LinkedHashMap<Int, RecommendUser>()

    /**
     * append adds a page after the rows shown; otherwise the rows are replaced.
     */
    fun addData(append: Boolean, list: ArrayList<RecommendUser>) {
        if (!append) users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedUsers(list: ArrayList<RecommendUser>) {
        selected.clear()
        list.forEach { selected[it.id] = it }
        notifyDataSetChanged()
    }

    fun getSelectedUsers(): ArrayList<RecommendUser> = ArrayList(selected.values)

    fun reset() {
        users.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(CheckBox(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = user.name
        holder.box.isChecked = selected.containsKey(user.id)
        holder.box.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                if (!multiSelect) selected.clear()
                selected[user.id] = user
            } else {
                selected.remove(user.id)
            }
            if (!multiSelect) notifyDataSetChanged()
        }
    }

    override fun getItemCount() = users.size
}
