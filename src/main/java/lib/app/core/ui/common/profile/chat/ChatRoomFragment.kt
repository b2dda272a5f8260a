/*
 * Shows the chat room page. It inflates the shared home-page layout and fills it through
 * showHomePage with the chat-room title and an empty item list. ChatRoomListener declares no
 * methods, so a host that implements it takes on no callbacks.
 */
package lib.app.core.ui.common.profile.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.showHomePage

/**
 * A profile's chat room page.
 */
class ChatRoomFragment : BaseFragment() {

    /**
     * The screen that hosts it.
     */
    interface ChatRoomListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false).also {
            showHomePage(it, getString(R.string.home_page_chat_room), emptyList())
        }
}
