/*
 * Shows the contact errors handed over in the launching intent as a list, with an optional header
 * and footer, and lets the footer button drive what happens next. onCreate reads the extras into
 * the nullable fields, passes the batch code to AddContactViewModel, and then builds the toolbar,
 * header, footer, list and result observer from those fields. The footer's cta1 type decides the
 * button's action. It can open help and support, send the error list to viewModel.updateContacts,
 * or go back. The update result comes back through getContactsUpdateResult, and only a SUCCESS
 * status returns RESULT_OK and closes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.databinding.StudentErrorListInfoBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.contacts.AddContactViewModel
import co.valmera.app.ui.tutor.batchdetails.students.errors.ContactErrorAdapter
import co.valmera.app.utils.DeeplinkNavigator

class StudentErrorListInfoActivity : BaseActivity() {


    companion object {
    }

    lateinit var binding : StudentErrorListInfoBinding
    lateinit var viewModel: AddContactViewModel
    /**
     * Stays null when no error list arrived, because setupRecyclerView only builds it from a
     * non-null list.
     */
    private var adapter : ContactErrorAdapter? = null

    //data objects
    private var errorList : ArrayList<ContactErrorModel>? = null
    /**
     * Header, footer and batchCode are all left null unless the intent carried an error list,
     * since onCreate reads them only in that case.
     */
    private var header : Header? = null
    private var footer : Footer? = null
    private var batchCode : String? = null

    /**
     * Turns each update status into UI. LOADING shows the loader. ERROR only hides it and keeps
     * the screen open so the footer can be pressed again. SUCCESS hides it, reports RESULT_OK and
     * finishes. Any other status does nothing.
     */
    private fun handleViewModelResult(res: Resource<*>) {
        when (res.getStatus()) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The incoming intent, with its extras unchanged, is handed back as the result
                // data.
                setResult(RESULT_OK, intent)
                finish()
            }
            ResourceStatus.ERROR -> {
                // handle ui for error
                hideLoading()
            }

            ResourceStatus.LOADING -> {
                // handle ui for loading
                showLoading()
            }
            else -> {
            }
        }
    }

    private fun handleFooterAction(view: View) {
        // A missing footer, a missing cta1 or any unrecognised type all fall through to the back
        // action.
        when(footer?.cta1?.type) {
            "HELPANDSUPPORT" -> {
                // Returns without doing anything when the organization has no help-and-support
                // deeplink, even though the call below does not pass that deeplink.
                if(viewModel.getOrganizationDetails()?.helpAndSupport?.deeplink == null) return
                DeeplinkNavigator.openHelpAndSupport(this, viewModel.getDataManager().getOrganizationId(), viewModel.getCurrentUser().getType())
            }
            "UPDATE" -> {
                // A local copy of the field so that a null list makes the button a no-op.
                val errorList = errorList ?: return
                // Nothing is shown here. The outcome arrives later through the observer set up in
                // observeViewModel.
                viewModel.updateContacts(errorList)
            }
            else -> {
                onBackPressed()
            }
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setTitleTextColor(resources.getColor(R.color.white))
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.add_student)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Expects the intent fields to be read already, because every visibility and text below comes
     * from header, errorList and footer.
     */
    private fun updateViews() {
        setupClickListeners()
        setupToolbar()
        //header
        binding.tvHeader.visibility = ViewUtils.toVisibility(header != null)
        if(header != null) {
            setupHeaderLink()
        }
        // The count is the size of the list that is shown in the RecyclerView.
        binding.tvErrorCount.text = getString(R.string.error_count, errorList?.size)
        //footer
        binding.btnFooterCta.visibility = ViewUtils.toVisibility(footer != null)
        binding.viewFooter.visibility = ViewUtils.toVisibility(footer != null)
        // The description is hidden on its own whenever it is null, even when the footer and its
        // button are visible.
        binding.tvFooterDescription.visibility = ViewUtils.toVisibility(footer?.description != null)
        binding.tvFooterDescription.text = footer?.description
        // Text and colour replace the layout's values only when the server-side footer supplies
        // them.
        footer?.cta1?.text?.let {
            binding.btnFooterCta.text = it
        }
        footer?.cta1?.color?.let {
            // Expects a colour string in a form that Color.parseColor accepts, such as "#RRGGBB".
            binding.btnFooterCta.setTextColor(Color.parseColor(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentErrorListInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory).get(AddContactViewModel::class.java)

        // The other extras are read only when the error-list extra exists, so without it the
        // screen renders with no header, no footer and no list.
        if(intent != null && intent.getParcelableArrayListExtra<ContactErrorModel>("extra_param_error_list") != null) {
            errorList = intent.getParcelableArrayListExtra("extra_param_error_list")
            header = intent.getParcelableExtra("extra_param_header")
            footer = intent.getParcelableExtra("extra_param_footer")
            batchCode = intent.getStringExtra("extra_param_batch_code")
        }
        // Set before any footer click, so updateContacts runs against this batch.
        viewModel.setBatchCode(batchCode)
        updateViews()
        setupRecyclerView()
        observeViewModel()
    }

    override fun onOptionsItemSelected(item : MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * To observe different types of data sources
     */
    private fun observeViewModel() {
        // Bound to this activity's lifecycle, so results arrive only while it is started and stop
        // once it is destroyed.
        viewModel.getContactsUpdateResult().observe(this) { res ->
            handleViewModelResult(res)
        }
    }

    private fun setupRecyclerView() {
        // With a null list the RecyclerView gets no layout manager or adapter and stays empty.
        errorList?.let {
            adapter = ContactErrorAdapter(it)
            binding.rvErrorList.layoutManager = LinearLayoutManager(this)
            binding.rvErrorList.adapter = adapter
        }
    }

    private fun setupClickListeners() {
        binding.btnFooterCta.setOnClickListener { view ->
            handleFooterAction(view)
        }
    }

    /**
     * Makes the part of text1 that matches text2 a bold, underlined link to help and support. For
     * example, text1 "Need help? Contact support" and text2 "Contact support" put the span at 11
     * to 26. If either text is null it returns early, so tvHeader is visible but keeps its layout
     * text.
     */
    private fun setupHeaderLink() {
        val text1 = header?.text1 ?: return
        val text2 = header?.text2 ?: return
        if(text1.contains(text2)) {
            val ss = SpannableStringBuilder(text1)
            val clickSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    DeeplinkNavigator.openHelpAndSupport(this@StudentErrorListInfoActivity, viewModel.getDataManager().getOrganizationId(), viewModel.getCurrentUser().getType())
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true
                    ds.typeface = Typeface.DEFAULT_BOLD
                }
            }
            // The span covers text2's first occurrence in text1, and the end index is the
            // exclusive start plus text2's length.
            ss.setSpan(clickSpan, text1.indexOf(text2, 0, false),
                text1.indexOf(text2, 0, false) + text2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            binding.tvHeader.text = ss
            // Stops the tapped link from showing a coloured highlight background.
            binding.tvHeader.highlightColor = Color.TRANSPARENT
            // Needed so that taps on the TextView reach the ClickableSpan's onClick.
            binding.tvHeader.movementMethod = LinkMovementMethod.getInstance()
        }else{
            // When text2 is not found in text1, the header is plain, non-clickable text.
            binding.tvHeader.text = text1
        }

    }
}
