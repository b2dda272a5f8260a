/*
 * Shows one video-store course. It reads the course id from a deep link or an intent extra, asks
 * the presenter to load that course, and fills the screen when the presenter calls back through
 * showCourseDetail or showError. The purchase flag on the loaded model decides which price,
 * summary and buy sections appear, and sets the amounts later passed to batch screens. Buying
 * starts a payment screen for a result, and its returned payment id goes to the presenter. When
 * the presenter reports onCoursePurchased, or a batch preview returns OK, the activity restarts
 * itself with a purchased flag so the reloaded course shows a success sheet.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.core.view.ViewCompat

import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.custom.ExpandableTextView
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService

import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.ShareHelper
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ErrorLogger

import com.google.android.material.bottomsheet.BottomSheetDialog

import javax.inject.Inject

/**
 * Implements the view callbacks the presenter drives and the batch list's click listener. The
 * state fields below are filled only by onCreate and showCourseDetail, so batch clicks before the
 * course has loaded see their defaults.
 */
class CourseDetailActivity : BaseActivity(), CourseDetailView, BatchListAdapter.Listener {

    /**
     * Set from the model in showCourseDetail. onBatchClicked uses it to choose between the batch
     * detail screen and the content preview screen.
     */
    private var isPurchased: Boolean = false
    /**
     * Holds the model's totalPayableAmount, but it is stored only on the unpurchased branch. For a
     * purchased course it stays 0, and batches opened from it pass 0 as PARAM_AMOUNT.
     */
    private var payableAmount = 0L
    /**
     * Price minus discount as a float. For example, price 1000 and discount 200 give 800.0. Like
     * payableAmount, it is set only when the course is unpurchased.
     */
    private var displayAmount = 0f

    private lateinit var batchAdapter: BatchListAdapter
    /**
     * Stays -1 when no id is found, and onCreate then finishes. The same id is reused when
     * restarting after purchase, when paying and when opening batches.
     */
    private var courseId = -1

    /**
     * Lateinit and injected in attachPresenter. Any use before that call throws
     * UninitializedPropertyAccessException, so the order in onCreate matters.
     */
    @Inject
    lateinit var presenter: Presenter<CourseDetailView>

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupBatchList and setupToolbar look up their views.
        setContentView(R.layout.activity_course_detail)

        attachPresenter()
        setupBatchList()

