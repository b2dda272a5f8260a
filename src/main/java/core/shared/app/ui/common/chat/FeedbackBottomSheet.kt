/*
 * Holds one CustomerFeedbackModel, and render rebuilds its question and answer checkboxes.
 * Rendering happens when the view is created and on each setFeedback, and the ticked options live
 * in selected. Submit calls submitFeedback and then submitAnswers on the listener, and the sheet
 * does not dismiss itself. The listener, the launch mode and the progress bar are all driven by
 * the host through the setters.
 */
package core.shared.app.ui.common.chat

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackModel
import co.valmera.app.data.model.feedback.Option
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks the survey's question with its answers to tick; Submit (with at least one ticked) hands
 * the survey's end (its thank-you and link) and the answers to the listener. Cancelling the sheet
 * opened from a screen of its own closes that screen.
 */
class FeedbackBottomSheet : BottomSheetDialogFragment() {

    interface FeedbackBottomSheetListener {
        fun submitAnswers(id: Int, answerSet: HashSet<Option>)

        fun submitFeedback(id: String?, message: String?, deeplink: DeeplinkModel?)

        fun closeScreen()
    }

    private var listener: FeedbackBottomSheetListener? = null
    private var openedFromActivity = false
    private var feedback: CustomerFeedbackModel? = null
    private val selected = HashSet<Option>()
    private var progress: ProgressBar? = null

    fun setListener(listener: FeedbackBottomSheetListener) {
        this.listener = listener
    }

    fun setOpenedFromActivity(openedFromActivity: Boolean) {
        this.openedFromActivity = openedFromActivity
    }

    /**
     * A new survey drops the earlier ticks. Before the view exists render does nothing, and
     * onViewCreated draws the survey later.
     */
    fun setFeedback(feedback: CustomerFeedbackModel) {
        this.feedback = feedback
        selected.clear()
        render()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_category_options_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progress = view.findViewById(R.id.pb_sheet)
        view.findViewById<Button>(R.id.btn_sheet_back).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_sheet_submit).setOnClickListener {
            // With no survey set, Submit does nothing.
            val survey = feedback ?: return@setOnClickListener
            if (selected.isEmpty()) {
                view.findViewById<TextView>(R.id.tv_sheet_error).visibility = View.VISIBLE
            } else {
                // The thank-you message and link go first, with the survey id as a string, then
                // the answers as a copy, so later ticks do not alter them.
                listener?.submitFeedback(survey.id.toString(), survey.message, survey.deeplink)
                listener?.submitAnswers(survey.id, HashSet(selected))
            }
        }
        render()
    }

    private fun render() {
        // Returns early before the view exists or while no survey is set.
        val view = view ?: return
        val survey = feedback ?: return
        view.findViewById<TextView>(R.id.tv_sheet_title).text = survey.question
        val options = view.findViewById<LinearLayout>(R.id.ll_sheet_options)
        options.removeAllViews()
        survey.options?.forEach { option ->
            options.addView(CheckBox(requireContext()).apply {
                text = option.text
                // A box is ticked when selected contains its option by Option's equality, so
                // re-rendering the same survey keeps the choices.
                isChecked = selected.contains(option)
                setOnCheckedChangeListener { _, checked -> if (checked) selected.add(option) else selected.remove(option) }
            })
        }
    }

    /**
     * progress is null until the view is created, so calls made earlier change nothing.
     */
    fun showProgress() {
        progress?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress?.visibility = View.GONE
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only a cancel closes the host screen, and only when the sheet was opened from a screen
        // of its own.
        if (openedFromActivity) listener?.closeScreen()
    }

    companion object {
        @JvmStatic
        fun newInstance(feedback: CustomerFeedbackModel): FeedbackBottomSheet = FeedbackBottomSheet().apply { this.feedback = feedback }
    }
}
