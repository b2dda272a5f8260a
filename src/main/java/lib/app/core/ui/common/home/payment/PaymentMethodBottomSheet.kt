package lib.app.core.ui.common.home.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lib.app.core.ui.common.home.PaymentMethodListener

/**
 * The ways to pay for an order; the one tapped goes to the listener. A sheet that the system
 * makes again has no listener: it closes, and the user taps buy again.
 */
class PaymentMethodBottomSheet(
    private val listener: PaymentMethodListener? = null,
    private val methods: List<GatewayMethodModel>? = null
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_page, container, false)
        view.findViewById<TextView>(R.id.tv_home_page_title).setText(R.string.home_pay_with)
        val list = view.findViewById<LinearLayout>(R.id.ll_home_page_items)
        for (method in methods.orEmpty()) {
            val row = inflater.inflate(R.layout.item_home_page_row, list, false) as TextView
            row.text = method.name ?: method.methodCode ?: method.gatewayCode
            row.setOnClickListener {
                dismiss()
                listener?.onPaymentMethodSelected(method)
            }
            list.addView(row)
        }
        return view
    }
}
