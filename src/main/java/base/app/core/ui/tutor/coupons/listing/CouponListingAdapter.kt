/*
 * Binds coupon models to inflated card rows and forwards taps to the Listener. A tap on the card
 * itself opens the coupon, and a tap on the More view opens the actions sheet. setCoupons replaces
 * the list and addCoupons appends the next page; both redraw every row.
 */
package base.app.core.ui.tutor.coupons.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.utils.ImageLoader

/**
 * The coupons' cards: code, name, discount, validity and status; a tap opens the coupon, "More" its
 * actions.
 */
class CouponListingAdapter(private val listener: Listener) : RecyclerView.Adapter<CouponListingAdapter.Holder>() {

    interface Listener {
        fun onCouponCardClick(couponListingModel: CouponListingModel)
        fun showCouponSheet(couponListingModel: CouponListingModel)
    }

    private val coupons = ArrayList<CouponListingModel>()

    fun setCoupons(list: List<CouponListingModel>?) {
        coupons.clear()
        // A null list clears the cards.
        coupons.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun addCoupons(list: List<CouponListingModel>?) {
        coupons.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_listing, parent, false))

    override fun getItemCount() = coupons.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val coupon = coupons[position]
        val view = holder.itemView
        // A coupon without a code object shows an empty code field.
        view.findViewById<TextView>(R.id.tvCouponListCode).text = coupon.couponCode?.code
        view.findViewById<TextView>(R.id.tvCouponListName).text = coupon.name
        view.findViewById<TextView>(R.id.tvCouponListDiscount).text = coupon.discount
        view.findViewById<TextView>(R.id.tvCouponListValidity).text = coupon.validity
        val status = view.findViewById<TextView>(R.id.tvCouponListStatus)
        status.text = coupon.couponStatus?.text
        // The status colour may be null; ImageLoader receives it together with a fixed fallback
        // colour value.
        ImageLoader.setTextColor(status, coupon.couponStatus?.color, 0xFF000000.toInt())
        // Both click listeners are set again on every bind and capture this position's coupon, so
        // recycled views report the coupon they now show.
        view.setOnClickListener { listener.onCouponCardClick(coupon) }
        view.findViewById<View>(R.id.tvCouponListMore).setOnClickListener { listener.showCouponSheet(coupon) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
