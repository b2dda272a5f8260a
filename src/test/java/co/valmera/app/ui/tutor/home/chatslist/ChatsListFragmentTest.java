/*
 * Tests the tutor home's chats tab against the TutorLoggedIn server: the conversation list, new
 * chats and groups made from the tab's plus-button sheet, and sending a message from a
 * conversation. chatsTab() opens the home with PARAM_TAB_NAME set to SCREEN_CHATS and keeps it in
 * the home field. Later steps reuse that field to read the list or to follow the chat window the
 * home starts. newChatSheet() and opened() chain screens by building each next activity from the
 * intent its predecessor started. row() lays the list out by hand so its children exist before
 * they are searched by name.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.TutorLoggedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowDialog;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivityTest;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chats tab of the tutor's home lists the tutor's conversations the server holds (student
 * groups have a page of their own).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsListFragmentTest {
    @Rule
    public final TutorLoggedIn tutor = new TutorLoggedIn();
    /**
     * Set by chatsTab(); tests that return to the home after a form or chat window has run read it
     * from here.
     */
    private HomeActivity home;

    @Test
    public void theChatsTabListsTheTutorsConversations() {
        // The expected count comes from the server's data: each conversation not flagged as a
        // student group adds one for every participant entry with userId 101. For example, a
        // conversation of 101 and 102 adds 1, and a flagged group adds 0.
        int mine = 0;
        for (JsonElement conversation : tutor.server().data().getAsJsonArray("chatConversations")) {
            // A missing studentGroup field counts as not a group; has() is checked first, so get()
            // is never called on an absent key.
            if (conversation.getAsJsonObject().has("studentGroup") && conversation.getAsJsonObject().get("studentGroup").getAsBoolean()) {
                continue;
            }
            for (JsonElement participant : conversation.getAsJsonObject().getAsJsonArray("participants")) {
                mine += participant.getAsJsonObject().get("userId").getAsInt() == 101 ? 1 : 0;
            }
        }

        HomeActivity activity = chatsTab();

        RecyclerView list = activity.findViewById(R.id.rv_conversations);
        assertEquals(mine, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_chat).getVisibility());
    }

    /** The tutor's home opened on its chats tab, kept as the test's home. */
    private HomeActivity chatsTab() {
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_CHATS"))
                .setup().get();
        TutorLoggedIn.idle();
        return home;
    }

    /** The chats tab's plus button, the sheet's option of that title, and the screen it opens. */
    private CreateGroupActivity newChatSheet(String title) {
        HomeActivity activity = chatsTab();
        activity.findViewById(R.id.fab_chat).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rvBottomSheetOptions);
        // The sheet's list is measured and laid out by hand so it has child rows to search.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Every row whose title matches is clicked, and the screen built below comes from the
            // first activity that clicking started.
            if (((TextView) options.getChildAt(i).findViewById(R.id.tv_sheet_option_title)).getText().toString().equals(title)) {
                options.getChildAt(i).performClick();
            }
        }
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TutorLoggedIn.idle();
        return screen;
    }

    /** The conversation the screen opened, as the chat window shows it. */
    private ChatWindowActivity opened(android.app.Activity screen) {
        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TutorLoggedIn.idle();
        return chat;
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals against the name, so the adapter's items are expected
            // to be the contacts' names; -1 comes back when none matches.
            if (list.getItemAtPosition(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aNewChatWithAContactPickedOpensTheirConversation() {
        CreateGroupActivity contacts = newChatSheet("New chat");
        ListView list = contacts.findViewById(R.id.lv_group_members);
        list.performItemClick(null, position(list, "Vikram Das"), 0);
        opened(contacts);

        JsonArray conversations = tutor.server().data().getAsJsonArray("chatConversations");
        // The newest conversation is the last in the server's array, and its second participant is
        // expected to be the picked contact, id 102.
        JsonObject created = conversations.get(conversations.size() - 1).getAsJsonObject();
        assertEquals(102, created.getAsJsonArray("participants").get(1).getAsJsonObject().get("userId").getAsInt());
    }

    @Test
    public void aNewGroupOfTheContactsTickedOpensUnderItsNameAndIsListedBeforeItsFirstMessage() {
        CreateGroupActivity form = newChatSheet("New group");
        ListView list = form.findViewById(R.id.lv_group_members);
        ((EditText) form.findViewById(R.id.et_group_name)).setText("Ravi's family");
        list.performItemClick(null, position(list, "Ravi Kumar"), 0);
        list.performItemClick(null, position(list, "Meena Kumar"), 0);
        form.findViewById(R.id.btn_create_group).performClick();
        TutorLoggedIn.idle();

        // the form closes; the same home's chats tab tells of the group, opens it and lists it
        assertTrue(form.isFinishing());
        assertEquals("Group created", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The chat window is built from the intent the home started, not the form, so the group is
        // shown as opened from the same home.
        assertEquals("Ravi's family", ((TextView) opened(home).findViewById(R.id.textViewChatsTitle)).getText().toString());
        JsonArray conversations = tutor.server().data().getAsJsonArray("chatConversations");
        JsonObject group = conversations.get(conversations.size() - 1).getAsJsonObject();
        assertEquals(3, group.getAsJsonArray("participants").size());
        // Advancing the main looper by a second lets delayed work on the home run before the list
        // is read for the new group as its first row.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView chats = home.findViewById(R.id.rv_conversations);
        chats.measure(0, 0);
        chats.layout(0, 0, 1000, 3000);
        assertEquals("Ravi's family", ((TextView) chats.getChildAt(0).findViewById(R.id.tv_conversation_name)).getText().toString());
    }

    /** The home's chats list, laid out: its row of that name. */
    private static View row(HomeActivity home, String name) {
        RecyclerView chats = home.findViewById(R.id.rv_conversations);
        chats.measure(0, 0);
        // Laying out at 1000 by 3000 creates the rows that fit, and a name with no laid-out row
        // yields null.
        chats.layout(0, 0, 1000, 3000);
        for (int i = 0; i < chats.getChildCount(); i++) {
            if (((TextView) chats.getChildAt(i).findViewById(R.id.tv_conversation_name)).getText().toString().equals(name)) {
                return chats.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aMessageSentFromAConversationIsItsLastMessageInTheSameHomesList() {
        chatsTab();
        row(home, "Ravi Kumar").performClick();
        ChatWindowActivity chat = opened(home);
        ((EditText) chat.findViewById(R.id.editTextChatWindow)).setText("See you at 10");
        chat.findViewById(R.id.ivSendMessage).performClick();

        // The last-message text updates asynchronously, so the test waits for it, calling row()
        // each time so the current child is read.
        ChatWindowActivityTest.await(() -> ((TextView) row(home, "Ravi Kumar").findViewById(R.id.tv_conversation_last_message))
                .getText().toString().equals("See you at 10"));
        assertEquals("See you at 10", ((TextView) row(home, "Ravi Kumar").findViewById(R.id.tv_conversation_last_message)).getText().toString());
        // Sending from the conversation leaves that row's unread marker hidden.
        assertEquals(View.GONE, row(home, "Ravi Kumar").findViewById(R.id.tv_conversation_unread).getVisibility());
    }

    @Test
    public void aGroupWithoutANameOrMembersIsRefusedWithTheServersMessage() {
        CreateGroupActivity form = newChatSheet("New group");
        // Create is pressed with the name left empty and no member ticked.
        form.findViewById(R.id.btn_create_group).performClick();
        TutorLoggedIn.idle();

        assertEquals("Name the group and pick its members", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
