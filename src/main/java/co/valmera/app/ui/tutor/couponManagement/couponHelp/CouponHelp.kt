/*
 * Shows a coupon help screen with four collapsible steps. Each step has a down arrow, an up arrow
 * and an info layout. The down arrow hides itself, shows the up arrow and reveals the info, and
 * the up arrow reverses all three. onCreate sets the coupon_help layout, injects the presenter and
 * attaches this activity to it, sets up the toolbar and wires the eight arrow clicks. The starting
 * visibility of each step comes from the layout, not from this code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter2
import common.app.core.ui.tutor.coupon.help.CouponHelpPresenter

import javax.inject.Inject

class CouponHelp : BaseActivity(), ActivityView {

    /**
     * Filled by getActivityComponent().inject in setupPresenter, so nothing may read it before
     * onCreate has run that step.
     */
    @Inject
    lateinit var presenter: CouponHelpPresenter<ActivityView>

    /**
     * Expanding and collapsing each change only visibility, so the step's state lives entirely in
     * which of its two arrows is visible.
     */
    private fun expandStepOne(view: View) {
        findViewById<ImageButton>(R.id.stepOneArrowDown).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepOneArrowUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepOneInfo).visibility = View.VISIBLE
    }

    /**
     * Exact mirror of expandStepOne. The other steps repeat this pair with their own view ids.
     */
    private fun collapseStepOne(view: View) {
        findViewById<ImageButton>(R.id.stepOneArrowUp).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepOneArrowDown).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepOneInfo).visibility = View.GONE
    }

    private fun expandStepTwo(view: View) {
        findViewById<ImageButton>(R.id.stepTwoArrowDown).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepTwoArrowUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepTwoInfo).visibility = View.VISIBLE
    }

    private fun collapseStepTwo(view: View) {
        findViewById<ImageButton>(R.id.stepTwoArrowUp).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepTwoArrowDown).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepTwoInfo).visibility = View.GONE
    }

    private fun expandStepThree(view: View) {
        findViewById<ImageButton>(R.id.stepThreeArrowDown).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepThreeArrowUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepThreeInfo).visibility = View.VISIBLE
    }

    private fun collapseStepThree(view: View) {
        findViewById<ImageButton>(R.id.stepThreeArrowUp).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepThreeArrowDown).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepThreeInfo).visibility = View.GONE
    }

    private fun expandStepFour(view: View) {
        findViewById<ImageButton>(R.id.stepFourArrowDown).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepFourArrowUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepFourInfo).visibility = View.VISIBLE
    }

    private fun collapseStepFour(view: View) {
        findViewById<ImageButton>(R.id.stepFourArrowUp).visibility = View.GONE
        findViewById<ImageButton>(R.id.stepFourArrowDown).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stepFourInfo).visibility = View.GONE
    }

    private fun setupPresenter() {
        // Injection has to come before the next line, because reading the lateinit presenter
        // earlier would throw.
        getActivityComponent().inject(this)
        (presenter as BasePresenter2<ActivityView>).onAttach(this)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        // The toolbar must be set as the support action bar before supportActionBar is used below,
        // otherwise those calls get null and are skipped.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.information)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_help)
        // The presenter is attached only after setContentView, so the layout already exists when
        // the activity is attached.
        setupPresenter()
        setupToolbar()
        // Each step's arrow pair gets one listener per arrow, and the view passed in is not read
        // by the handlers.
        findViewById<ImageButton>(R.id.stepOneArrowDown).setOnClickListener { expandStepOne(it) }
        findViewById<ImageButton>(R.id.stepOneArrowUp).setOnClickListener { collapseStepOne(it) }
        findViewById<ImageButton>(R.id.stepTwoArrowDown).setOnClickListener { expandStepTwo(it) }
        findViewById<ImageButton>(R.id.stepTwoArrowUp).setOnClickListener { collapseStepTwo(it) }
        findViewById<ImageButton>(R.id.stepThreeArrowDown).setOnClickListener { expandStepThree(it) }
        findViewById<ImageButton>(R.id.stepThreeArrowUp).setOnClickListener { collapseStepThree(it) }
        findViewById<ImageButton>(R.id.stepFourArrowDown).setOnClickListener { expandStepFour(it) }
        findViewById<ImageButton>(R.id.stepFourArrowUp).setOnClickListener { collapseStepFour(it) }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The toolbar's up arrow behaves exactly like the system back action and consumes the
            // event.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
