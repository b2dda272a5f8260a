/*
 * Shows one notification passed in the launching intent, lets the user edit or delete it, and
 * reports any change back to the caller with RESULT_OK. onCreate injects and attaches the
 * presenter, then reads the intent. bindNotification fills the toolbar, the included item layout
 * and a horizontal recipients list from the parcelled NotificationData. Delete is handed to the
 * presenter, and the view callbacks onNotificationDeleted and onDeleteFailed handle the outcome.
 * Edit opens CreateNotificationsActivity and closes this screen once that returns RESULT_OK. The
 * editable flag, set from PARAM_TYPE, decides both the status label and whether the edit menu item
 * is shown.
 */
package co.valmera.app.ui.common.notifications.details

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import com.github.siyamed.shapeimageview.RoundedImageView
import co.valmera.app.data.analytics.AnalyticsTracker
import core.app.main.ui.common.notifications.details.NotificationDetailPresenter
import core.app.main.ui.common.notifications.details.NotificationDetailView
import co.valmera.app.ui.common.recipients.RecipientsAdapter
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_notification_detail.*
import javax.inject.Inject

class NotificationDetailActivity : BaseActivity(), RecipientsAdapter.Listener, NotificationDetailView {

    @Inject
    lateinit var presenter: NotificationDetailPresenter<NotificationDetailView>

    private var adapter: RecipientsAdapter? = null

    private var notificationData: NotificationData? = null

    /**
     * Defaults to true. Only a PARAM_TYPE of exactly "SENT" clears it, so a missing or different
     * value keeps the screen in scheduled, editable mode.
     */
    private var editable: Boolean = true

