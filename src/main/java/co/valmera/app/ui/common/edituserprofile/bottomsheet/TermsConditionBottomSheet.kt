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
import kotlinx.android.synthetic.main.layout_bottom_sheet_terms.view.*

/**
 * The terms of changing bank details; once the user accepts them on the server, the OTP step
 * follows. A sheet that the system makes again has no listener: it closes, and the user asks
 * for the terms again.
 */
class TermsConditionBottomSheet(
    private val factory: ViewModelProvider.Factory? = null,
    private val listener: EditProfileView? = null
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_bottom_sheet_terms, container, false)
        val viewModel = ViewModelProvider(this, factory!!).get(ProfileOtpViewModel::class.java)
        view.btn_accept.setOnClickListener {
            if (view.cb_accept.isChecked) viewModel.acceptTerms()
            else Toast.makeText(requireContext(), R.string.please_accept_the_terms, Toast.LENGTH_SHORT).show()
        }
        viewModel.result.observe(viewLifecycleOwner) { error ->
            if (error == null) {
                dismiss()
                listener?.onShowOtp()
            } else {
                Toast.makeText(requireContext(), error.message ?: getString(R.string.some_error), Toast.LENGTH_SHORT).show()
            }
        }
        return view
    }
}
