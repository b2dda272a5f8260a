/*
 * Shows a tutor's coupon codes in a paged, searchable list and lets the tutor act on one coupon
 * from a bottom sheet. The activity is the view for an injected presenter: it asks for pages
 * through fetchCoupons and gets them back in onCouponsLoaded, which either replaces or appends the
 * adapter's data. Search text goes through a debounced subject, and the latest text is kept in
 * couponCode so that refreshes, next pages and reloads after an action all reuse the same filter.
 * Opening a card's menu fills and shows the shared bottom sheet, whose rows lead to confirm
 * dialogs, other coupon screens or share sheets. Status and delete results come back through
 * onCouponStatusChanged.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import base.app.core.ui.tutor.coupons.listing.CouponListingAdapter
import base.app.core.ui.tutor.coupons.listing.CouponListingPresenter
import base.app.core.ui.tutor.coupons.listing.CouponListingView
import shared.app.core.ui.tutor.coupon.model.ActionResponse
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ShareHelper

import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.ui.tutor.home.HomeActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.coupon_listing.*

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Serves as both the presenter's view and the adapter's card and menu listener, so the adapter is
 * built with this activity as its listener.
 */
class  CouponListing : BaseActivity(), CouponListingView, CouponListingAdapter.Listener {

    /**
     * Filled by injectDependencies; because it is lateinit, reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: CouponListingPresenter<CouponListingView>


    /**
     * The bottom sheet rows stay null until setupBottomSheet looks them up, and
     * updateActionButtons toggles and rebinds them each time the sheet is shown.
     */
    var llShare: LinearLayout? = null
    var llShareCoupon: LinearLayout? = null
    var llEditCoupon: LinearLayout? = null
    var llMakeInactive: LinearLayout? = null
    var llMakeActive: LinearLayout? = null

    var llViewEditHistory: LinearLayout? = null
    var llDelete: LinearLayout? = null

    /**
     * One dialog is built once in setupBottomSheet and reused for every coupon;
     * updateActionButtons refreshes its rows for each coupon.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Holds the current trimmed search text, updated on every keystroke before the debounce. It is
     * passed to fetchCoupons for refreshes, next pages and reloads after an action, and stays null
     * until the user types.
     */
    private var couponCode: String? = null
    /**
     * Counts replace-loads that returned at least one coupon and never goes down; onCouponsLoaded
     * uses zero against non-zero to tell a tutor with no coupons apart from a search with no
     * match.
     */
    var couponCount: Int = 0

