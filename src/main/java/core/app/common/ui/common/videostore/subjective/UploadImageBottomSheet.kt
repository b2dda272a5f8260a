package core.app.common.ui.common.videostore.subjective

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Where answer-sheet photos come from: the camera or the gallery (up to the given number of
 * files); closing it without a choice is reported too.
 */
class UploadImageBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onCameraOptionSelected()
        fun onGalleryOptionSelected()
        fun onEmptyCallback()
    }

    private var listener: Listener? = null
    private var chosen = false

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(TextView(context).apply {
                text = getString(R.string.upload_up_to_x_files, requireArguments().getInt(ARG_MAX_FILES))
            })
            addView(option(R.id.btn_upload_camera, R.string.take_photo) { listener?.onCameraOptionSelected() })
            addView(option(R.id.btn_upload_gallery, R.string.choose_from_gallery) { listener?.onGalleryOptionSelected() })
        }
    }

    private fun option(id: Int, label: Int, action: () -> Unit) = Button(requireContext()).apply {
        this.id = id
        setText(label)
        setOnClickListener {
            chosen = true
            dismiss()
            action()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!chosen) listener?.onEmptyCallback()
    }

    companion object {
        private const val ARG_MAX_FILES = "max_files"

        fun newInstance(maxFiles: Int) = UploadImageBottomSheet().apply {
            arguments = Bundle().apply { putInt(ARG_MAX_FILES, maxFiles) }
        }
    }
}
