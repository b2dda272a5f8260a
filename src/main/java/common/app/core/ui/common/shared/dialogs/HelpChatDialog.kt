package common.app.core.ui.common.shared.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat

/**
 * Offers a chat with the organisation's support about a feature its plan does not include; the
 * chat opens on the topic the link's paramOne names.
 */
class HelpChatDialog(private val context: Context, private val deeplinkModel: DeeplinkModel) {

    fun show() {
        AlertDialog.Builder(context)
                .setTitle(R.string.help_chat_title)
                .setMessage(R.string.help_chat_message)
                .setPositiveButton(R.string.chat_with_us) { _, _ ->
                    Freshchat.showConversations(context, ConversationOptions().filterByTags(
                            listOfNotNull(deeplinkModel.paramOne), context.getString(R.string.chat_with_us)))
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