        // A view action takes precedence over the extra. Example: the path /a/b/42 gives the
        // segments [a, b, 42] and course id 42, while /a/b/x gives -1.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW){
            // Deep link: the course id is the third path segment
            val url = intent.data!!
            val segmentList = url.pathSegments
            // Needs at least three path segments with a numeric third one; otherwise the id stays
            // -1 and the check below handles it.
            val courseIdFromSlugUrl = segmentList.getOrNull(2)
            courseId = courseIdFromSlugUrl?.toIntOrNull() ?: -1
        }else if(intent.hasExtra("PARAM_COURSE_ID")) {
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            // The role-specific click event is logged only on the extra path, not for deep links.
            if (presenter.isTutor()) {
                AppConstants.logTutorEvent(this, "Course click tutor")
            } else {
                AppConstants.logStudentEvent(this, "Course click student")
            }
        }


        // -1 means no id was found: there was no view action and no extra, the link had no usable
        // id, or the extra was missing its value. Finish before the presenter is asked to load anything.
        if (courseId == -1) {
            showToast(R.string.error_loading_try_again)
            finish()
            return
        }

        presenter.getCourseDetail(courseId)
    }

    private fun attachPresenter() {
        // Injection has to come before onAttach because presenter is lateinit.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just been called, so the !! holds here. The up arrow it enables
        // is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupBatchList() {
        // The toolbar is installed here so that showCourseDetail can later set its title through
        // supportActionBar.
        setupToolbar()
        val rvBatches = findViewById<RecyclerView>(R.id.rv_batches)
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView rather
        // than scrolling by itself.
        ViewCompat.setNestedScrollingEnabled(rvBatches, false)
        // The adapter starts empty and is refilled on every showCourseDetail.
        batchAdapter = BatchListAdapter(this, arrayListOf(), listener = this)
        rvBatches.adapter = batchAdapter
        val lm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvBatches.layoutManager = lm
    }

    /**
     * The model parameter is nullable, but the purchased-sheet path, the expiry type and the
     * sub-course label all force it with !!. A null model therefore throws partway through, and
     * only the lines before those calls tolerate null.
     */
    override fun showCourseDetail(model: CourseDetailModel?) {
        findViewById<NestedScrollView>(R.id.nested_scroll_view).visibility = android.view.View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_purchase).visibility = android.view.View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_no_connection).visibility = android.view.View.GONE

        // This extra is set only when this activity restarts itself, from onCoursePurchased or
        // from an OK result of the content screen.
        if (intent.hasExtra("PARAM_COURSE_PURCHASED")){
            showPurchaseSuccessSheet(model!!.name)
        }

        // Without a thumbnail, a dark foreground and the course name are shown on the cover. With
        // a thumbnail, both are removed so the image shows plainly.
        if (TextUtils.isEmpty(model?.thumbnail)){
            findViewById<FrameLayout>(R.id.layout_iv_cover).foreground = ColorDrawable(ContextCompat.getColor(this, R.color.shadow_black))
            findViewById<TextView>(R.id.tv_cover_course_name).visibility = View.VISIBLE
        }
        else{
            findViewById<FrameLayout>(R.id.layout_iv_cover).foreground = null
            findViewById<TextView>(R.id.tv_cover_course_name).visibility = View.GONE
        }

        ImageLoader.loadImage(
            findViewById<ImageView>(R.id.iv_course_cover),
            model?.thumbnail, R.drawable.course_placeholder
        )

        supportActionBar!!.setTitle(model?.name)
        findViewById<TextView>(R.id.tv_course_name).text = model?.name
        findViewById<TextView>(R.id.tv_cover_course_name).text = model?.name
        val tvCourseDesc = findViewById<ExpandableTextView>(R.id.tv_course_desc)
        tvCourseDesc.text = model?.description

        if (TextUtils.isEmpty(model?.description))
            tvCourseDesc.visibility = View.GONE
        else
            tvCourseDesc.visibility = View.VISIBLE

        // The read-more label appears only when the view's trimLength is below originalLength,
        // meaning the description is long enough to be shortened.
        if (tvCourseDesc.trimLength < tvCourseDesc.originalLength)
            findViewById<TextView>(R.id.tv_read_more).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.tv_read_more).visibility = View.GONE

        // The label matches the current state: a trimmed description offers read more, and an
        // expanded one offers read less.
        if (tvCourseDesc.isTrimmed()) {
            findViewById<TextView>(R.id.tv_read_more).text = getString(R.string.read_more)
        } else {
            findViewById<TextView>(R.id.tv_read_more).text = getString(R.string.read_less)
        }

        findViewById<TextView>(R.id.tv_read_more).setOnClickListener {
            toggleDescription(it)
        }

        // A lifetime course shows a fixed label. Otherwise the value and a label looked up by
        // expiry type are shown; for example, value 6 with a type whose label is L gives "6 L".
        // The !! throws if expiryDateType is null.
        if (model?.lifetime == AppConstants.YesNoFlag.YES.value)
            findViewById<TextView>(R.id.tv_timings).text = getString(R.string.lifetime)
        else
            findViewById<TextView>(R.id.tv_timings).text = String.format(
                "%d %s",
                model?.expiryDateValue,
                ShareHelper.getInstance().getExpiryTypes()[model?.expiryDateType!!]
            )

        // The !! on batches throws if the model has no batch list. The label shows its size.
        findViewById<TextView>(R.id.tv_sub_courses_label).text =
            String.format(getString(R.string.sub_courses), model!!.batches!!.size)

        // Clearing before adding means a repeated callback replaces the list rather than appending
        // to it.
        batchAdapter.clearData()
        batchAdapter.addData(model.batches!!)

        // There are three layouts. A purchased student sees only the payment summary. A purchased
        // non-student sees the price breakdown without the buy bar. An unpurchased course shows
        // both the breakdown and the buy bar.
        if (model.isPurchased == AppConstants.YesNoFlag.YES.value){
            isPurchased = true
            if (presenter.getUserType() == AppConstants.UserType2.STUDENT.value){
                findViewById<LinearLayout>(R.id.ll_payment_summary).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_un_purchased).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_purchase).visibility = View.GONE
                // The amount paid is shown as price minus discount, not totalPayableAmount. For
                // example, 1000 and 150 give the formatted 850 followed by "/-".
                findViewById<TextView>(R.id.tv_amount_paid).text = String.format("%s/-", ShareHelper.getInstance().formatPrice(model.price.minus(model.discount).toString()))
                // The receipt date is parsed from an ISO-style timestamp with milliseconds and a
                // literal Z, then rewritten in the display format.
                findViewById<TextView>(R.id.tv_date_purchased).text = DateUtils3.Formatter.convertDateFormat(model.receiptDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DISPLAY_FORMAT)
                findViewById<LinearLayout>(R.id.ll_download_receipt).setOnClickListener {
                    onDownloadReceiptClick(model, it)
                }
            }
            else{
                findViewById<LinearLayout>(R.id.ll_payment_summary).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_un_purchased).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_purchase).visibility = View.GONE
                findViewById<TextView>(R.id.tv_price).text = String.format("%s/-", ShareHelper.getInstance().formatPrice(model.price.toString()))
                findViewById<TextView>(R.id.tv_discount).text = String.format("-%s/-", ShareHelper.getInstance().formatPrice(model.discount.toString()))
                findViewById<TextView>(R.id.tv_final_price).text = String.format("%s/-", ShareHelper.getInstance().formatPrice(model.price.minus(model.discount).toString()))
            }
        }
        else{
            isPurchased = false
            findViewById<LinearLayout>(R.id.ll_payment_summary).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_un_purchased).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_purchase).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_price).text = String.format("%s/-", ShareHelper.getInstance().formatPrice(model.price.toString()))
            findViewById<TextView>(R.id.tv_discount).text = String.format("-%s/-", ShareHelper.getInstance().formatPrice(model.discount.toString()))
            findViewById<TextView>(R.id.tv_final_price).text = String.format("%s/-", ShareHelper.getInstance().formatPrice(model.price.minus(model.discount).toString()))
            // The button shows the currency symbol and price minus discount as a float. The
            // payment screen, however, receives totalPayableAmount, which is a separate field.
            findViewById<Button>(R.id.btn_purchase).text = String.format(
                getString(R.string.buy_now_for_string),
                presenter.getDataManager().getCurrencySymbol(),
                (model.price - model.discount).toFloat()
            )
            findViewById<Button>(R.id.btn_purchase).setOnClickListener {
                onBuyNowClick(model, it)
            }

            // These two fields are written only here, so a purchased course leaves them at 0 and
            // 0f.
            payableAmount = model.totalPayableAmount
            displayAmount = (model.price - model.discount).toFloat()
        }

        setupTermsText(model.tncUrl)
        // The click listener is attached in both cases, but a hidden row cannot be tapped.
        // shareCourse relies on that when it forces shareUrl non-null.
        if (TextUtils.isEmpty(model.shareUrl))
            findViewById<LinearLayout>(R.id.ll_share_course).visibility = View.GONE
        else {
            findViewById<LinearLayout>(R.id.ll_share_course).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_share_course).setOnClickListener {
            shareCourse(model, it)
        }
    }

    /**
     * Called after askPermissions with request code 69. A denial shows a message. Otherwise the
     * download row is clicked again, which re-runs downloadReceipt now that the permission check
     * can pass.
     */
    override fun showPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == 69
            && !isGranted
        ) {
            showMessage(getString(R.string.storage_permission_required_for_download))
        } else findViewById<LinearLayout>(R.id.ll_download_receipt).performClick()
    }

    /**
     * Hides the content and the buy bar, then shows the no-connection block with the message the
     * presenter supplies.
     */
    override fun showError(message: String) {
        findViewById<NestedScrollView>(R.id.nested_scroll_view).visibility = android.view.View.GONE
        findViewById<LinearLayout>(R.id.ll_purchase).visibility = android.view.View.GONE
        findViewById<LinearLayout>(R.id.ll_no_connection).visibility = android.view.View.VISIBLE
        findViewById<TextView>(R.id.tv_no_connection_msg).text = message
    }

    private fun onDownloadReceiptClick(model: CourseDetailModel, view: View) {
        downloadReceipt(model.receiptUrl)
    }

    /**
     * A null or empty URL means no receipt exists yet. With permission, the download is handed to
     * a service. Without it, permission is requested and the flow continues in
     * showPermissionResult.
     */
    private fun downloadReceipt(url: String?) {
        if (TextUtils.isEmpty(url)){
            showMessage(getString(R.string.receipt_not_generated))
        }
        else{
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The URL travels inside a nested Bundle under "param_bundle", not as a direct
                // extra on the intent.
                val bundle = Bundle()
                bundle.putString("param_download_url", url)
                startService(
                    Intent(this, DownloadPaymentReceiptService::class.java)
                        .putExtra("param_bundle", bundle)
                )
                showToast(R.string.receipt_being_downloaded_check_notification)
            } else {
                val permissions = presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                askPermissions(69, *permissions)
            }
        }
    }

    /**
     * Restarts this screen for the same course with the purchased flag, so it reloads from the
     * presenter and shows the success sheet, then closes the current instance.
     */
    override fun onCoursePurchased() {
        AppConstants.logStudentEvent(this, "Course purchased")
        startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_COURSE_PURCHASED", true))
        finish()
    }

    /**
     * A purchased course opens the batch detail screen. An unpurchased one opens the content
     * preview for result with code 6008, whose OK result onActivityResult treats like a purchase.
     */
    override fun onBatchClicked(folderModel: CourseDetailModel.CourseDetailBatchModel) {
        if (isPurchased){
            startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_BATCH_CODE", folderModel.batchCode)
                .putExtra("PARAM_BATCH_NAME", folderModel.name)
                .putExtra("PARAM_AMOUNT", payableAmount)
                .putExtra("PARAM_COURSE_ID", courseId))
        }
        else{
            startActivityForResult(Intent(this, ContentActivity::class.java)
                .putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_BATCH_CODE", folderModel.batchCode)
                .putExtra("PARAM_IS_PURCHASED", false)
                .putExtra("PARAM_AMOUNT", payableAmount)
                .putExtra("PARAM_TITLE", folderModel.name)
                .putExtra("PARAM_DISPLAY_AMOUNT", displayAmount)
                .putExtra("PARAM_COURSE_ID", courseId), 6008)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 6009 is the payment screen started by onBuyNowClick. A missing payment id produces
        // an error toast, and the amount falls back to 0 if its extra is absent.
        if (requestCode == 6009 && resultCode == RESULT_OK){
            val paymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            val amount = data?.getLongExtra("PARAM_AMOUNT", 0L) ?: 0L

            if (paymentId != null){
                presenter.purchaseCourse(courseId, paymentId, amount)
            }
            else{
                showToast(R.string.error_occurred)
            }
        } else if (requestCode == 6008 && resultCode == RESULT_OK){
            startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_COURSE_PURCHASED", true))
            finish()
        }
    }

    private fun onBuyNowClick(model: CourseDetailModel, view: View) {
        AppConstants.logStudentEvent(this, "Buy now click student")
        // Sends totalPayableAmount and passes the course id twice: this screen's id under PARAM_ID
        // and the model's id under PARAM_COURSE_ID.
        startActivityForResult(Intent(this@CourseDetailActivity, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", model.totalPayableAmount)
            .putExtra("PARAM_ID", courseId.toString())
            .putExtra("PARAM_ID_LABEL", "courseId")
            .putExtra("PARAM_COURSE_ID", model.id.toString())
            .putExtra("PARAM_COURSE_NAME", model.name), 6009)
    }

    private fun setupTermsText(url: String?) {
        if (TextUtils.isEmpty(url))
            findViewById<TextView>(R.id.tv_t_c).visibility = View.GONE
        else{
            findViewById<TextView>(R.id.tv_t_c).visibility = View.VISIBLE
            try {
                // The cast needs a styled string resource. A plain string comes back as a String,
                // the cast throws, and the catch leaves the view with the text it already had.
                val text = getText(R.string.video_store_t_c) as SpannedString
                val spannable = SpannableStringBuilder(text)
                val annotations = text.getSpans(0, text.length, Annotation::class.java)
                if (annotations != null && annotations.isNotEmpty()) {
                    for (annotation in annotations) {
                        // Only annotations keyed "click" become links. Each link covers the same
                        // range the annotation had in the resource text.
                        if (annotation.key == "click") {
                            val termsAndConditionsClickSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    ErrorLogger.openUrl(
                                        this@CourseDetailActivity,
                                        url
                                    )
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = true
                                    ds.color = ContextCompat.getColor(
                                        this@CourseDetailActivity,
                                        R.color.link
                                    )
                                }
                            }
                            // With exclusive-exclusive flags, text inserted at either edge of the
                            // range is not included in the link.
                            spannable.setSpan(
                                termsAndConditionsClickSpan,
                                text.getSpanStart(annotation), text.getSpanEnd(annotation),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }

                val tvTC = findViewById<TextView>(R.id.tv_t_c)
                tvTC.setText(spannable)
                // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
                // highlight removes the pressed-state background.
                tvTC.setMovementMethod(LinkMovementMethod.getInstance())
                tvTC.setHighlightColor(Color.TRANSPARENT)

            } catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Logs a click event by role, then shares the URL. The !! depends on the share row being
     * hidden when shareUrl is empty.
     */
    private fun shareCourse(model: CourseDetailModel, view: View) {
        if (presenter.isStudent())
            AppConstants.logStudentEvent(this, "Share course click student")
        else if (presenter.isTutor())
            AppConstants.logTutorEvent(this, "Share course click tutor")

        ShareHelper.getInstance().shareText(this, model.shareUrl!!, null)
    }

    /**
     * When this activity is the root of its task, back opens the login landing screen instead of
     * leaving the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot){
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
        }
        else
            super.onBackPressed()
    }

    /**
     * The label is chosen from the state before toggle runs. A description that is trimmed now
     * will be expanded, so it gets read less.
     */
    private fun toggleDescription(it: View?) {
        val tvCourseDesc = findViewById<ExpandableTextView>(R.id.tv_course_desc)

        if (tvCourseDesc.isTrimmed()) {
            findViewById<TextView>(R.id.tv_read_more).text = getString(R.string.read_less)
        } else {
            findViewById<TextView>(R.id.tv_read_more).text = getString(R.string.read_more)
        }
        tvCourseDesc.toggle()
    }

    /**
     * Both sheet buttons only dismiss the sheet, since the screen underneath already shows the
     * purchased course.
     */
    private fun dismissSheetFromCourse(paymentSuccessBottomSheet: BottomSheetDialog, view: View) {
        paymentSuccessBottomSheet.dismiss()
    }

    private fun dismissSheetFromLater(paymentSuccessBottomSheet: BottomSheetDialog, view: View) {
        paymentSuccessBottomSheet.dismiss()
    }

    /**
     * A new sheet is built on each call, showing the course name passed in, or nothing if it is
     * null.
     */
    private fun showPurchaseSuccessSheet(courseName: String?) {
        val paymentSuccessBottomSheet = BottomSheetDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)

        val successMessage = dialogView.findViewById<TextView>(R.id.tv_course_name)
        val btnOpenCourse = dialogView.findViewById<Button>(R.id.btn_sheet_course)
        val btnCheckLater = dialogView.findViewById<TextView>(R.id.tv_check_later)

        successMessage.text = courseName

        btnOpenCourse.apply {
            setOnClickListener {
                dismissSheetFromCourse(paymentSuccessBottomSheet, it)
            }
        }

        btnCheckLater.setOnClickListener {
            dismissSheetFromLater(paymentSuccessBottomSheet, it)
        }

        paymentSuccessBottomSheet.setContentView(dialogView)
        paymentSuccessBottomSheet.show()
    }

    override fun onDestroy() {
        // Detaches before super.onDestroy so the presenter stops calling back into this view.
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow takes the same path as the back button, including the task-root
     * redirect.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home){
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