    /**
     * Carries trimmed query text into the debounce chain built in setupSearch; the matching
     * disposable is released in onDestroy.
     */
    private var searchSubject: PublishSubject<String>? = null
    var searchDisposable: Disposable? = null
    private var couponAdapter: CouponListingAdapter? = null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.coupon_listing)
        // Injection and presenter attachment must come before setupRecyclerView, which already
        // asks the presenter for the first page.
        injectDependencies()
        setupToolbar()
        setupRecyclerView()
        setupBottomSheet()
        setupSearch()

        // Both create buttons log the same event with these properties before opening the discount
        // type screen.
        val properties = HashMap<String, Any>()
        properties["screen_name"] = "course"
        empty_button.setOnClickListener {
            Analytics.logEvent("create_coupon_click",properties,this)
            startActivity(Intent(this,CouponCreateDiscountType::class.java))
        }
        fabIcon.setOnClickListener {
            Analytics.logEvent("create_coupon_click",properties,this)
            startActivity(Intent(this, CouponCreateDiscountType::class.java))
        }
        swipe_refresh_layout.setOnRefreshListener {
            // The fetch runs only when canRefresh is false, that is while the layout already
            // reports it is refreshing; it reloads the first page with the current search text.
            if (!canRefresh()) {
                swipe_refresh_layout.isRefreshing = true
                presenter.fetchCoupons(true, couponCode)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Reloads the first page without a search filter, although couponCode keeps whatever text
        // it last held.
        presenter.fetchCoupons(true, null)
        super.onNewIntent(intent)
    }

    override fun canRefresh(): Boolean {
        // True only when the layout exists and no refresh is showing; the pull listener in
        // onCreate uses the inverse.
        return swipe_refresh_layout != null && !swipe_refresh_layout!!.isRefreshing
    }

    override fun showLoading() {
        swipe_refresh_layout.isRefreshing = true
    }

    override fun hideLoading() {
        swipe_refresh_layout.isRefreshing = false
    }

    /**
     * With replace set, the visible state comes from totalCount and couponCount. A first load with
     * total 5 shows the list and header text and raises couponCount to 1, and a first load with
     * total 0 shows the empty state. Once couponCount is above 0, total 0 with a non-empty query
     * (null counts as non-empty here) keeps the search bar and shows the no-match view, while
     * total 0 with an empty query falls back to the empty state. Without replace, the page is
     * appended and no visibility changes.
     */
    override fun onCouponsLoaded(replace: Boolean, couponListingBaseModel: CouponListingBaseModel?, searchedCoupon: String?) {
        val listOfCoupon = couponListingBaseModel?.data?.list
        if (replace) {
            val totalCoupons = couponListingBaseModel?.data?.totalCount ?: 0
            if (totalCoupons != 0) {
                couponContent.visibility = View.VISIBLE
                recyclerViewContent.visibility = View.VISIBLE
                layout_search.visibility = View.VISIBLE
                fabIcon.show()
                ll_empty_state.visibility = View.GONE
                tv_description.text = getString(R.string.x_your_coupon_codes, totalCoupons)
                ll_no_content.visibility = View.GONE
                couponCount+=1
            } else if (totalCoupons == 0 && couponCount == 0) {
                couponContent.visibility = View.GONE
                fabIcon.hide()
                ll_empty_state.visibility = View.VISIBLE
            } else if (totalCoupons == 0 && couponCount != 0 && searchedCoupon != "") {
                couponContent.visibility = View.VISIBLE
                recyclerViewContent.visibility = View.GONE
                fabIcon.show()
                ll_no_content.visibility = View.VISIBLE
                ll_empty_state.visibility = View.GONE
            } else if (totalCoupons == 0 && couponCount != 0 && searchedCoupon == "") {
                couponContent.visibility = View.GONE
                fabIcon.hide()
                ll_empty_state.visibility = View.VISIBLE
            }
            // The adapter data is replaced only after the visibility is chosen, and the refresh
            // spinner is stopped here as well as in hideLoading.
            couponAdapter?.setCoupons(listOfCoupon)
            swipe_refresh_layout.isRefreshing = false
        } else {
            // Later pages are appended without touching counts or visibility.
            couponAdapter?.addCoupons(listOfCoupon)
        }
    }

    override fun onCouponCardClick(couponListingModel: CouponListingModel) {
        // Tracking has its own try block, so a failure there never stops the details screen from
        // opening.
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = "Coupon code card click"
            properties["couponCode"] = couponListingModel.couponCode?.code.toString()
            AnalyticsTracker.trackEvent(this, properties)
        }catch (ignored: Exception){}
        // The editable extra is true only when isEditable equals 1; any other value, null
        // included, opens the details read-only.
        startActivity(
            Intent(this, CouponDetails::class.java).
            putExtra("PARAM_COUPON_CODE", couponListingModel.couponCode?.code).
            putExtra("PARAM_IS_EDITABLE",couponListingModel.isEditable==1))
    }

    override fun showCouponSheet(couponListingModel: CouponListingModel) {
        // The sheet rows are reset and rebound for this coupon before the sheet is shown.
        updateActionButtons(couponListingModel)
        bottomSheetDialog?.show()
    }

    override fun onBackPressed() {
        // Back always goes to the home screen with CLEAR_TOP and closes this screen. The toolbar
        // up button is routed here too, so it behaves the same way.
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reuses a single-option menu and gives its item the help icon and title; a tap on it is
        // handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)
        item.icon = ContextCompat.getDrawable(this, R.drawable.ic_info_help)
        item.title = getString(R.string.help)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.option_1 -> {
                DeeplinkNavigator.navigate(this, buildHelpDeeplink())
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCouponStatusChanged(actionResponse: ActionResponse?, response: Boolean?, status: Boolean) {
        // A true response means a delete result, and false or null means a status change. A delete
        // succeeds only when data.deleted is true; false or a missing flag shows the generic
        // error. For a status change, any non-null data.status counts as success, and the status
        // argument picks the message, so true shows the activated text. Both success paths close
        // the sheet and reload the first page with the current search text.
        when (response ?: false) {
            true -> actionResponse?.data?.deleted?.let {
                if (it) {
                    showToast(getString(R.string.coupon_code_deleted))
                    bottomSheetDialog?.dismiss()
                    presenter.fetchCoupons(true,couponCode)
                } else showMessage(R.string.something_went_wrong)
            } ?: showMessage(R.string.something_went_wrong)
            false -> actionResponse?.data?.status?.let {
                bottomSheetDialog?.dismiss()
                if (status) {
                    showMessage(R.string.coupon_activated)
                }else showMessage(R.string.coupon_inactivated)
                presenter.fetchCoupons(true, couponCode)
            } ?: showMessage(R.string.something_went_wrong)
        }
    }

    fun setupToolbar() {
        listingToolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // Making the toolbar the action bar sends the options menu and home button through
        // onOptionsItemSelected.
        setSupportActionBar(listingToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.coupon_code_full)
    }

    fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        couponAdapter = CouponListingAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        recyclerView.adapter = couponAdapter
        // The first page is requested as soon as the adapter is attached, with no search filter.
        presenter.fetchCoupons(true, null)
        // Loads the next page once the last item becomes visible
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast relies on the LinearLayoutManager set above.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                if (recyclerView.adapter != null) {
                    // With 20 items loaded, the check passes when position 19 is the last one
                    // visible. The presenter's isLoading and hasMoreItems checks stop repeated
                    // requests, and requests past the end, while scrolling continues.
                    if (lastVisiblePosition + 1 == recyclerView.adapter!!.itemCount) {
                        if (!presenter.isLoading() && presenter.hasMoreItems()) {
                            presenter.fetchCoupons(false, couponCode)
                        }
                    }
                }
            }
        })
        layout_search.setOnClickListener {
            // Tapping the search row expands the SearchView only when it is collapsed, and hides
            // the hint label.
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false }
        }
    }

    fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        // Inflated with no parent because the dialog takes the view as its content.
        val view = layoutInflater.inflate(R.layout.coupon_bottomsheet_listingscreen, null)
        bottomSheetDialog?.setContentView(view)
        llShare = view.findViewById(R.id.llshare)
        llShareCoupon = view.findViewById(R.id.ll_sharecoupon)
        llEditCoupon = view.findViewById(R.id.ll_edit_coupon)
        llMakeInactive  = view.findViewById(R.id.ll_make_inactive)
        llMakeActive = view.findViewById(R.id.ll_make_active)
        llViewEditHistory = view.findViewById(R.id.ll_view_edit_history)
        llDelete = view.findViewById(R.id.ll_delete)
        // Cancel only dismisses the sheet; the other rows get their listeners in
        // updateActionButtons.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
        // Attaching hands the presenter this activity as its view before any fetch is made.
        presenter.onAttach(this)
    }

    fun setupSearch() {
        // Paints the SearchView's inner plate white, found through its AppCompat id.
        search_view.findViewById<View>(androidx.appcompat.R.id.search_plate).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            search_view.visibility = View.VISIBLE
            // Returning false lets SearchView finish its normal close after the label is restored.
            false
        }
        // Query changes are debounced before a new search is requested
        searchSubject = PublishSubject.create()
        // Typing a, ab and abc within 750 ms emits only abc, which onDebouncedQuery then fetches
        // on the main thread. Errors are only printed, and under RxJava rules an error ends the
        // subscription, so later queries would not fetch.
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { coupon ->
                    onDebouncedQuery(coupon)
                },
                { (it as java.lang.Throwable).printStackTrace() }
            )
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newQuery: String): Boolean {
                // couponCode changes at once, so paging during the debounce window already uses
                // the new text.
                couponCode = newQuery.trim()
                searchSubject?.onNext(newQuery.trim())
                return true
            }
            override fun onQueryTextSubmit(newQuery: String): Boolean {
                // Returning false leaves submit to SearchView; searches run only from text
                // changes.
                return false
            }
        })
    }

    private fun onDebouncedQuery(coupon: String) {
        couponCode = coupon
        // Replace-loads page one for the query. The empty string sent after the box is cleared
        // leads to the empty-query branch in onCouponsLoaded.
        presenter.fetchCoupons(true, coupon)
    }

    override fun onDestroy() {
        // Disposing stops the debounce timer from calling into a destroyed activity.
        if (searchDisposable != null && !searchDisposable!!.isDisposed) {
            searchDisposable?.dispose()
        }
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen collapses the search and shows the hint label again.
        tv_search.visibility = View.VISIBLE
        search_view.onActionViewCollapsed()
    }

    fun updateActionButtons(couponListingModel: CouponListingModel) {
        val couponStatus = couponListingModel.couponStatus?.status
        val couponType = couponListingModel.couponType?.type
        val couponCode = couponListingModel.couponCode?.code
        val couponOrgLink = couponListingModel.orgLink
        val canEditCoupon = couponListingModel.isEditable==1

        // Every row is hidden first because the sheet is reused; without this, rows from the
        // previous coupon would stay visible.
        llShare?.visibility = View.GONE
        llShareCoupon?.visibility = View.GONE
        llMakeInactive?.visibility = View.GONE
        llMakeActive?.visibility = View.GONE
        llEditCoupon?.visibility = View.GONE
        llViewEditHistory?.visibility = View.GONE
        llDelete?.visibility = View.GONE

        // An ACTIVE Public coupon with isEditable 1 shows the edit, make-inactive, delete and
        // history rows plus one share row; the same coupon with isEditable 0 shows only history
        // and one share row. A status outside the listed values, or ACTIVE with any other type,
        // leaves every row hidden.
        when {
            couponStatus == "INACTIVE" -> {
                if (canEditCoupon) {
                    llEditCoupon?.visibility = View.VISIBLE
                    llMakeActive?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                llViewEditHistory?.visibility = View.VISIBLE
            }
            couponStatus == "EXPIRED" || couponStatus == "EXHAUSTED" || couponStatus == "COMING SOON" -> {
                if (canEditCoupon) {
                    llEditCoupon?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                llViewEditHistory?.visibility = View.VISIBLE
            }
            couponStatus == "ACTIVE" && (couponType == "Public" || couponType == "Private") -> {
                if (canEditCoupon) {
                    llEditCoupon?.visibility = View.VISIBLE
                    llMakeInactive?.visibility = View.VISIBLE
                    llDelete?.visibility = View.VISIBLE
                }
                // The share flag decides which of the two share options is offered
                llShare?.visibility = ViewUtils.visibilityOf(!ViewUtils.isFlagEnabled(presenter.getDataManager()?.getShareMode()))
                llShareCoupon?.visibility = ViewUtils.visibilityOf(ViewUtils.isFlagEnabled(presenter.getDataManager()?.getShareMode()))
                llViewEditHistory?.visibility = View.VISIBLE
            }
        }

        // Listeners are replaced on every show so that they capture this coupon's code, link and
        // status.
        llShare?.setOnClickListener {
            onWhatsAppShareClick(couponCode, this@CouponListing, couponOrgLink, it)
        }
        llShareCoupon?.setOnClickListener {
            onShareClick(couponCode, this@CouponListing, couponOrgLink, it)
        }
        llEditCoupon?.setOnClickListener {
            onEditClick(couponCode,this@CouponListing,it)
        }
        llMakeInactive?.setOnClickListener {
            onMakeInactiveClick(this@CouponListing, couponCode, it)
        }
        llMakeActive?.setOnClickListener {
            onMakeActiveClick(this@CouponListing, couponCode, it)
        }
        llDelete?.setOnClickListener{
            onDeleteOrInactiveClick(couponStatus,this@CouponListing, couponCode, it)
        }
        llViewEditHistory?.setOnClickListener{
            onHistoryClick(couponCode,this@CouponListing, it)
        }
    }

    private fun onDeleteOrInactiveClick(couponStatus: String?, activity: CouponListing , couponCode :String?, view: View?) {
        // An ACTIVE coupon is never deleted from here and gets the cannot-delete notice instead;
        // any other status, null included, goes to the delete confirmation.
        when (couponStatus) {
            "ACTIVE" -> activity.showCannotDeleteDialog()
            else -> activity.showDeleteConfirm(couponCode)
        }
    }

    fun showCannotDeleteDialog() {
        val title = getString(R.string.cannot_delete_coupon)
        val message = getString(R.string.your_coupon_code_is_active_visible)
        val positiveText = getString(R.string.okay)
        val dialog = ConfirmDialog(this, 1, R.drawable.ic_close_cross_red_circle, title, message, positiveText,
            CannotDeleteDialogListener(), false, "")

        // The dialog must be closed through its button, not by back or an outside tap.
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun showActiveInactiveConfirm(couponCode: String?, activeStatus: Boolean) {
        // For activeStatus true the message ends with the code, the active word and a question
        // mark. The positive label upper-cases that word with Locale.ROOT, so it does not depend
        // on the device language.
        val makeActiveOrInactive: String = if (activeStatus) getString(R.string.active_small) else getString(R.string.inactive_small)
        val alertDialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.sure_to_make_coupon_active_inactive) + " " + couponCode + " " + makeActiveOrInactive + "?")
                .setCancelable(false)
                .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setPositiveButton(getString(R.string.make_active_inactive,makeActiveOrInactive.toUpperCase(Locale.ROOT))) { dialog, _ ->
                    try {
                        if (activeStatus) {
                            val properties = HashMap<String, Any>()
                            properties["ACTION"] = "Coupon code active done"
                            properties["couponCode"] = couponCode.toString()
                            AnalyticsTracker.trackEvent(this, properties)
                        }else{
                            val properties = HashMap<String, Any>()
                            properties["ACTION"] = "Coupon code inactive done"
                            properties["couponCode"] = couponCode.toString()
                            AnalyticsTracker.trackEvent(this, properties)
                        }
                    }catch (ignored: Exception){}
                    // The update is requested whatever happened to the tracking above, because
                    // tracking errors are swallowed.
                    presenter.updateCouponStatus(couponCode,activeStatus)
                    dialog.dismiss()
                }

        val alert11 = alertDialog.create()
        if (!alert11.isShowing) {
            alert11.show()
        }
    }

    fun buildHelpDeeplink(): DeeplinkModel {
        val deeplinkModel = DeeplinkModel()
        try {
            // Setter failures are only printed, so a model is returned even if it was only partly
            // set.
            deeplinkModel.setScreen("UTIL_WEBVIEW")
            deeplinkModel.setParamOne("http://couponhelp.example/")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deeplinkModel
    }

    fun showDeleteConfirm(couponCode :String?) {
        val deleteCoupon = AlertDialog.Builder(this)
                .setMessage(getString(R.string.sure_to_delete_coupon, couponCode))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setPositiveButton(R.string.delete) { dialog, _ ->
                    try {
                        val properties = HashMap<String, Any>()
                        properties["ACTION"] = "Coupon code list delete done"
                        properties["couponCode"] = couponCode.toString()
                        AnalyticsTracker.trackEvent(this, properties)
                    }catch (ignored: Exception){}
                    presenter.deleteCoupon(couponCode)
                    // After requesting the delete, this screen also starts a new CouponListing and
                    // then dismisses the dialog.
                    startActivity(Intent(this,CouponListing::class.java))
                    dialog.dismiss()
                }
        val alert11 = deleteCoupon.create()
        if (!alert11.isShowing) {
            alert11.show()
        }
    }

    private fun onEditClick(couponCode: String?,context : Context,view: View?){
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = "Coupon code edit click"
            properties["couponCode"] = couponCode.toString()
            AnalyticsTracker.trackEvent(context, properties)
        }catch (ignored: Exception){}
        // The sheet closes before the editor opens; edit mode is signalled by PARAM_EDIT_COUPON,
        // with the code under the same key the details screen uses.
        bottomSheetDialog?.dismiss()
        val intent = Intent(context, CouponCreateDiscountType::class.java)
        intent.putExtra("PARAM_EDIT_COUPON", true)
        intent.putExtra("PARAM_COUPON_CODE", couponCode)
        startActivity(intent)
    }

    private fun onHistoryClick(couponCode: String?,context : Context,view: View?){
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = "Coupon code history click"
            properties["couponCode"] = couponCode.toString()
            AnalyticsTracker.trackEvent(context, properties)
        }catch (ignored: Exception){}
        bottomSheetDialog?.dismiss()
        val intent = Intent(context, CouponHistory::class.java)
        intent.putExtra("PARAM_COUPON_CODE", couponCode)
        startActivity(intent)
    }

    private fun onShareClick(couponCode: String?,context : Context,couponOrgLink: String?,view: View?){
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = "Coupon code share click"
            properties["couponCode"] = couponCode.toString()
            AnalyticsTracker.trackEvent(context, properties)
        }catch (ignored: Exception){}
        bottomSheetDialog?.dismiss()
        // The store link is built from the app name and the organisation code. The generic-share
        // flag defaults to 1 when the organisation details or the flag are null.
        val link = getString(R.string.app_name) +
                " App : http://appstore.example/app/store?orgCode=" + AppUrls.Instance.getOrgCode()
        context.let { it1 -> ShareHelper.getInstance().shareCoupon(it1, link, couponOrgLink, couponCode, presenter.getOrganizationDetails()?.getIsGenericShare()?:1) }
    }

    private fun onWhatsAppShareClick(couponCode: String?,context: CouponListing,couponOrgLink: String?,view: View?){
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = "Coupon code WhatsApp share click"
            properties["couponCode"] = couponCode.toString()
            AnalyticsTracker.trackEvent(context, properties)
        }catch (ignored: Exception){}
        // Unlike onShareClick, this path leaves the bottom sheet open and calls shareCoupon
        // without the generic-share flag.
        val link = getString(R.string.app_name) +
                " App : http://appstore.example/app/store?orgCode=" + AppUrls.Instance.getOrgCode()
        ShareHelper.getInstance().shareCoupon(context, link, couponOrgLink, couponCode)
    }

    private fun onMakeInactiveClick(context: CouponListing, couponCode: String?, view: View?) {
        // Both status rows go to the shared confirm dialog, with false for inactive and true for
        // active.
        context.showActiveInactiveConfirm(couponCode, false)
    }

    private fun onMakeActiveClick(context: CouponListing, couponCode: String?, view: View?) {
        context.showActiveInactiveConfirm(couponCode, true)
    }

    /**
     * Both callbacks are empty, so this listener adds no behaviour to the cannot-delete dialog's
     * clicks.
     */
    internal class CannotDeleteDialogListener : ConfirmDialog.ConfirmDialogListener {
        override fun onPrimaryClick(focussedItemPosition: Int) {}
        override fun onSecondaryClick(focussedItemPosition: Int) {}
    }

}