    //registering this activity for result
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Passes the edit's success on to whoever opened this screen and closes it, instead of
            // leaving the pre-edit copy on display.
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_detail)

        // Injection has to happen before the intent is read, because the menu handlers and view
        // callbacks use the lateinit presenter, and reading it before injection throws.
        setupPresenter()

        loadNotificationFromIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_delete, menu)

        // The menu is built after onCreate has run loadNotificationFromIntent, so editable already
        // reflects PARAM_TYPE here; sent notifications offer only delete.
        if(editable == false) {
            val editMenuItem = menu.findItem(R.id.option_edit)
            editMenuItem.setVisible(false)
        }

        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_delete -> {
                // Analytics failures are swallowed so they can never block the delete. A null type
                // or id is recorded as the string "null" because toString is called on the
                // nullable value.
                try {
                    val data = HashMap<String, Any?>()
                    data.put("notificationTitle", notificationData?.type.toString())
                    data.put("notificationId", notificationData?._id.toString())
                    AnalyticsTracker.AnalyticsLoggerV2.trackDelete(
                        this,
                        data
                    )
                } catch (e: java.lang.Exception) {

                }

                // Without an _id nothing is sent, and the screen stays open with no message.
                notificationData?._id?.let { presenter.deleteNotification(it) }
            }

            R.id.option_edit -> {
                try {
                    val data = HashMap<String, Any?>()
                    data.put("notificationTitle", notificationData?.type.toString())
                    data.put("notificationId", notificationData?._id.toString())
                    AnalyticsTracker.AnalyticsLoggerV2.trackEdit(
                        this,
                        data
                    )
                } catch (e: java.lang.Exception) {

                }

                // The copy is handed to the create screen under the same extra key this activity
                // reads, and it is launched through resultLauncher so a successful save closes
                // this screen too.
                if(notificationData != null) {
                    val editIntent = Intent(
                        this,
                        CreateNotificationsActivity::class.java
                    ).apply {
                        this.putExtra("PARAM_NOTIFICATION_DATA", notificationData)
                    }

                    resultLauncher.launch(editIntent)
                }
            }
        }

        // Delete and edit fall through to here as well, so their return value comes from the
        // superclass rather than an explicit true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The position argument is not used; any recipient tap that is refused shows the same message.
     */
    override fun onEditNotAllowed(position: Int) {
        showMessage(R.string.you_cant_edit_this)
    }

    override fun onDeleteFailed() {
        showMessage(getString(R.string.cant_delete_this_notification))
    }

    override fun onNotificationDeleted() {
        showMessage(getString(R.string.notification_deleted))

        // RESULT_OK tells the opener that the notification no longer exists before this screen
        // finishes.
        setResult(RESULT_OK)

        finish()
    }

    /**
     * If the parcel is missing, onBackPressed closes the screen and nothing is bound, so the views
     * keep their layout defaults.
     */
    fun loadNotificationFromIntent(intent: Intent) {
        notificationData = intent.getParcelableExtra<NotificationData>("PARAM_NOTIFICATION_DATA")

        if (intent.hasExtra("PARAM_TYPE") && intent.getStringExtra("PARAM_TYPE") == "SENT") {
            editable = false
        }

        if (notificationData == null) onBackPressed()
        else bindNotification()
    }

    private fun setupPresenter() {
        (getActivityComponent())?.inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        // The synthetic toolbar view is cast so it can serve as the support action bar; the home
        // arrow it enables is handled as back in onOptionsItemSelected.
        setSupportActionBar(toolbar as Toolbar?)
        supportActionBar?.setTitle(R.string.notification_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @SuppressLint("SetTextI18n")
    private fun bindNotification() {
        setupToolbar()
        val viewItem = layout_item_notification

        // Editable notifications get a red "SCHEDULED" badge, and sent ones get a green "SENT"
        // badge.
        if(editable == true) {
            viewItem.findViewById<TextView>(R.id.tv_type_label).text = "SCHEDULED"
            viewItem.findViewById<TextView>(R.id.tv_type_label).setTextColor(ContextCompat.getColor(this, R.color.absent_red))
            viewItem.findViewById<TextView>(R.id.tv_type_label).setBackgroundColor(ContextCompat.getColor(this, R.color.lightred))
            viewItem.findViewById<TextView>(R.id.tv_type_label).visibility = View.VISIBLE
        } else {
            viewItem.findViewById<TextView>(R.id.tv_type_label).text = "SENT"
            viewItem.findViewById<TextView>(R.id.tv_type_label).setTextColor(ContextCompat.getColor(this, R.color.present_green))
            viewItem.findViewById<TextView>(R.id.tv_type_label).setBackgroundColor(ContextCompat.getColor(this, R.color.lightgreen))
            viewItem.findViewById<TextView>(R.id.tv_type_label).visibility = View.VISIBLE
        }

        // The adapter starts with an empty list and is filled at the end of this method from the
        // recipients string.
        adapter = RecipientsAdapter(this, ArrayList(), false, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recipients.adapter = adapter

        // A null or empty title or message hides its view with GONE. The date row further down
        // uses INVISIBLE, so it keeps its space.
        if (!TextUtils.isEmpty(notificationData?.type)) viewItem.findViewById<TextView>(R.id.tv_title).text = notificationData?.type
        else viewItem.findViewById<TextView>(R.id.tv_title).visibility = View.GONE

        if (!TextUtils.isEmpty(notificationData?.message)) viewItem.findViewById<TextView>(R.id.tv_detail).text = notificationData?.message
        else viewItem.findViewById<TextView>(R.id.tv_detail).visibility = View.GONE

        // Both the notification date and createdAt are parsed with the same millisecond UTC
        // pattern, so a value in any other shape depends on how DateUtils.formatDate handles it.
        if (!TextUtils.isEmpty(notificationData?.notificationDate)) {
            viewItem.findViewById<TextView>(R.id.tv_time_ago).text = notificationData?.notificationDate?.let {
                DateUtils.formatDate(
                    it,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                )
            }
            viewItem.findViewById<TextView>(R.id.tv_time_ago).visibility = View.VISIBLE
            viewItem.findViewById<ImageView>(R.id.iv_time_ago).visibility = View.VISIBLE
        }
        else {
            viewItem.findViewById<TextView>(R.id.tv_time_ago).visibility = View.INVISIBLE
            viewItem.findViewById<ImageView>(R.id.iv_time_ago).visibility = View.INVISIBLE
        }

        // The icon is always loaded, with ic_notification_read given as the placeholder for a null
        // or failed iconUrl.
        ImageLoader.loadImage(viewItem.findViewById<ImageView>(R.id.iv_notification_logo), notificationData?.iconUrl, R.drawable.ic_notification_read)

        if (!TextUtils.isEmpty(notificationData?.imageUrl)) {
            viewItem.findViewById<RoundedImageView>(R.id.iv_notification).visibility = View.VISIBLE

            ImageLoader.loadImage(viewItem.findViewById<RoundedImageView>(R.id.iv_notification), notificationData?.imageUrl, R.drawable.course_placeholder)
        }
        else viewItem.findViewById<RoundedImageView>(R.id.iv_notification).visibility = View.GONE

        // The "created by" line needs both tutorName and createdAt; if either is empty, the whole
        // line is hidden.
        if (!TextUtils.isEmpty(notificationData?.tutorName) && !TextUtils.isEmpty(notificationData?.createdAt)) {
            tv_created_by.text = notificationData?.createdAt?.let { String.format(
                getString(R.string.created_by_at),
                notificationData?.tutorName,
                DateUtils.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            ) }
            tv_created_by.visibility = View.VISIBLE
        } else tv_created_by.visibility = View.GONE

        // Recipients are stored as a single comma-separated string. For example, "a,b,c" becomes
        // three adapter items. Nothing is trimmed, so "a, b" yields "a" and " b".
        if (!TextUtils.isEmpty(notificationData?.recipients)) {
            notificationData?.recipients?.split(",").let { adapter?.setItems(ArrayList(it!!)) }
        }
    }
}
