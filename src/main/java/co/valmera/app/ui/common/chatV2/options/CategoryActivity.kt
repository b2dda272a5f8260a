/*
 * Hosts one of two bottom sheets, chosen by the IS_FROM_STUDENT extra, with an injected
 * OptionsPresenter doing the work. The presenter is attached in onCreate after injection, detached
 * in onDestroy, and reports back through the OptionsView methods here. Selections from the
 * categories sheet go to the presenter. After a thank-you, confirming finishes the activity and
 * navigates to a deeplink.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import core.shared.app.ui.common.chat.options.OptionsBottomSheet
import core.shared.app.ui.common.chat.options.OptionsPresenter
import core.shared.app.ui.common.chat.options.OptionsView
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import core.shared.app.ui.common.categories.CategoryFlowState
import core.shared.app.ui.common.categories.CategorySelectionListener
import core.shared.app.ui.common.categories.sheet.CategoriesBottomSheet
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ImageLoader
import core.shared.app.utils.events.CategoryEvent
import javax.inject.Inject

class CategoryActivity : BaseActivity(), OptionsBottomSheet.OptionsBottomSheetListener, OptionsView,
    CategorySelectionListener {

    /**
     * Filled by activityComponent.inject in onCreate and unusable before that call.
     */
    @Inject
    lateinit var presenter: OptionsPresenter<OptionsView>;
    /**
     * Cleared and refilled on every change, so the presenter always receives this same set
     * instance.
     */
    private val selectedCategories: HashSet<Category> = HashSet()

    /**
     * Set only on the options path; when opened from the student flow it stays null, so progress
     * and dismiss calls do nothing.
     */
    private var bottomSheet: OptionsBottomSheet? = null

    override fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {
        bottomSheet?.onCategoryResponse(response)
    }

    /**
     * Going back in the options sheet asks the presenter for categories again.
     */
    override fun onBackClicked() {
        presenter.fetchCategories()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        activityComponent.inject(this)
        presenter.attachView(this)
        if (intent.getBooleanExtra("IS_FROM_STUDENT", false)) openCategoriesSheet() else {
            // The sheet is created before fetchCategories, so the presenter's progress and
            // response callbacks find it non-null.
            bottomSheet = OptionsBottomSheet(this).also { it.show(supportFragmentManager, "OptionsBottomSheet") }
            presenter.fetchCategories();

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into a destroyed activity.
        presenter.detachView()
    }

    override fun showProgress() {
        bottomSheet?.showProgress()
    }

    override fun hideProgress() {
        bottomSheet?.hideProgress()
    }

    override fun closeScreen() {
        finish()
    }

    override fun onSelectionDone() {
        finish()
        // Posts a CATEGORY_CALLBACK event only when CategoryFlowState has no current source (null
        // or empty).
        if (ViewUtils.isNullOrEmpty(CategoryFlowState.currentSource())) (getAppContext() as ValmeraApplication).eventBus.send(CategoryEvent("CATEGORY_CALLBACK"))
    }

    private fun openCategoriesSheet() {
        // The sheet gets the activity as its CategorySelectionListener, so its results come back
        // through the onCategories methods below.
        val categoriesBottomSheet = CategoriesBottomSheet(ImageLoader.getDeeplinkModel(), vmFactory, this)
        categoriesBottomSheet.setOpenedFromActivity(true)
        categoriesBottomSheet.show(supportFragmentManager, "CategoriesBottomSheet")
    }

    override fun onCategoriesSubmitted(selectedItems: HashSet<Category>) {
        presenter.submitCategories(selectedItems)
    }

    /**
     * Selecting and submitting are handled the same way, both going straight to submitCategories.
     */
    override fun onCategoriesSelected(selectedItems: HashSet<Category>) {
        presenter.submitCategories(selectedItems)
    }

    override fun onCategoriesChanged(selectedItems: HashSet<Category>) {
        this.selectedCategories.clear()
        this.selectedCategories.addAll(selectedItems)
        presenter.updateSelection(this.selectedCategories)
    }


    override fun showThankYou(message: String?, deeplink: DeeplinkModel?) {
        bottomSheet?.dismiss()

        val title = getString(R.string.thankyou_with_comma) + presenter.selectedCategory.name + "!"
        // The !! runs only for a non-null message, because TextUtils.isEmpty returns true for
        // null.
        val content = if (TextUtils.isEmpty(message)) getString(R.string.we_will_add_you_community_gp) else message!!
        val cta = getString(R.string.okay)

        ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, title, content, cta, object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(from: Int) {
                finish()
                if (deeplink != null) {
                    DeeplinkNavigator.navigateTo(this@CategoryActivity, deeplink, presenter.selectedCategory.type)
                } else {
                    DeeplinkNavigator.navigateTo(
                        this@CategoryActivity,
                        DeeplinkModel()
                            .also { it.screen = "SCREEN_CHATS" },
                        presenter.selectedCategory.type
                    )
                }
            }

            override fun onNegativeClick(from: Int) {}
        }, false).show()
    }

    companion object

}
