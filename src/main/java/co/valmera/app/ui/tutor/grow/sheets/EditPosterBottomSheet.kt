/*
 * A bottom sheet that prefills the organisation name and phone fields, hides the fields whose
 * flags are off, and on save hands both trimmed texts and the poster to the Listener. Its values
 * are plain fields set by newInstance, not arguments, so only an instance made by newInstance has
 * them.
 */
package co.valmera.app.ui.tutor.grow.sheets

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.ui.tutor.grow.posters.EditPosterActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Edits the organisation's name and the phone number a poster shows; the fields the poster shows
 * (its visibility flags) are the ones offered. A sheet that the system makes again has no poster:
 * it closes, and the user opens it again.
 */
class EditPosterBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onPosterEdited(posterItemModel: PosterItemModel, orgName: String, phone: String)
    }

    /**
     * Set only by newInstance; onCreate checks it because a recreated sheet starts without it.
     */
    private lateinit var poster: PosterItemModel
    private var orgName = ""
    private var phone = ""
    private var flags = EditPosterActivity.VisibilityFlags()
    /**
     * Set through setListener and not kept when the sheet is recreated. With no listener, save
     * still closes the sheet but reports nothing.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show(tag: String, activity: Activity) {
        show((activity as FragmentActivity).supportFragmentManager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dismissAllowingStateLoss does not throw if the host's state has already been saved,
        // which a plain dismiss would.
        if (!::poster.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_bottom_sheet_edit_poster, container, false)
        val orgNameField = view.findViewById<EditText>(R.id.et_org_name)
        val phoneField = view.findViewById<EditText>(R.id.et_phone)
        orgNameField.setText(orgName)
        phoneField.setText(phone)
        orgNameField.visibility = if (flags.orgName) View.VISIBLE else View.GONE
        // The phone field follows the whatsapp flag; it has no flag of its own.
        phoneField.visibility = if (flags.whatsapp) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.b_save).setOnClickListener {
            // A hidden field still passes its prefilled text. Both values are trimmed, so " Acme "
            // arrives as "Acme" and an all-blank entry arrives as "".
            listener?.onPosterEdited(poster, orgNameField.text.toString().trim(), phoneField.text.toString().trim())
            dismiss()
        }
        return view
    }

    companion object {
        fun newInstance(
            poster: PosterItemModel, orgName: String, phone: String, flags: EditPosterActivity.VisibilityFlags
        ) = EditPosterBottomSheet().apply {
            this.poster = poster
            this.orgName = orgName
            this.phone = phone
            this.flags = flags
        }
    }
}
