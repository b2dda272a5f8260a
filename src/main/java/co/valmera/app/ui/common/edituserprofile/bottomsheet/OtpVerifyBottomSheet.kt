package co.valmera.app.ui.common.edituserprofile.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ui.common.edituserprofile.EditProfileView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.layout_bottom_sheet_otp.view.*

/**
 * Asks for the OTP sent to the new email (or, with no email, to the saved mobile, shown masked)
 * and, once the server accepts it, tells the screen the update may go on. A sheet that the system
 * makes again has no listener: it closes, and the user asks for the OTP again.
 */
class OtpVerifyBottomSheet(
    private val factory: ViewModelProvider.Factory? = null,
    private val email: String? = null,
    private val listener: EditProfileView? = null,
    private val type: String = "",
    private val maskedMobile: String? = null,
    private val editedFields: HashMap<String, String>? = null
) : BottomSheetDialogFragment() {

    private lateinit var viewModel: ProfileOtpViewModel
    private var verifying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_bottom_sheet_otp, container, false)
        viewModel = ViewModelProvider(this, factory!!).get(ProfileOtpViewModel::class.java)
        view.tv_otp_sent_to.text = getString(R.string.otp_sent_to, email ?: maskedMobile)
        view.tv_resend.setOnClickListener {
            dismiss()
            listener?.onResendRequested()
        }
        view.btn_verify.setOnClickListener {
            val otp = view.et_otp.text.toString().trim()
            if (otp.isEmpty()) {
                Toast.makeText(requireContext(), R.string.please_enter_otp, Toast.LENGTH_SHORT).show()
            } else {
                verifying = true
                viewModel.verifyOtp(type, email, otp, editedFields)
            }
        }
        viewModel.result.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                Toast.makeText(requireContext(), error.message ?: getString(R.string.some_error), Toast.LENGTH_SHORT).show()
            } else if (verifying) {
                dismiss()
                listener?.onUpdateSuccess()
            }
        }
        if (savedInstanceState == null) viewModel.sendOtp(type, email)
        return view
    }
}
