/*
 * Shows the live class's chat from LiveSessionHolder: held messages are drawn first, later ones
 * arrive through its event bus, and the send button follows its chat flag. A sent message is drawn
 * by the same subscription, since sendMessage posts it on the bus through receive.
 */
package co.valmera.app.ui.live.message.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.ui.live.LiveSessionHolder
import co.valmera.app.ui.live.events.ChatMessageEvent
import co.valmera.app.ui.live.events.LiveChatMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The live class's chat: the channel's messages, and a box to write one (while the tutor lets
 * students write).
 */
class ChatFragment : Fragment() {

    companion object {
        fun newInstance(args: Bundle) = ChatFragment().apply { arguments = args }
    }

    private var subscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.ll_live_messages)
        val input = view.findViewById<EditText>(R.id.et_live_message)
        val send = view.findViewById<Button>(R.id.b_live_send)
        // The bus does not replay past events, so messages from before this view existed are drawn
        // from the holder's list here.
        LiveSessionHolder.messages.forEach { show(list, it) }
        subscription = LiveSessionHolder.getEventBus().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it is ChatMessageEvent) show(list, it.message) }
        LiveSessionHolder.getSessionFlag().observe(viewLifecycleOwner) { allowed -> send.isEnabled = allowed }
        send.setOnClickListener {
            val text = input.text.toString().trim()
            // Blank or spaces-only text is never sent; the box is cleared only when sendMessage
            // returns true, so while not CONNECTED the text stays for another try.
            if (text.isNotEmpty() && LiveSessionHolder.sendMessage(text)) input.setText("")
        }
    }

    private fun show(list: LinearLayout, message: LiveChatMessage) {
        list.addView(TextView(requireContext()).apply {
            text = getString(R.string.live_chat_message, message.userId, message.text)
        })
    }

    override fun onDestroyView() {
        // The subscription holds this view's list; disposing it stops later messages being added
        // to a destroyed view.
        subscription?.dispose()
        super.onDestroyView()
    }
}
