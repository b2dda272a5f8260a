/*
 * Shows a feedback bottom sheet on top of an otherwise empty activity, with a FeedbackViewModel
 * holding the state. onCreate injects and builds the view model, subscribes to its feedback and
 * submitResult streams, then asks it to fetch feedback. The first successful fetch creates and
 * shows the sheet, and later ones refresh that same sheet. The sheet calls back through the
 * listener methods, which push answers, message and deeplink into the view model. A successful
 * submit result replaces the sheet with a thank-you dialog whose confirm button finishes the
 * activity and may follow a deeplink.
 */
package co.valmera.app.ui.common.chatV2

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.feedback.Option
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import core.shared.app.ui.common.chat.FeedbackBottomSheet
import core.shared.app.ui.common.chat.FeedbackViewModel
import core.shared.app.ui.common.chat.options.OptionsView
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.utils.DeeplinkNavigator

class FeedbackActivity : BaseActivity(), FeedbackBottomSheet.FeedbackBottomSheetListener, OptionsView {
    private val selectedCategories: HashSet<Category> = HashSet()

    /**
     * Stays null until a fetch succeeds with a non-null feedback model, so progress calls made
     * before then do nothing.
     */
    private var bottomSheet: FeedbackBottomSheet? = null

    lateinit var viewModel: FeedbackViewModel
    /**
     * OptionsView requires this method, and this screen ignores category responses.
     */
    override fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        // viewModel is lateinit, so setupViewModel must run before fetchFeedback or the access
        // throws UninitializedPropertyAccessException.
        setupViewModel()
        viewModel.fetchFeedback()
    }

    private fun observeViewModel() {
        viewModel.feedback.observe(this) { onFeedbackFetched(it) }
        viewModel.submitResult.observe(this) { onSubmitResult(it) }
    }

    /**
     * If SUCCESS arrives without a feedback model, no sheet is shown and the progress state is
     * left unchanged.
     */
    private fun onFeedbackFetched(resource: Resource<CustomerFeedbackResponseModel?>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                bottomSheet?.showProgress()
            }

            ResourceStatus.SUCCESS -> {
                val feedback = resource.data?.customerFeedbackModel
                if (feedback != null) {
                    // Only the first success creates a sheet; later successes update it instead of
                    // stacking a second one.
                    if (bottomSheet == null) {
                        showFeedbackSheet(feedback)
                    } else {
                        bottomSheet?.setFeedback(feedback)
                    }
                    bottomSheet?.hideProgress()
                }
            }

            ResourceStatus.ERROR -> {
                bottomSheet?.hideProgress()
                // A failed fetch closes the screen, because there is no sheet to show anything in.
                finish()
            }

            else -> {}
        }
    }

    private fun showFeedbackSheet(data: CustomerFeedbackModel) {
        // Records the fetched feedback's id in the view model before the sheet is created.
        viewModel.setFeedbackId(data.id);
        bottomSheet = FeedbackBottomSheet.newInstance(data)
        bottomSheet?.also {
            it.setOpenedFromActivity(true);
            it.setListener(this);
            it.show(supportFragmentManager, "CustomerFeedbackBottomSheet");
        }
    }

    private fun onSubmitResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                bottomSheet?.showProgress()
            }

            ResourceStatus.SUCCESS -> {
                // Uses the message and deeplink that submitFeedback stored in the view model.
                showThankYou(viewModel.thankYouMessage, viewModel.deeplink)
                bottomSheet?.hideProgress()
            }

            ResourceStatus.ERROR -> {
                // Clears the loading flag that submitFeedback set, so the sheet can be used again
                // after a failure.
                viewModel.setLoading(false)
                bottomSheet?.hideProgress()
            }

            else -> {}
        }
    }


    private fun setupViewModel() {
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(FeedbackViewModel::class.java)
        observeViewModel()
    }

    override fun showProgress() {
        bottomSheet?.showProgress()
    }

    override fun hideProgress() {
        bottomSheet?.hideProgress()
    }

    override fun closeScreen() {
        // Closing is ignored while the view model reports a submission in progress.
        if (!viewModel.isSubmitting()) {
            finish()
        }
    }

    override fun submitAnswers(id: Int, answerSet: HashSet<Option>) {
        viewModel.setAnswers(id, answerSet)
    }

    override fun showThankYou(message: String?, deeplink: DeeplinkModel?) {
        bottomSheet?.dismiss()
        viewModel.setLoading(false)
        // For example, with thankyou_with_comma set to "Thank you, " and a category named Yoga,
        // the title becomes "Thank you, Yoga!".
        val title = getString(R.string.thankyou_with_comma) + viewModel.selectedCategory.name + "!"
        // The !! runs only for a non-null message, because TextUtils.isEmpty returns true for
        // null.
        val content = if (TextUtils.isEmpty(message)) getString(R.string.we_will_add_you_community_gp) else message!!
        val cta = getString(R.string.okay)

        ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, title, content, cta, object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(from: Int) {
                // Finishes first and then navigates, passing along the selected category's type;
                // dismissing through the negative button does nothing.
                finish()
                if (deeplink != null) {
                    DeeplinkNavigator.navigateTo(this@FeedbackActivity, deeplink, viewModel.selectedCategory.type)
                }
            }

            override fun onNegativeClick(from: Int) {}
        }, false, getString(android.R.string.cancel), false).show()
    }

    override fun submitFeedback(id: String?, message: String?, deeplink: DeeplinkModel?) {

        // A non-empty message starts a submission: loading is set, state is reset, then the
        // message and deeplink are stored. An empty or null message only saves the id.
        if (!ViewUtils.isNullOrEmpty(message)) {
            viewModel.setLoading(true)
            viewModel.resetState()
            viewModel.setMessage(message)
            viewModel.setDeeplink(deeplink)
        } else {
            viewModel.saveId(id)
        }
    }

}
