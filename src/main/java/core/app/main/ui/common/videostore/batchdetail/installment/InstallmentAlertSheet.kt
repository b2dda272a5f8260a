package core.app.main.ui.common.videostore.batchdetail.installment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The alert about a course's next instalment, with the button that pays it.
 */
class InstallmentAlertSheet : BottomSheetDialogFragment() {

    interface InstallmentAlertListener {
        fun onPaymentRequested(source: String?, isFullPayment: Boolean)
    }

    private var alert: GetOverviewModel.InstallmentAlert? = null
    private var listener: InstallmentAlertListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system makes again has no alert or listener: it closes, and the page shows
        // the alert again once it loads.
        if (alert == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_installment_alert_sheet, container, false)
        view.findViewById<TextView>(R.id.tv_installment_title).text = alert?.title
        view.findViewById<TextView>(R.id.tv_installment_message).text = alert?.message
        view.findViewById<Button>(R.id.btn_pay_installment).setOnClickListener {
            dismiss()
            listener?.onPaymentRequested("installment_alert", false)
        }
        return view
    }

    companion object {
        fun newInstance(alert: GetOverviewModel.InstallmentAlert, listener: InstallmentAlertListener) =
            InstallmentAlertSheet().apply {
                this.alert = alert
                this.listener = listener
            }
    }
}
