/*
 * Lets the user write a recommendation for a course and send it to chosen recipients. A title and
 * message can be prefilled from the launching intent. Recipients are picked in
 * RecommendReceiptActivity, opened for a result, and the returned list is handed to the horizontal
 * recipient adapter. A donut counter tracks the message length against a 200-character limit. Done
 * checks recipients, title and text in that order before calling the presenter, and both onSuccess
 * and onError leave the screen.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recommend_course.*

class RecommendCourseActivity : BaseActivity(), RecipientAdapter.Listener, RecommendCourseView {

    // Injected in attachPresenter, which onCreate runs before initViews.
    @Inject
    lateinit var presenter: RecommendCoursePresenter<RecommendCourseView>

    private var recommendTitle: String? = null
    private var recommendMessage: String? = null
    // Stays -1 when the extra is missing; it is forwarded to both the recipient picker and
    // sendRecommendation.
    private var courseId: Int = -1
    // Starts at 0 and is what the donut shows as progress when the message is empty.
    private var progress: Int = 0
    private var recipientAdapter: RecipientAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_course)
        setupToolbar()
        attachPresenter()
        initViews()
    }

    // A failed send shows the message and then closes the screen, just as a success does.
    override fun onError(errorMessage: String) {
        showToast(errorMessage)
        onBackPressed()
    }

    override fun onSuccess() {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing result intent is ignored, leaving the current recipients
        // unchanged.
        if (requestCode == ADD_RECIPIENT_REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // The key must match what the picker returns; a missing extra casts to null and leads
            // to the empty-selection toast.
            val result = data.getSerializableExtra("extra_selected_items") as ArrayList<RecommendUser>?
            if (!result.isNullOrEmpty()) {
                recipientAdapter?.updateRecipients(result)
            } else {
                showToast(getString(R.string.please_select_atleast_one_recipient))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun attachPresenter() {
        activityComponent()?.inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.label_recommend_course)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        setupToolbar()
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1)
        recommendTitle = intent.getStringExtra(EXTRA_RECOMMEND_TITLE)
        recommendMessage = intent.getStringExtra(EXTRA_RECOMMEND_MESSAGE)
        // Null or empty prefill values leave the fields untouched.
        if (TextUtils.isEmpty(recommendTitle).not()) et_recommend_title.setText(recommendTitle)
        if (TextUtils.isEmpty(recommendMessage).not()) {
            et_recommend_text.setText(recommendMessage)
            // The text watcher is only added further down, so this setText does not update the
            // counter; this call does it instead.
            recommendMessage?.let { updateCharCount(it) }
        }
        recipientAdapter = RecipientAdapter(this, ArrayList(), true, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_recipients.adapter = recipientAdapter
        et_recommend_text.movementMethod = ScrollingMovementMethod()
        iv_add_recipient.setOnClickListener({
            // Passes the current selection to the picker together with the course id.
            startActivityForResult(recipientAdapter?.selectedRecipients()?.let { RecommendReceiptActivity.newIntent(this@RecommendCourseActivity, courseId, "Select Recipient", 1, it) }, ADD_RECIPIENT_REQUEST_CODE)
        })
        et_recommend_text.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                updateCharCount(s.toString())
            }
        })
        cb_send_sms.setOnCheckedChangeListener { buttonView, isChecked ->

        }
        // The checks run in order: non-empty recipients, then title, then text, and the first one
        // that fails shows its toast; a null recipient list does nothing.
        b_done.setOnClickListener({
            val recipients = recipientAdapter?.selectedRecipients()
            if (recipients != null) {
                if (recipients.size > 0) {
                    if (et_recommend_title.text.toString().length > 0) {
                        if (et_recommend_text.text.toString().length > 0) {
                            // The SMS checkbox state is read only here, when the recommendation is
                            // sent.
                            presenter.sendRecommendation(courseId, et_recommend_title.text.toString(), et_recommend_text.text.toString(), cb_send_sms.isChecked, recipients)
                        } else {
                            showToast(getString(R.string.please_input_text))
                        }
                    } else {
                        showToast(getString(R.string.please_input_title))
                    }
                } else {
                    showToast(getString(R.string.please_select_atleast_one_recipient))
                }
            }
        })
    }

    // Example: a 150-character message shows "150" with progress 150 of 200. At 201 or more
    // characters it only shows a toast and leaves the donut at its last value. An empty message
    // shows "0" with the progress field's value.
    private fun updateCharCount(text: String) {
        if (TextUtils.isEmpty(text)) {
            donut_progress.progress = progress.toFloat()
            donut_progress.text = 0.toString()
        } else {
            val length1 = text.length
            if (length1 < 201) {
                val length = text.length
                donut_progress.text = length.toString()
                donut_progress.max = 200
                donut_progress.progress = text.length.toFloat()
            } else {
                showToast(getString(R.string.max_char_limit_reached))
            }
        }
    }

    companion object {
        private const val EXTRA_COURSE_ID = "EXTRA_COURSE_ID"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_RECOMMEND_TITLE = "EXTRA_RECOMMEND_TITLE"
        private const val EXTRA_RECOMMEND_MESSAGE = "EXTRA_RECOMMEND_MESSAGE"
        private const val ADD_RECIPIENT_REQUEST_CODE = 169

        fun createIntent(context: Context, courseId: Int, title: String, recommendTitle: String?, recommendMessage: String?): Intent {
            return Intent(context, RecommendCourseActivity::class.java)
                    .putExtra(EXTRA_COURSE_ID, courseId)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_RECOMMEND_TITLE, recommendTitle)
                    .putExtra(EXTRA_RECOMMEND_MESSAGE, recommendMessage)
        }
    }
}
