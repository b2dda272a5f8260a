/*
 * Lets the user pick notification recipients in three groups: app downloads, batches and courses.
 * onCreate injects the presenter and asks it to load recipients, and the presenter's callback
 * onRecipientsLoaded seeds the selection maps from the launching intent and builds the three
 * lists. Row listeners and results from the details screen both rewrite the shared maps, which are
 * keyed by recipient value, and refresh the count labels. Done packs the maps, the all-selected
 * flags and the app-downloads choice into the result intent and finishes.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
import co.valmera.app.data.analytics.AnalyticsTracker
import kotlinx.android.synthetic.main.activity_notification_recipients.*
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

class NotificationRecipientsActivity : BaseActivity(),
    RecipientsView {
    /**
     * Set by resetSelection so that onRecipientsLoaded stops reading selections from the launching
     * intent and a reload after Clear starts empty; nothing shown sets it back to false.
     */
    private var isReset = false

    companion object {
        /**
         * Matched in onActivityResult to recognise results coming back from
         * RecipientDetailsActivity.
         */
        private const val RECEIPENT_DETAILS_REQ_CODE = 143

    }

    /**
     * Built only when the first load returns a non-empty list, so later updates check
     * isInitialized before calling updateList.
     */
    lateinit var coursesAdapter: RecipientsAdapter
    lateinit var batchesAdapter: RecipientsAdapter
    /**
     * Keyed by RecipientModel.value, so adding a recipient again replaces its entry rather than
     * duplicating it; the row listeners move an entry between the selected and unselected map of
     * its group, keeping them disjoint.
     */
    var selectedBatches = HashMap<Int, RecipientModel>()
    var selectedCourses = HashMap<Int, RecipientModel>()
    var unselectedBatches = HashMap<Int, RecipientModel>()
    var unselectedCourses = HashMap<Int, RecipientModel>()
    /**
     * Written only from PARAM_ALL_SELECTED in a details result or zeroed by resetSelection, and
     * passed to the result unchanged.
     */
    private var allBatchesSelected = 0
    private var allCoursesSelected = 0
    /**
     * An empty RecipientModel stands for no choice; setupAppDownloads tests its name to tell
     * whether a choice exists.
     */
    var appDownloadsRecipient = RecipientModel()

    @Inject
    lateinit var presenter: Presenter<RecipientsView>

    /**
     * A null list hides the section, while an empty list leaves visibility as it is. Rows are
     * pre-checked only when a stored choice has a non-empty name, matching on value; for example a
     * stored value 3 marks the row with value 3 in [1, 3, 4].
     */
    private fun setupAppDownloads(appDownloads: ArrayList<RecipientModel>?) {
        if (appDownloads == null) {
            tv_app_downloads_label.visibility = View.GONE
            rv_app_downloads.visibility = View.GONE
            return
        }

        if (appDownloads.size > 0) {
            rv_app_downloads.visibility = View.VISIBLE

            if (!TextUtils.isEmpty(appDownloadsRecipient.name)) {
                appDownloads.forEachIndexed { index, it ->
                    if (it.value == appDownloadsRecipient.value) {
                        appDownloads[index].isSelected = true
                    }
                }
            }

            val adapter = RecipientsAdapter(
                this, appDownloads,
                object : RecipientsAdapter.RecipientSelectionListener {
                    override fun onRecipientSelected(recipient: RecipientModel, isChecked: Boolean) {
                        try {
                            val params = HashMap<String, Any>()
                            params["recipientName"] = recipient.name.toString()
                            params["value"] = isChecked
                        } catch (e: Exception) {

                        }

                        // Keeps the last checked recipient. Unchecking that recipient clears the
                        // choice.
                        if (isChecked) {
                            appDownloadsRecipient = recipient
                        } else if (appDownloadsRecipient.value == recipient.value) {
                            appDownloadsRecipient = RecipientModel()
                        }
                    }
                })

            // The layout manager is set before the adapter so the list can lay itself out once the
            // adapter is attached.
            rv_app_downloads.layoutManager = LinearLayoutManager(this)
            rv_app_downloads.adapter = adapter

            tv_app_downloads_label.visibility = View.VISIBLE
            rv_app_downloads.visibility = View.VISIBLE
        }
    }

    /**
     * On first load, each row whose value is a key in selectedBatches (possibly seeded from the
     * intent) is marked selected before the adapter is built; for example keys {7} with rows 5, 7,
     * 9 mark only row 7.
     */
    private fun setupBatches(
        hasSelectedReceipent: Boolean,
        batches: ArrayList<RecipientModel>?,
        selectedRecipients: ArrayList<RecipientModel>?
    ) {
        // With a returned selection, this only swaps the rows shown in the adapter built by the
        // first load, if one was built, and the batches argument is ignored. A null selection falls
        // through to the null-batches branch below and hides the whole batch section.
        if (hasSelectedReceipent && selectedRecipients != null) {
            if (::batchesAdapter.isInitialized) batchesAdapter.updateList(selectedRecipients)
            updateSelectedCounts()
            return
        }

        // Returning here skips attaching the View all listener, so the details screen cannot be
        // opened for batches.
        if (batches == null) {
            ll_batchs_header.visibility = View.GONE
            rv_batches.visibility = View.GONE
            return
        }

        if (batches.size > 0) {
            // Nested loop costs selected × rows comparisons; each match only sets a flag, so
            // repeated matches are harmless.
            if (selectedBatches.size > 0) {
                for ((key, value) in selectedBatches) {
                    batches.forEachIndexed { counter, it ->
                        if (value.value == it.value) {
                            batches[counter].isSelected = true
                        }
                    }
                }
            }
            batchesAdapter = RecipientsAdapter(this,
                batches,
                object : RecipientsAdapter.RecipientSelectionListener {
                    override fun onRecipientSelected(recipient: RecipientModel, isChecked: Boolean) {
                        try {
                            val params = HashMap<String, Any>()
                            params["recipientName"] = recipient.name.toString()
                            params["value"] = isChecked
                        } catch (e: Exception) {

                        }

                        // Branches on recipient.isSelected rather than the isChecked argument, so
                        // it relies on the adapter having updated that flag before calling back.
                        // Checking row 9 with selected {7} gives selected {7, 9} and the label
                        // shows 2.
                        if (recipient.isSelected) {
                            unselectedBatches.remove(recipient.value)
                            selectedBatches[recipient.value] = recipient
                            updateSelectedCounts()
                        } else {
                            selectedBatches.remove(recipient.value)
                            unselectedBatches[recipient.value] = recipient
                            updateSelectedCounts()
                        }
                    }
                })

            rv_batches.layoutManager = LinearLayoutManager(this)
            rv_batches.adapter = batchesAdapter
            ll_batchs_header.visibility = View.VISIBLE
            rv_batches.visibility = View.VISIBLE
        }
        // Attached even when the list is empty, so the details screen stays reachable with zero
        // rows.
        tv_batch_view_all.setOnClickListener { openRecipientDetails("batch") }
        updateSelectedCounts()
    }

    /**
     * Mirrors setupBatches for the course section, with the same pre-checking, null and empty-list
     * handling and returned-selection path.
     */
    private fun setupCourses(
        hasSelectedRecepient: Boolean,
        courses: ArrayList<RecipientModel>?,
        selectedRecipients: ArrayList<RecipientModel>?
    ) {
        // A returned selection replaces the rows shown by the existing adapter; a null selection
        // falls through to the null-courses branch and hides the section.
        if (hasSelectedRecepient && selectedRecipients != null) {
            if (::coursesAdapter.isInitialized) coursesAdapter.updateList(selectedRecipients)
            updateSelectedCounts()
            return
        }

        if (courses == null) {
            ll_course_header.visibility = View.GONE
            rv_courses.visibility = View.GONE
            return
        }

        if (courses.size > 0) {
            rv_courses.visibility = View.VISIBLE

            if (selectedCourses.size > 0) {
                for ((key, value) in selectedCourses) {
                    courses.forEachIndexed { counter, it ->
                        if (value.value == it.value) {
                            courses[counter].isSelected = true
                        }
                    }
                }
            }

            coursesAdapter = RecipientsAdapter(this,
                courses,
                object : RecipientsAdapter.RecipientSelectionListener {
                    override fun onRecipientSelected(recipient: RecipientModel, isChecked: Boolean) {
                        try {
                            val params = HashMap<String, Any>()
                            params["recipientName"] = recipient.name.toString()
                            params["value"] = isChecked
                        } catch (e: Exception) {

                        }

                        // As with batches, moves the recipient between selectedCourses and
                        // unselectedCourses by its value and refreshes both count labels.
                        if (recipient.isSelected) {
                            unselectedCourses.remove(recipient.value)
                            selectedCourses[recipient.value] = recipient
                            updateSelectedCounts()
                        } else {
                            selectedCourses.remove(recipient.value)
                            unselectedCourses[recipient.value] = recipient
                            updateSelectedCounts()
                        }
                    }
                })


            rv_courses.layoutManager = LinearLayoutManager(this)
            rv_courses.adapter = coursesAdapter
            ll_course_header.visibility = View.VISIBLE
            rv_courses.visibility = View.VISIBLE
        }

        // Like the batch listener, this is attached for an empty list but skipped when courses is
        // null.
        tv_course_view_all.setOnClickListener { openRecipientDetails("course") }

        updateSelectedCounts()
    }

    /**
     * Injection must come first because presenter is lateinit; calling onAttach before inject
     * would throw UninitializedPropertyAccessException.
     */
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = getString(R.string.select_recipients)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The list sections are filled when the presenter calls back into onRecipientsLoaded.
     */
    private fun setupViews() {
        presenter.loadRecipients()
        setupToolbar()
        b_done.setOnClickListener { finishWithResult() }
    }

    /**
     * Passes null for the full list so the setup methods take the returned-selection path; types
     * other than batch and course are ignored.
     */
    private fun applySelectedRecipients(type: String, array: ArrayList<RecipientModel>?) {
        if (type == "batch") {
            setupBatches(true, null, array)
        } else if (type == "course") {
            setupCourses(true, null, array)
        }
    }

    /**
     * Counts come from the selected maps, not the adapters, so they reflect selections made on the
     * details screen too.
     */
    private fun updateSelectedCounts() {
        tv_batch_recipient_count.text =
            String.format(getString(R.string.size_selected), selectedBatches.size)
        tv_course_recipient_count.text =
            String.format(getString(R.string.size_selected), selectedCourses.size)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent is ignored and resultCode is not checked, so any result carrying
        // extras is applied.
        if (data == null) return
        when (requestCode) {
            RECEIPENT_DETAILS_REQ_CODE -> run {
                if (data.hasExtra("PARAM_RECIPIENT_TYPE")) {
                    when (data.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                        "batch" -> {
                            if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                                // The map is replaced before applySelectedRecipients runs, so the
                                // count that method refreshes already shows the returned size; the
                                // same extra is read twice, once as a map and once as the list
                                // handed to the adapter.
                                selectedBatches =
                                    data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")
                                        .toRecipientMap()
                                applySelectedRecipients(
                                    "batch",
                                    data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY")
                                )
                            }

                            // When the extra is absent the previous unselected map is kept rather
                            // than cleared.
                            if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                                unselectedBatches =
                                    data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY")
                                        .toRecipientMap()
                            }

                            if (data.hasExtra("PARAM_ALL_SELECTED")) {
                                allBatchesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                            }
                        }

                        "course" -> {
                            if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                                selectedCourses =
                                    data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")
                                        .toRecipientMap()
                                applySelectedRecipients(
                                    "course",
                                    data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY")
                                )
                            }

                            if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                                unselectedCourses =
                                    data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY")
                                        .toRecipientMap()
                            }

                            if (data.hasExtra("PARAM_ALL_SELECTED")) {
                                allCoursesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The layout must be set before setupViews touches its views, and injection must precede
     * setupViews because that method calls the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_recipients)
        injectDependencies()
        setupViews()

    }

    /**
     * Reuses a one-item menu and retitles its only item to the Clear label.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val menuItem: MenuItem = menu.findItem(R.id.option_1)
        menuItem.title = getString(R.string.clear)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // After resetting, falls through to the superclass and returns its result.
            R.id.option_1 -> {
                resetSelection()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empties every selection and flag, then reloads; isReset keeps onRecipientsLoaded from
     * restoring the intent's original selections during that reload.
     */
    private fun resetSelection() {
        selectedBatches = HashMap()
        selectedCourses = HashMap()
        unselectedBatches = HashMap()
        unselectedCourses = HashMap()
        appDownloadsRecipient = RecipientModel()
        allBatchesSelected = 0
        allCoursesSelected = 0
        isReset = true
        presenter.loadRecipients()
    }

    /**
     * An analytics event is logged only when the chosen app-downloads recipient has a non-null
     * webEngageEventName.
     */
    private fun finishWithResult() {
        appDownloadsRecipient.webEngageEventName?.let {
            AnalyticsTracker.AnalyticsLoggerV2.logEvent(it, HashMap(), this)
        }

        // The selected and unselected keys match those onRecipientsLoaded reads from its launching
        // intent, so an intent carrying these extras reopens the screen with the same choices.
        Intent().apply {
            putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)
            putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
            putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", selectedBatches.toList())
            putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", selectedCourses.toList())
            putParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY", unselectedBatches.toList())
            putParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY", unselectedCourses.toList())
            putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloadsRecipient)
            setResult(RESULT_OK, this)
            finish()
        }
    }



    /**
     * The list order follows HashMap iteration, not the order rows appear on screen.
     */
    private fun HashMap<Int, RecipientModel>.toList(): ArrayList<RecipientModel> {
        return ArrayList<RecipientModel>().apply {
            for (mutableEntry in this@toList) {
                add(mutableEntry.value)
            }
        }
    }

    /**
     * A null list yields an empty map; when two entries share a value, the later one wins.
     */
    private fun ArrayList<RecipientModel>?.toRecipientMap(): HashMap<Int, RecipientModel> {
        val recipients = HashMap<Int, RecipientModel>()

        if (this == null) return recipients

        forEach { recipients[it.value] = it }

        return recipients
    }

    /**
     * Only the selected list is sent to the details screen; an unknown type returns without
     * launching anything.
     */
    private fun openRecipientDetails(type: String) {
        val recipientDetailsActivity =
            Intent(this, RecipientDetailsActivity::class.java)
        when (type) {
            "batch" -> {
                recipientDetailsActivity.putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", selectedBatches.toList())
            }

            "course" -> {
                recipientDetailsActivity.putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", selectedCourses.toList())
            }

            else -> return
        }
        recipientDetailsActivity.putExtra("PARAM_RECIPIENT_TYPE", type)
        startActivityForResult(recipientDetailsActivity, RECEIPENT_DETAILS_REQ_CODE)
    }

    /**
     * Extras from the launching intent seed the maps before the lists are built, so the setup
     * methods can pre-check matching rows; each map is replaced only when its extra is present.
     */
    override fun onRecipientsLoaded(recipients: NotificationRecipientsModel) {
        if (intent.hasExtra("PARAM_SELECTED_BATCHES_ARRAY") && !isReset)
            selectedBatches =
                intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")
                    .toRecipientMap()

        if (intent.hasExtra("PARAM_APP_DOWNLOADS_OBJECT") && !isReset) {
            (intent.getParcelableExtra<Parcelable>("PARAM_APP_DOWNLOADS_OBJECT") as? RecipientModel)?.let {
                appDownloadsRecipient = it
            }

        }

        if (intent.hasExtra("PARAM_SELECTED_COURSES_ARRAY") && !isReset)
            selectedCourses =
                intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_COURSES_ARRAY")
                    .toRecipientMap()

        if (intent.hasExtra("PARAM_UNSELECTED_BATCHES_ARRAY") && !isReset)
            unselectedBatches =
                intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_BATCHES_ARRAY")
                    .toRecipientMap()

        if (intent.hasExtra("PARAM_UNSELECTED_COURSES_ARRAY") && !isReset)
            unselectedCourses =
                intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_COURSES_ARRAY")
                    .toRecipientMap()

        // Each section reads its list through null-safe calls, so a missing data or responseData
        // hides all three sections.
        setupAppDownloads(recipients.data?.responseData?.appDownloads)
        setupBatches(false, recipients.data?.responseData?.batchData, null)
        setupCourses(false, recipients.data?.responseData?.courseData, null)
    }

}
