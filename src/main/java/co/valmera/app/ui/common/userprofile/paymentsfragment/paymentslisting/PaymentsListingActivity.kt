/*
 * Lists the fee instalments handed in through the launching intent and, when one is tapped, opens
 * a bottom sheet whose contents depend on whether the instalment is paid and on whether the
 * presenter reports a tutor. Both sheet builders inflate a fresh layout each time and reassign the
 * shared view fields, so a bind method must run after its matching create method and before show.
 * Sheet actions either start another screen with a request code or call the presenter. When one of
 * the watched request codes returns, or the activity resumes after the EzCred option was tapped,
 * it sets RESULT_OK and finishes so the caller can reload.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.userprofile.paymentsfragment.PaymentsView
import co.valmera.app.ui.common.userprofile.paymentsfragment.Presenter
import co.valmera.app.ui.common.userprofile.paymentsfragment.instalments.InstalmentsAdapter
import co.valmera.app.ui.student.payfee.PayFeeActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.ShareHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_payments_listing.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class PaymentsListingActivity : BaseActivity(), PaymentsView {


    companion object {
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_INSTALMENTS = "EXTRA_INSTALMENTS"

        /**
         * Title and instalments are optional on the reading side. Without a title the toolbar gets
         * no title and no up arrow. Without instalments the list stays empty. Position is handed
         * unchanged to InstalmentsAdapter.
         */
        fun createIntent(context: Context, position: Int, title: String, instalments: ArrayList<FeeTransaction>): Intent {
            val intent = Intent(context, PaymentsListingActivity::class.java)
            intent.putExtra(EXTRA_POSITION, position)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putParcelableArrayListExtra(EXTRA_INSTALMENTS, instalments)
            return intent
        }

    }

    @Inject
    lateinit var presenter: Presenter<PaymentsView>

    /**
     * Set to true only by the EzCred click handler in bindUpcomingDetails, before its active check
     * runs. onResume reads it, so the activity closes the next time it comes back to the
     * foreground.
     */
    var finishOnResume = false

    /**
     * Built in onCreate and used only by bindOverdueDetails to turn the due date into epoch
     * millis. The quoted 'Z' is a literal, so the GMT zone set on the formatter is what makes the
     * text read as UTC.
     */
    var dateFormat: SimpleDateFormat? = null

    /**
     * Each tap replaces the sheet with a new dialog, so a reference here always points at the most
     * recently built sheet.
     */
    var paidSheet: BottomSheetDialog? = null
    var unpaidSheet: BottomSheetDialog? = null

    var transactions: ArrayList<FeeTransaction> = ArrayList(0)

    /**
     * These point into whichever sheet layout was inflated last. createPaidSheet reassigns only
     * the eight views its layout has; the rest keep pointing at views from an earlier unpaid
     * sheet, or stay null.
     */
    var tvName: TextView? = null
    var tvInstallment: TextView? = null
    var tvDate: TextView? = null
    var tvAmount: TextView? = null
    var tvDueDate: TextView? = null
    var tvNotes: TextView? = null
    var tvRecordPayment: TextView? = null
    var tvSendReminder: TextView? = null
    var tvPayFees: TextView? = null
    var llPayFeesWithEzCred: LinearLayout? = null
    var tvPaymentMode: TextView? = null
    var tvReceiptDate: TextView? = null
    var tvDownloadReceipt: TextView? = null
    var tvViewRecord: TextView? = null
    var llEdit: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments_listing)

        setSupportActionBar(findViewById(R.id.toolbar))
        if(intent.hasExtra(EXTRA_TITLE)){
            supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Injection must happen before the click listener below can call presenter.isTutor().
        setupPresenter()

        if(intent.hasExtra(EXTRA_INSTALMENTS)){
            // The unchecked cast assumes the extra holds FeeTransaction items. If the extra is
            // absent, transactions keeps its empty default.
            transactions = intent.getParcelableArrayListExtra<FeeTransaction>(EXTRA_INSTALMENTS) as ArrayList<FeeTransaction>
        }

        // This pattern matches the one passed to DateUtils3 for the displayed dates, so the same
        // timestamp strings feed both.
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        dateFormat?.timeZone = TimeZone.getTimeZone("GMT")

        // Defaults to -1 when the intent carries no position.
        val rvAdapter = InstalmentsAdapter(intent.getIntExtra(EXTRA_POSITION, -1))
        rvAdapter.setInstalmentClickListener(object : InstalmentsAdapter.InstalmentClickListener{
            override fun onInstalmentClick(feeTransaction: FeeTransaction) {
                try {
                    // There are three outcomes. A paid instalment always gets the paid sheet. An
                    // unpaid one gets the overdue binding for a tutor and the upcoming binding
                    // otherwise; both use the unpaid layout.
                    if (feeTransaction.isPaid == AppConstants.YesNoFlag.YES.value) {
                        createPaidSheet()
                        bindPaidDetails(feeTransaction)
                        paidSheet?.show()
                    } else {
                        if (presenter.isTutor()) {
                            createUnpaidSheet()
                            bindOverdueDetails(feeTransaction)
                            unpaidSheet?.show()
                        } else {
                            createUnpaidSheet()
                            bindUpcomingDetails(feeTransaction)
                            unpaidSheet?.show()
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        })

        // The items are filled before the adapter is attached, so the notify call only matters if
        // the adapter already had observers.
        rvAdapter.items.addAll(transactions)
        rvAdapter.notifyDataSetChanged()
        rvInstalments.layoutManager = LinearLayoutManager(this)
        rvInstalments.adapter = rvAdapter

    }

    /**
     * This is the tutor's view of an unpaid instalment: student name, overdue-relative date, and
     * edit, record-payment and reminder actions. Tax comes from presenter.getTaxValue() rather
     * than from the transaction's own taxValue.
     */
    private fun bindOverdueDetails(feeTransaction: FeeTransaction) {
        // setName and Installment
        tvName?.text = feeTransaction.student.name
        tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_name_number), feeTransaction.transactionName, feeTransaction.instalmentNumber)

        // setDate
        tvDate?.let { it.text = DateUtils.getRelativeTimeSpanString(
                                    dateFormat?.parse(feeTransaction.dueDate)!!.time,
                                    System.currentTimeMillis(),
                                    DateUtils.DAY_IN_MILLIS)
        }

        // setAmount
        val finalAmt = DateUtils2.getAmountWithTax(feeTransaction.discountedAmount, feeTransaction.taxType, presenter.getTaxValue())
        // The computed amount is turned into a string and then formatted by ShareHelper for
        // display.
        tvAmount?.text = ShareHelper.instance().formatPrice(finalAmt.toString())

        // setDueDate
        tvDueDate?.let {
            val dueDate = DateUtils3.formatter.formatDate(feeTransaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.timeZone)
            it.text = dueDate
        }

        // setNotes
        if (!TextUtils.isEmpty(feeTransaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), feeTransaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }

        // editListener
        llEdit?.setOnClickListener(View.OnClickListener { view: View? ->
            val feeRecord = FeeRecord()
            // Only the id is filled in. PaymentsInstallmentsActivity receives it under
            // param_fee_record, and the request code 13222 makes onActivityResult close this
            // screen on return.
            feeRecord.id = feeTransaction.userFeeId
            val intent = Intent(this@PaymentsListingActivity, PaymentsInstallmentsActivity::class.java)
            intent.putExtra("param_fee_record", feeRecord)
            startActivityForResult(intent, 13222)
            unpaidSheet?.dismiss()
        })

        // recordPaymentListener
        tvRecordPayment?.setOnClickListener(View.OnClickListener { view: View? ->
            if (feeTransaction.isActive == AppConstants.YesNoFlag.YES.value) {
                val intent = Intent(this@PaymentsListingActivity, RecordPaymentActivity::class.java)
                intent.putExtra("param_fee_transaction", feeTransaction)
                startActivityForResult(intent, 4521)
            } else {
                showError(R.string.make_instalment_active_first)
            }
            unpaidSheet?.dismiss()
        })

        // sendReminderListener
        tvSendReminder?.setOnClickListener(View.OnClickListener { view: View? ->
            if (feeTransaction.isActive == AppConstants.YesNoFlag.YES.value) {
                // The sender id comes from the presenter, not from the transaction.
                // onReminderSent, the view callback, does nothing here.
                presenter.sendReminder(feeTransaction.userFeeId, feeTransaction.id, presenter.getReminderSenderId())
            } else {
                showError(R.string.make_instalment_active_first)
            }
            unpaidSheet?.dismiss()
        })

        // payFees
        tvPayFees?.visibility = View.GONE
    }

    /**
     * This is the non-tutor view of an unpaid instalment. Tutor-only controls and the relative
     * date are hidden, and tax is taken from the transaction's own taxValue.
     */
    private fun bindUpcomingDetails(feeTransaction: FeeTransaction) {
        // setName and Installment
        tvName?.text = feeTransaction.transactionName
        tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_number), feeTransaction.instalmentNumber)

        // setDate
        tvDate?.visibility = View.GONE

        // setAmount
        val finalAmt = DateUtils2.getAmountWithTax(feeTransaction.discountedAmount, feeTransaction.taxType, feeTransaction.taxValue)
        tvAmount?.text = ShareHelper.instance().formatPrice(finalAmt.toString())

        // setDueDate
        tvDueDate?.let {
            val dueDate = DateUtils3.formatter.formatDate(feeTransaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.timeZone)
            it.text = dueDate
        }

        // setNotes
        if (!TextUtils.isEmpty(feeTransaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), feeTransaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }

        // edit
        llEdit?.visibility = View.GONE

        // recordPayment
        tvRecordPayment?.visibility = View.GONE

        // sendReminder
        tvSendReminder?.visibility = View.GONE

        // payFeesListener
        tvPayFees?.text = getString(R.string.pay_fees)
        // When EzCred EMI is active, the normal button is relabelled as paying the full fees and
        // the EzCred row is shown. Otherwise the row is hidden and the label stays at plain pay
        // fees.
        if (feeTransaction.ezEMIActive == AppConstants.YesNoFlag.YES.value) {
            tvPayFees?.text = getString(R.string.pay_full_fees)
            llPayFeesWithEzCred?.visibility = View.VISIBLE
            llPayFeesWithEzCred?.setOnClickListener(View.OnClickListener { view: View? ->
                unpaidSheet?.dismiss()
                // Set before the active check, so even the error path marks the activity to finish
                // on its next resume.
                finishOnResume = true
                if (feeTransaction.isActive == AppConstants.YesNoFlag.YES.value) {
                    presenter.payWithEzCred(feeTransaction.id)
                } else {
                    showError(R.string.you_can_pay_fees_active_instalments_only)
                }
            })
        } else {
            llPayFeesWithEzCred?.visibility = View.GONE
        }
        tvPayFees?.visibility = View.VISIBLE
        tvPayFees?.setOnClickListener(View.OnClickListener { view: View? ->
            if (feeTransaction.isActive == AppConstants.YesNoFlag.YES.value) {
                val intent = Intent(this@PaymentsListingActivity, PayFeeActivity::class.java)
                // PayFeeActivity takes a list, so the single instalment is wrapped in a one-item
                // list under PARAM_TRANSACTIONS. Request code 776 is one of the codes that finish
                // this screen.
                val transactions = ArrayList<FeeTransaction>()
                transactions.add(feeTransaction)
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions)
                startActivityForResult(intent, 776)
            } else {
                showError(R.string.you_can_pay_fees_active_instalments_only)
            }
            unpaidSheet?.dismiss()
        })
    }

    /**
     * Name and instalment text follow the same split as the unpaid sheets: a tutor sees the
     * student name with the transaction name, while others see the transaction name with the
     * number only.
     */
    private fun bindPaidDetails(feeTransaction: FeeTransaction) {
        // setName and Installment
        if (!presenter.isTutor()) {
            tvName?.text = feeTransaction.transactionName
            tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_number), feeTransaction.instalmentNumber)
        } else {
            tvName?.text = feeTransaction.student.name
            tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_name_number), feeTransaction.transactionName, feeTransaction.instalmentNumber)
        }

        // setPaymentMode
        tvPaymentMode?.text = String.format(Locale.getDefault(), getString(R.string.paid_by_paymentmode), feeTransaction.paymentMode)

        // setAmount
        val finalAmt = DateUtils2.getAmountWithTax(feeTransaction.discountedAmount, feeTransaction.taxType, feeTransaction.taxValue)
        // This uses the transaction's taxValue, as bindUpcomingDetails does, not the presenter's
        // value.
        tvAmount?.text = ShareHelper.instance().formatPrice(finalAmt.toString())

        // setReceiptDate
        tvReceiptDate?.text = DateUtils3.formatter.formatDate(feeTransaction.receiptDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.timeZone)

        // setNotes
        if (!TextUtils.isEmpty(feeTransaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), feeTransaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }

        // downloadReceiptListener
        tvDownloadReceipt?.setOnClickListener(View.OnClickListener { view: View? ->
            if (presenter.isTutor()) {
                downloadReceipt(feeTransaction)
            } else {
                downloadReceipt(feeTransaction)
            }
            paidSheet?.dismiss()
        })

        // viewRecordListener
        if (!presenter.isTutor()) {
            tvViewRecord?.visibility = View.GONE
        } else {
            tvViewRecord?.visibility = View.VISIBLE
            tvViewRecord?.setOnClickListener(View.OnClickListener { view: View? ->
                val feeRecord = FeeRecord()
                feeRecord.id = feeTransaction.userFeeId
                val intent = Intent(this@PaymentsListingActivity, PaymentsInstallmentsActivity::class.java)
                intent.putExtra("param_fee_record", feeRecord)
                startActivityForResult(intent, 13222)
                paidSheet?.dismiss()
            })
        }
    }

    /**
     * Inflates the paid layout with a null parent, then reassigns the view fields that
     * bindPaidDetails writes.
     */
    private fun createPaidSheet() {
        paidSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_paid_details, null)

        tvName = view.findViewById(R.id.tv_name)
        tvInstallment = view.findViewById(R.id.tv_installment)
        tvPaymentMode = view.findViewById(R.id.tv_payment_mode)
        tvAmount = view.findViewById(R.id.tv_amount)
        tvReceiptDate = view.findViewById(R.id.tv_receipt_date)
        tvNotes = view.findViewById(R.id.tv_notes)
        tvDownloadReceipt = view.findViewById(R.id.tv_download_receipt)
        tvViewRecord = view.findViewById(R.id.tv_view_record)

        paidSheet?.setContentView(view)
    }

    /**
     * Inflates the layout shared by overdue and upcoming details, covering every field either bind
     * method touches.
     */
    private fun createUnpaidSheet() {
        unpaidSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null)

        tvName = view.findViewById(R.id.tv_name)
        llEdit = view.findViewById(R.id.ll_edit)
        tvInstallment = view.findViewById(R.id.tv_installment)
        tvDate = view.findViewById(R.id.tv_date)
        tvAmount = view.findViewById(R.id.tv_amount)
        tvDueDate = view.findViewById(R.id.tv_due_date)
        tvNotes = view.findViewById(R.id.tv_notes)
        tvRecordPayment = view.findViewById(R.id.tv_record_payment)
        tvSendReminder = view.findViewById(R.id.tv_send_reminder)
        tvPayFees = view.findViewById(R.id.tv_pay_fees)
        llPayFeesWithEzCred = view.findViewById(R.id.ll_pay_fees_with_ez_cred)

        unpaidSheet?.setContentView(view)
    }

    /**
     * An empty receipt URL shows an error. With storage write permission granted, the URL is
     * passed inside a nested bundle under param_bundle to DownloadPaymentReceiptService and a
     * toast is shown. Without the permission, it asks with request code 3, and the user must tap
     * again after granting.
     */
    private fun downloadReceipt(feeTransaction: FeeTransaction) {
        if (!TextUtils.isEmpty(feeTransaction.getReceiptUrl())) {
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                val intent = Intent(this, DownloadPaymentReceiptService::class.java)
                val bundleData = Bundle()
                bundleData.putString("param_download_url", feeTransaction.getReceiptUrl())
                intent.putExtra("param_bundle", bundleData)
                startService(intent)
                showToast(R.string.receipt_being_downloaded_check_notification)
            } else {
                askPermissions(3, *presenter.getPermissionsToRequest("android.permission.WRITE_EXTERNAL_STORAGE"))
            }
        } else {
            showError(R.string.receipt_not_available_currently)
        }
    }

    private fun setupPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancel, finishes this activity with RESULT_OK when the
        // request code is pay fee (776), record payment (4521), fee record (13222) or 991. Other
        // codes are ignored.
        if (requestCode == 776 || requestCode == 991 || requestCode == 4521 || requestCode == 13222) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * This screen builds its list only from intent extras, so presenter data callbacks are
     * ignored.
     */
    override fun setPaymentsData(data: PaymentsResponseModel.Data.ResponseData?) {
        // no impl
    }

    override fun onReminderSent() {
        // no impl
    }

    /**
     * This is what completes the EzCred flow started in bindUpcomingDetails: returning to this
     * activity reports OK and closes it.
     */
    override fun onResume() {
        super.onResume()
        if (finishOnResume) {
            setResult(RESULT_OK)
            finish()
        }
    }

}
