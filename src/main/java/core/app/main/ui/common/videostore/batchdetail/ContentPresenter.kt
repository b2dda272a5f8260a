/*
 * Presenter for a course's store page. It loads the course overview, picks the user's default
 * state among the course's states, and builds order bodies as Gson JsonObjects. Each order goes to
 * createCourseOrder, either directly or with a gateway code and state. The view then gets either
 * the order ids or the order's cart. A later cart request uses the order id, and payment
 * verification ends with finishWithResult. All requests share one pattern: IO thread, main-thread
 * callbacks, results only while the view is attached, and failures shown through messageOf.
 */
package core.app.main.ui.common.videostore.batchdetail

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.bundlerecommendation.CartResponse
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A course's overview and the steps of buying it: the order (through the organisation's gateway
 * when it has several), the cart the gateway takes, and the payment's verification, after which the
 * server enrols the user.
 */
class ContentPresenter<V : ContentPresenterView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Set by loadCourseDetails; until then isAddressEnabled returns false.
     */
    private var overview: GetOverviewModel.OverViewModel? = null
    /**
     * Filled by loadDeliveryAddresses and used by orderBody whenever an order has no usable
     * address id of its own; null until addresses load or when none is marked default.
     */
    private var defaultAddressId: Int? = null

    fun getOrganizationDetails(): OrganizationDetails? = getOrganizationDetails2()

    /** Courses shipped to the buyer take a delivery address. */
    fun isAddressEnabled() = overview?.overViewCourseModel?.metadata?.isPhysicalDeliveryEnabled == 1

    /** A gateway's payment page opens for the user's type. */
    fun getPaymentGateway() = PaymentGatewayUser(getDataManager().userType)

    /**
     * Carries only the user type read from DataManager.
     */
    class PaymentGatewayUser(val type: Int)

    /**
     * The course's overview; the state chosen is the user's default state when the course is sold
     * there, else none.
     */
    fun loadCourseDetails(courseId: Int, refresh: Boolean) {
        call(getDataManager().getStoreCourseOverview(courseId)) { model ->
            overview = model
            val defaultState = getDataManager().getDefaultState()
            // States are matched by key against the stored default state. When none matches, or
            // the course lists no states, an empty States object is passed, so the view never
            // receives null here.
            val state = model.overViewCourseModel?.states?.firstOrNull { it?.key == defaultState } ?: GetOverviewModel.States()
            getMvpView().onOverviewLoaded(model, state)
        }
    }

    /** The user's default address stands for the delivery address an order has not been given. */
    fun loadDeliveryAddresses(courseId: Int) {
        call(getDataManager().fetchAddresses()) { response ->
            defaultAddressId = response.data?.firstOrNull { it.isDefault == 1 }?.id
        }
    }

    fun loadGatewaysPayload(orgId: Int?, purpose: String) {
        call(getDataManager().getStoreGateways(purpose)) { getMvpView().onGatewaysLoaded(it) }
    }

    fun createGatewayOrder(gatewayCode: String?, courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?,
                           couponApplied: Int, deliveryAddressId: Int?, stateName: String?,
                           installmentId: Int? = null, installmentNumbers: ArrayList<Int>? = null) {
        // The gateway order is the plain order body plus the gateway code and the state name;
        // either may be null.
        val order = orderBody(courseId, redemptionId, amount, couponCode, couponApplied, deliveryAddressId, installmentId, installmentNumbers)
        order.addProperty("gatewayCode", gatewayCode)
        order.addProperty("state", stateName)
        placeOrder(order)
    }

    fun createOrder(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, couponApplied: Int,
                    deliveryAddressId: Int?, installmentId: Int? = null) {
        placeOrder(orderBody(courseId, redemptionId, amount, couponCode, couponApplied, deliveryAddressId, installmentId, null))
    }

    /** The order's cart, for the gateway that takes its payment. */
    fun createCart(courseId: Int, redemptionId: String?, amount: Long, couponCode: String?, couponApplied: Int, orderId: String?,
                   deliveryAddressId: Int?, installmentId: Int, installmentNumbers: ArrayList<Int>?) {
        // Without an order id the order is created first, and its cart goes to onCartReady instead
        // of onOrderCreated, so the view receives a cart either way.
        if (orderId == null) {
            placeOrder(orderBody(courseId, redemptionId, amount, couponCode, couponApplied, deliveryAddressId, installmentId, installmentNumbers), true)
            return
        }
        call(getDataManager().getStoreOrderCart(orderId)) { getMvpView().onCartReady(it.data) }
    }

    /**
     * The gateway's payment of the order; once the server has checked it, the course is the
     * user's and the screen closes with that result.
     */
    fun verifyPayment(orderId: String, paymentId: String, amount: Long, isDefaultState: Boolean, stateName: String?,
                      stateKey: String?, couponApplied: Int, redemptionId: String?, couponCode: String?,
                      installmentNumbers: ArrayList<Int>?, installmentId: Int?) {
        // The chosen state becomes the default before the verification request is sent, so it
        // stays saved whatever the server answers.
        if (isDefaultState && stateKey != null) getDataManager().setDefaultState(stateKey)
        // Only the payment id, amount and state name go in the body; the order id is passed to
        // verifyStoreOrder separately.
        val body = JsonObject().apply {
            addProperty("paymentId", paymentId)
            addProperty("amount", amount)
            addProperty("state", stateName)
        }
        call(getDataManager().verifyStoreOrder(orderId, body)) { getMvpView().finishWithResult() }
    }

    fun trackEvent(eventId: Int, courseId: Int, flag: Int, contentId: Int?, batchId: Int?, source: String?,
                   paymentId: String?, extra: String?) {
        trackStudentEventFull(null, courseId, contentId, eventId, null, null, source, paymentId)
    }

    private fun orderBody(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, couponApplied: Int,
                          deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) = JsonObject().apply {
        // The course id is sent as a string inside a one-element array; for example, course 57
        // becomes ["57"].
        add("courseIds", JsonArray().apply { add(courseId.toString()) })
        addProperty("amount", amount)
        // Coupon fields are sent only when couponApplied is 1; any other value leaves them out
        // even if a code is given.
        if (couponApplied == 1) {
            addProperty("couponCode", couponCode)
            addProperty("redemptionId", redemptionId)
        }
        // An id that is null or not above 0 falls back to the default address. For example, 0 with
        // a stored default of 12 sends 12; with no stored default the property is written as JSON
        // null.
        addProperty("deliveryAddressId", deliveryAddressId?.takeIf { it > 0 } ?: defaultAddressId)
        // An installment id is sent only when it is above 0; null, 0 or a negative id leaves the
        // property out.
        installmentId?.takeIf { it > 0 }?.let { addProperty("installmentId", it) }
        // Any non-null list is sent, an empty one as [], in the order given; a null list leaves
        // the property out.
        installmentNumbers?.let { numbers -> add("installmentNumbers", JsonArray().apply { numbers.forEach { add(it) } }) }
    }

    /** A refused order goes to the screen's payment error. */
    private fun placeOrder(order: JsonObject, cartOnly: Boolean = false) {
        getCompositeDisposable().add(getDataManager().createCourseOrder(order)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response: CartResponse ->
                if (!isViewAttached()) return@subscribe
                val cart = response.data
                // cartOnly is true only for createCart's path; every other order reports its order
                // id, gateway order id and gateway timeout, each null when the response has no
                // cart.
                if (cartOnly) getMvpView().onCartReady(cart)
                else getMvpView().onOrderCreated(cart?.orderId, cart?.gatewayOrderId, cart?.gatewayTimeout)
            }, { if (isViewAttached()) getMvpView().showError(messageOf(it)) }))
    }

    private fun <T : Any> call(observable: Observable<T>, onResult: (T) -> Unit) {
        // Shared by every request except orders: results reach onResult only while the view is
        // attached, and each failure goes to showError.
        getCompositeDisposable().add(observable
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) onResult(it) }, { if (isViewAttached()) getMvpView().showError(messageOf(it)) }))
    }

    /**
     * A non-empty server message from a RetrofitException comes first, then the throwable's own
     * message, then "" so showError never receives null.
     */
    private fun messageOf(throwable: Throwable): String =
        (throwable as? RetrofitException)?.errorMessage?.takeIf { it.isNotEmpty() } ?: throwable.message ?: ""
}
