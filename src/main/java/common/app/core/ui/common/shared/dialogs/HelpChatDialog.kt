package common.app.core.ui.common.shared.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat

/**
 * Offers a chat with the organisation's support, opening on the topic the link's paramOne names;
 * a screen whose feature the plan does not include gives its own title and message.
 */
class HelpChatDialog @JvmOverloads constructor(private val context: Context, private val deeplinkModel: DeeplinkModel,
        private val title: Int = R.string.chat_with_us, private val message: Int = R.string.help_chat_offer) {

    fun show() {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.chat_with_us) { _, _ ->
                    Freshchat.showConversations(context, ConversationOptions().filterByTags(
                            listOfNotNull(deeplinkModel.paramOne), context.getString(R.string.chat_with_us)))
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
