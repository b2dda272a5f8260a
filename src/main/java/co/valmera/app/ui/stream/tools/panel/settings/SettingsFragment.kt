/*
 * Shows the session's channel and a chat switch built from the values newInstance stores in the
 * fragment's arguments; turning the switch sets the chat flag in LiveSessionHolder, which
 * ChatFragment's send button follows.
 */
package co.valmera.app.ui.stream.tools.panel.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.ui.live.LiveSessionHolder

/**
 * The tutor's settings of the live class: the session's channel, and whether students may write
 * in the chat.
 */
class SettingsFragment : Fragment() {

    companion object {
        fun newInstance(chatAllowed: Boolean, isTutor: Boolean, sessionInfo: String?, canChange: Boolean) =
            SettingsFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones onViewCreated reads back.
                    putBoolean("chatAllowed", chatAllowed)
                    putBoolean("isTutor", isTutor)
                    putString("sessionInfo", sessionInfo)
                    putBoolean("canChange", canChange)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tv_live_session_info).text = args.getString("sessionInfo")
        view.findViewById<CompoundButton>(R.id.switch_live_chat).apply {
            // The checked state is set before the listener is attached, so showing the view does
            // not call setChatAllowed.
            isChecked = args.getBoolean("chatAllowed")
            // Both must be true: a tutor with canChange false sees the switch but cannot move it.
            isEnabled = args.getBoolean("isTutor") && args.getBoolean("canChange")
            setOnCheckedChangeListener { _, checked -> LiveSessionHolder.setChatAllowed(checked) }
        }
    }
}
