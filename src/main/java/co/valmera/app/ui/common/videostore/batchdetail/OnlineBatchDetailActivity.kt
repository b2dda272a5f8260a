/*
 * Shows a course's content as a stack of ContentFragmentFactory fragments, adding one for each
 * folder or file opened. The fragments call back through ContentView: opening a folder or content
 * pushes a new fragment, and payment and instalment questions get the answers for a course already
 * bought. Back pops one level until only the first remains, then finishes.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.ui.base.BaseActivity
import core.app.main.ui.common.videostore.batchdetail.content.ContentFragmentFactory
import core.app.main.ui.common.videostore.batchdetail.content.ContentView

/**
 * A bought course's content: its folders stacked as they are opened, and its files with their
 * downloads. Nothing is left to pay here.
 */
class OnlineBatchDetailActivity : BaseActivity(), ContentView {

    private var courseId = -1
    private var amount = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        amount = intent.getLongExtra("PARAM_AMOUNT", 0)
        supportActionBar?.title = intent.getStringExtra("PARAM_BATCH_NAME") ?: intent.getStringExtra("PARAM_COURSE_NAME")
        if (courseId == -1) {
            showToastRes(R.string.error_loading_try_again)
            finish()
            return
        }
        // Only on first creation, because after recreation the fragment manager restores the stack
        // and pushing again would add a second root.
        if (savedInstanceState == null) {
            // The root opens PARAM_FOLDER_ID, or -1 when the intent has none, with -1 passed for
            // isFreeContent.
            push(ContentFragmentFactory.newInstance(intent.getIntExtra("PARAM_FOLDER_ID", -1), courseId, -1))
        }
    }

    private fun push(fragment: androidx.fragment.app.Fragment) {
        // Using add rather than replace keeps lower levels under the new one, and each goes on the
        // back stack so Back shows the previous folder.
        supportFragmentManager.beginTransaction()
            .add(R.id.frame_layout, fragment, "ContentFragment")
            .addToBackStack("ContentFragment")
            .commit()
    }

    override fun onBackPressed() {
        // With one entry left, popping would leave an empty frame, so the activity closes instead.
        // For example, the root plus two folders takes three presses of Back to leave.
        if (supportFragmentManager.backStackEntryCount <= 1) finish() else super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFolderSelected(folderId: Int, amount: Long, isFreeContent: Int, courseName: String) {
        // The title follows the last folder opened and is not put back on Back.
        supportActionBar?.title = courseName
        push(ContentFragmentFactory.newInstance(folderId, courseId, isFreeContent))
    }

    override fun onContentSelected(folderId: Int, folderContentModel: ContentBaseModel?, amount: Long, courseName: String) {
        folderContentModel?.let { push(ContentFragmentFactory.newInstanceForModel(folderId, it)) }
    }

    // The course is bought: there is no payment, coupon or instalment to handle here.
    override fun onPaymentRequested(source: String?, isFullPayment: Boolean) {}
    override fun onCouponApplied(couponData: CourseCouponsModel?) {}
    override fun getAmount() = amount
    override fun isPurchased() = true
    override fun isPurchasedViaInstallment() = false
    override fun hasInstallmentAlert() = false
    override fun showInstallmentAlert() {}
    override fun onInstallmentTimer(time: Long) {}
    override fun resetInstallmentTime() {}
}
