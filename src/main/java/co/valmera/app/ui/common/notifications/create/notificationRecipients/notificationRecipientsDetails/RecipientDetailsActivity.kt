/*
 * Loads the recipients through Presenter and shows either the batch list or the course list as
 * check boxes, matching preselected entries by their value. The selection lives in each
 * RecipientModel's isSelected field: row ticks and the select-all box write it, and
 * finishWithResult splits the list by it. The select-all box is brought back in step with the rows
 * after each load and after each row tick.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.Presenter
import co.valmera.app.ui.common.notifications.create.notificationRecipients.RecipientsAdapter
import co.valmera.app.ui.common.notifications.create.notificationRecipients.RecipientsView
import kotlinx.android.synthetic.main.activity_recipient_details.*
import javax.inject.Inject

/**
 * All of the tutor's batches or courses (PARAM_RECIPIENT_TYPE "batch" or "course"), those in
 * PARAM_SELECTED_ARRAY ticked. Done hands back the ticked and unticked ones and whether all were
 * chosen (PARAM_ALL_SELECTED 1 or 0).
 */
class RecipientDetailsActivity : BaseActivity(), RecipientsView {

    @Inject
    lateinit var presenter: Presenter<RecipientsView>

    private var recipients = ArrayList<RecipientModel>()

    /**
     * Intents from createIntent carry no PARAM_SELECTED_ARRAY, so every row then starts unticked.
     */
    companion object {
        /**
         * The tutor's batches or courses (sourceType "batch" or "course") to make a template's
         * video for.
         */
        fun createIntent(context: Context, templateId: Int, sourceType: String, category: String?): Intent =
                Intent(context, RecipientDetailsActivity::class.java)
                        .putExtra("PARAM_RECIPIENT_TYPE", sourceType)
                        .putExtra("PARAM_TEMPLATE_ID", templateId)
                        .putExtra("PARAM_CATEGORY_TYPE", category)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_details)
        // Injection must come before onAttach, because presenter is lateinit and reading it
        // earlier throws.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(if (isBatch()) R.string.notification_batches else R.string.notification_courses)
        rv_recipients.layoutManager = LinearLayoutManager(this)
        // This is a click listener rather than a checked-change one, so when other code sets the
        // box's isChecked after a load or a row tick, it does not reselect or clear every row.
        // Before the first load the list is empty, so a click changes nothing.
        cb_select_all.setOnClickListener {
            recipients.forEach { it.isSelected = cb_select_all.isChecked }
            // The models change first; then every row rebinds from them.
            rv_recipients.adapter?.notifyDataSetChanged()
        }
        b_done.setOnClickListener { finishWithResult() }
        presenter.loadRecipients()
    }

    private fun isBatch() = intent.getStringExtra("PARAM_RECIPIENT_TYPE") == "batch"

    override fun onRecipientsLoaded(recipients: NotificationRecipientsModel) {
        val data = recipients.data?.responseData
        // A missing response or a missing list gives an empty list.
        this.recipients = (if (isBatch()) data?.batchData else data?.courseData) ?: ArrayList()
        val selected = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")
                ?.map { it.value }?.toSet() ?: emptySet()
        this.recipients.forEach { it.isSelected = it.value in selected }
        // all is true for an empty list, hence the isNotEmpty check: with no rows the box stays
        // unticked.
        cb_select_all.isChecked = this.recipients.isNotEmpty() && this.recipients.all { it.isSelected }
        rv_recipients.adapter = RecipientsAdapter(this, this.recipients, object : RecipientsAdapter.RecipientSelectionListener {
            override fun onRecipientSelected(recipient: RecipientModel, isChecked: Boolean) {
                cb_select_all.isChecked = this@RecipientDetailsActivity.recipients.all { it.isSelected }
            }
        })
    }

    private fun finishWithResult() {
        val selected = ArrayList(recipients.filter { it.isSelected })
        val unselected = ArrayList(recipients.filter { !it.isSelected })
        // PARAM_ALL_SELECTED is 1 only when there is at least one recipient and none is unticked:
        // 3 of 3 ticked gives 1, while 2 of 3, or an empty list, gives 0.
        setResult(RESULT_OK, Intent()
                .putExtra("PARAM_RECIPIENT_TYPE", intent.getStringExtra("PARAM_RECIPIENT_TYPE"))
                .putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", selected)
                .putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", unselected)
                .putExtra("PARAM_ALL_SELECTED", if (recipients.isNotEmpty() && unselected.isEmpty()) 1 else 0))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up leaves without calling setResult, so the caller gets RESULT_CANCELED and no
            // lists.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
