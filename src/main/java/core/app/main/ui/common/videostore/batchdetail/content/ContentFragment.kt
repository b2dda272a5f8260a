/*
 * Fragment for one folder of a course in the store. It reads its folder, course and free-content
 * flag from its arguments and loads that folder's items into a list. Folders open through the host
 * activity, locked files show a toast, and other files open as content. A buy bar stays visible
 * until the server marks the course accessible; from that bar the user applies a coupon, whose
 * redemption goes to the host, or starts the purchase. Requests are tied to the fragment's view
 * and cleared when it is destroyed.
 */
package core.app.main.ui.common.videostore.batchdetail.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.content.ContentListResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A folder of a course's content: its folders and files, a locked file until the course is bought,
 * and, for a course not bought, a coupon to apply and the button that buys it.
 */
class ContentFragment : BaseFragment() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    /**
     * Holds the content and coupon requests; it is cleared with the view, so no response reaches
     * views that are gone.
     */
    private val disposables = CompositeDisposable()
    private val items = arrayListOf<ContentBaseModel>()
    /**
     * Each of these stays -1 when its argument is missing and is sent as -1 in the content
     * request.
     */
    private var folderId = -1
    private var courseId = -1
    private var freeContent = -1

    /**
     * The activity must implement ContentView; any other activity makes this cast throw a
     * ClassCastException when the host is first used.
     */
    private val host get() = activity as ContentView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to run before the request below, since dataManager and schedulerProvider
        // are lateinit and would throw if read first.
        getActivityComponent().inject(this)
        folderId = requireArguments().getInt(ARG_FOLDER_ID, -1)
        courseId = requireArguments().getInt(ARG_COURSE_ID, -1)
        freeContent = requireArguments().getInt(ARG_FREE_CONTENT, -1)
        view.findViewById<RecyclerView>(R.id.rv_contents).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ItemsAdapter()
        }
        // The purchase itself is left to the host, which is told the request came from this
        // course's content.
        view.findViewById<Button>(R.id.btn_buy_course).setOnClickListener { host.onPaymentRequested("course_content", true) }
        view.findViewById<Button>(R.id.btn_apply_coupon).setOnClickListener { applyCoupon(view) }
        // One request per view creation: the server returns the folder's items and whether the
        // course is accessible.
        disposables.add(dataManager.getStoreContents(courseId, folderId, freeContent)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ show(view, it) }, { showError(it.message) }))
    }

    override fun onDestroyView() {
        // Clearing, rather than disposing, cancels the pending requests while leaving the
        // container usable for the next view.
        disposables.clear()
        super.onDestroyView()
    }

    private fun show(view: View, response: ContentListResponse) {
        items.clear()
        // The list is replaced, not appended; a missing data block or contents list shows as an
        // empty folder.
        items.addAll(response.data?.contents ?: emptyList())
        view.findViewById<RecyclerView>(R.id.rv_contents).adapter?.notifyDataSetChanged()
        view.findViewById<TextView>(R.id.tv_empty_content).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Only an isAccessible of exactly 1 hides the buy bar; a missing value or any other number
        // leaves it shown.
        view.findViewById<View>(R.id.ll_buy_course).visibility = if (response.data?.isAccessible == 1) View.GONE else View.VISIBLE
    }

    /** The server redeems the code for this course; a refused code shows why. */
    private fun applyCoupon(view: View) {
        val code = view.findViewById<EditText>(R.id.et_coupon_code).text.toString().trim()
        val status = view.findViewById<TextView>(R.id.tv_coupon_status)
        // An empty or spaces-only code shows a prompt and sends no request.
        if (code.isEmpty()) {
            status.setText(R.string.enter_coupon_code)
            return
        }
        disposables.add(dataManager.applyCourseCoupon(code, listOf(courseId.toString()))
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                val error = response.errors?.firstOrNull()
                // The first error in the response wins. A response with no error and no data still
                // stops here, and leaves the status showing an empty message.
                if (error != null || response.data == null) {
                    status.text = error?.message
                    return@subscribe
                }
                // The redemption is passed to the host as a coupon model: the discounted amount
                // plus a label made of the code typed and the server's redemption id.
                host.onCouponApplied(CourseCouponsModel().apply {
                    data = CourseCouponsModel.Data().apply {
                        amount = response.data.amount
                        label = CourseCouponsModel.Label().apply {
                            text = code
                            redeemId = response.data.redemptionId
                        }
                    }
                })
                status.setText(R.string.coupon_applied)
            }, { status.text = it.message }))
    }

    private fun onItemClicked(item: ContentBaseModel) {
        when {
            // Folders are checked first, so a locked folder still opens; a folder with no id opens
            // as -1.
            item.type == ContentBaseModel.TYPE_FOLDER -> host.onFolderSelected(item.id ?: -1, host.getAmount(), freeContent, item.name ?: "")
            // A locked file only shows a toast; it opens once the server stops marking it locked.
            item.isLocked == 1 -> Toast.makeText(context, R.string.buy_course_to_open, Toast.LENGTH_SHORT).show()
            else -> host.onContentSelected(folderId, item, host.getAmount(), item.name ?: "")
        }
    }

    /**
     * Reads the fragment's items list directly, so show must call notifyDataSetChanged after
     * replacing it.
     */
    private inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_store_content, parent, false)) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.tv_content_name).text = item.name
            holder.itemView.findViewById<View>(R.id.iv_content_locked).visibility = if (item.isLocked == 1) View.VISIBLE else View.GONE
            // The listener is set again on each bind, so a reused row always opens the item it
            // currently shows.
            holder.itemView.setOnClickListener { onItemClicked(item) }
        }
    }

    /**
     * Keys the caller must use in the fragment's arguments; a missing key leaves its value at -1.
     */
    companion object {
        const val ARG_FOLDER_ID = "PARAM_FOLDER_ID"
        const val ARG_COURSE_ID = "PARAM_COURSE_ID"
        const val ARG_FREE_CONTENT = "PARAM_IS_FREE_CONTENT"
    }
}
