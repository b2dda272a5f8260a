/*
 * Shows one list of notifications, picked by the type argument ("RECEIVED" when none is given),
 * fetched from the DataManager on the io scheduler and shown on the main thread in a two-line
 * ListView. The list loads when the view is created, again on each NotificationSentEvent from the
 * application's notification bus, and again when the details screen returns RESULT_OK. After each
 * load the activity gets the scheduled count if it is a CountListener. For the received list, all
 * notifications are marked read and the stored count is zeroed when any is unread. All
 * subscriptions share one CompositeDisposable, which is cleared with the view.
 */
package common.app.core.ui.common.notifications.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.events.NotificationSentEvent
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * One list of the notification panel: those the user received (marked read once shown), or those
 * the tutor sent or scheduled. It loads again when a notification is sent, and tells the screen
 * (a CountListener) how many are scheduled.
 */
class NotificationListFragment : Fragment() {

    interface CountListener {
        fun updateScheduledCount(count: Int?)
    }

    private val disposables = CompositeDisposable()
    private var notifications: List<NotificationData> = ArrayList()

    /**
     * Puts the type in the arguments bundle, and the type getter reads it back from there, so the
     * value is restored when the system recreates the fragment.
     */
    fun getInstance(type: String): Fragment {
        val fragment = NotificationListFragment()
        fragment.arguments = Bundle().apply { putString(ARG_TYPE, type) }
        return fragment
    }

    /**
     * Any value other than "RECEIVED" is handled as a sent or scheduled list: it is never marked
     * read and its rows never open deeplinks.
     */
    private val type get() = arguments?.getString(ARG_TYPE) ?: "RECEIVED"

    private val dataManager get() = (requireActivity().application as ValmeraApplication).applicationComponent.getDataManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_notification_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only NotificationSentEvent passes the filter, and each one reloads the list on the main
        // thread; stream errors are logged.
        disposables.add((requireActivity().application as ValmeraApplication).notificationBus.toObservable()
                .filter { it is NotificationSentEvent }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ load() }, { ErrorLogger.logException(it) }))
        load()
    }

    private fun load() {
        disposables.add(dataManager.getNotifications(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    show(response.data?.notifications ?: ArrayList())
                    (activity as? CountListener)?.updateScheduledCount(response.data?.scheduledCount)
                    // Reads the field that show has just set, so the check looks at the list just
                    // loaded; e.g. three rows with one whose isRead is 0 send one mark-read call.
                    if (type == "RECEIVED" && notifications.any { it.isRead == 0 }) {
                        markRead()
                    }
                }, { ErrorLogger.logException(it) }))
    }

    private fun markRead() {
        // The stored count is set to 0 only when the server call succeeds; the rows on screen are
        // not reloaded here.
        disposables.add(dataManager.markNotificationsRead()
                .subscribeOn(Schedulers.io())
                .subscribe({ dataManager.setNotificationCount(0) }, { ErrorLogger.logException(it) }))
    }

    private fun show(notifications: List<NotificationData>) {
        // Stored before the view check, so the unread check in load sees this list even when there
        // is no view to draw into.
        this.notifications = notifications
        val root = view ?: return
        val list = root.findViewById<ListView>(R.id.lv_notifications)
        // The empty-state text shows in place of the list when there are no rows.
        list.emptyView = root.findViewById<TextView>(R.id.tv_no_notifications)
        list.adapter = object : ArrayAdapter<NotificationData>(requireContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, notifications) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // super.getView inflates or reuses simple_list_item_2, which holds text1 and
                // text2; both are then overwritten with the type and the message.
                val row = super.getView(position, convertView, parent)
                val notification = notifications[position]
                row.findViewById<TextView>(android.R.id.text1).text = notification.type
                row.findViewById<TextView>(android.R.id.text2).text = notification.message
                return row
            }
        }
        // A received notification opens its link, or else its details read-only (as sent); one the
        // tutor sent or scheduled opens its details, and a change there (deleted, edited) loads
        // the list again.
        list.setOnItemClickListener { _, _, position, _ ->
            val notification = notifications[position]
            // A null from linkOf, such as for malformed deeplink JSON, falls through to the
            // details screen.
            val link = if (type == "RECEIVED") linkOf(notification) else null
            if (link != null) {
                startActivity(link)
            } else {
                // A received notification is opened as "SENT"; a RESULT_OK coming back under
                // REQUEST_DETAILS reloads the list in onActivityResult.
                startActivityForResult(Intent(requireContext(), NotificationDetailActivity::class.java)
                        .putExtra("PARAM_NOTIFICATION_DATA", notification)
                        .putExtra("PARAM_TYPE", if (type == "RECEIVED") "SENT" else type), REQUEST_DETAILS)
            }
        }
    }

    private fun linkOf(notification: NotificationData): Intent? = try {
        // deeplinkForEdit is parsed as a DeeplinkModel; only a JsonSyntaxException is turned into
        // null.
        DeeplinkNavigator.getDeeplinkIntent(requireContext(), Gson().fromJson(notification.deeplinkForEdit, DeeplinkModel::class.java))
    } catch (e: JsonSyntaxException) {
        null
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK) {
            load()
        }
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable, so a later
        // onViewCreated can add to it again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"
        /**
         * Matches the details screen's result to this fragment in onActivityResult.
         */
        private const val REQUEST_DETAILS = 4301
    }
}
