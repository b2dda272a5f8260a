/*
 * Tests ChatWindowActivity under Robolectric with a tutor signed in, against a stub server whose
 * chatConversations JSON holds the messages, participants and settings. open builds the screen for
 * a conversation id and keeps its controller in screen, so a test can recreate it. conversation
 * and lastMessage read the server's JSON after each action, and row reads the list, where position
 * 0 is the newest message. Sending and live updates travel over a live connection, so those tests
 * poll with await instead of calling idle once. option drives the sheet behind the info icon, and
 * confirm taps the positive button of the alert that follows.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import static co.valmera.app.tests.SignedInServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.routing.AppRouter;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.utils.AppConstants;

import com.xprep.library.doodling.DoodleActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ChatWindowActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private ChatWindowActivity open(String conversationId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowActivity.class)
                .putExtra("PARAM_CONVERSATION_ID", conversationId);
        ActivityController<ChatWindowActivity> controller = Robolectric.buildActivity(ChatWindowActivity.class, intent);
        // Set on the activity before setup, so it is not the task root while the test runs.
        shadowOf(controller.get()).setIsTaskRoot(false);
        ChatWindowActivity activity = controller.setup().get();
        idle();
        // Kept so reportsTheConversationWithAReason can recreate the same screen; each call to
        // open replaces it.
        screen = controller;
        return activity;
    }

    private ActivityController<ChatWindowActivity> screen;

    private JsonObject conversation(String id) {
        for (JsonElement element : server.server().data().getAsJsonArray("chatConversations")) {
            if (element.getAsJsonObject().get("conversationId").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        // Returns null when no conversation has the id, which deletesTheConversationOnceConfirmed
        // checks after deleting.
        return null;
    }

    private JsonObject lastMessage(String conversationId) {
        // Throws if the conversation is missing or has no messages; the last array entry is the
        // most recently stored message.
        com.google.gson.JsonArray messages = conversation(conversationId).getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private static View row(ChatWindowActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewMessagesChat);
        // Throws a NullPointerException when the row is not laid out yet, which await treats as
        // not shown yet.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper, 50 ms at a time, until the chat's live connection has brought what is awaited. */
    public static void await(java.util.function.BooleanSupplier done) {
        // At most 100 rounds of 50 ms looper time plus 50 ms real sleep, about five seconds in
        // all. When time runs out it returns quietly, so the assertions after it report the
        // failure.
        for (int i = 0; i < 100; i++) {
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the screen has not shown it yet
            }
            // Advancing the looper clock runs the screen's delayed work, and the real sleep gives
            // other threads time to deliver.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the options sheet and taps one of its rows. */
    private static void option(ChatWindowActivity activity, int id) {
        // The info icon opens the sheet as a dialog, and the option is found by id inside it.
        activity.findViewById(R.id.imageViewInfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void opensAConversationWithItsMessagesNewestFirst() {
        ChatWindowActivity activity = open("c1");

        assertEquals("Ravi Kumar", ((TextView) activity.findViewById(R.id.textViewChatsTitle)).getText().toString());
        // The fixture's c1 holds three messages, all shown as rows.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewMessagesChat)).getAdapter().getItemCount());
        // Row 0 is the newest message; row 1 ends its time text with the Seen mark.
        assertEquals("Thank you!", text(row(activity, 0), R.id.tv_chat_text));
        assertTrue(text(row(activity, 1), R.id.tv_chat_time).endsWith("Seen"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_messages).getVisibility());
        // opening the conversation reads it
        assertTrue(conversation("c1").getAsJsonArray("messages").get(2).getAsJsonObject().getAsJsonArray("seenBy").size() > 0);
    }

    @Test
    public void sendsATextMessage() {
        ChatWindowActivity activity = open("c1");
        ((EditText) activity.findViewById(R.id.editTextChatWindow)).setText("  See you at 10  ");
        // The text is sent trimmed: surrounding spaces are dropped both on the server and in the
        // row, and the input box is cleared.
        activity.findViewById(R.id.ivSendMessage).performClick();
        // Waits for the row's time text to end in Sent before the server's data is read.
        await(() -> text(row(activity, 0), R.id.tv_chat_time).endsWith("Sent"));

        assertEquals("See you at 10", lastMessage("c1").get("messageText").getAsString());
        assertEquals(101, lastMessage("c1").get("userId").getAsInt());
        assertEquals("See you at 10", text(row(activity, 0), R.id.tv_chat_text));
        assertTrue(text(row(activity, 0), R.id.tv_chat_time).endsWith("Sent"));
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextChatWindow)).getText().toString());
    }

    @Test
    public void theOtherPartysTypingAndMessageReachTheOpenConversationLive() {
        ChatWindowActivity activity = open("c1");
        // A second connection, signed in as user 201, acts as the other party of c1.
        AppRouter student = new AppRouter(RuntimeEnvironment.getApplication());
        student.connect("student-token", 201);
        // The typing event puts the is_typing text under the title of the open screen.
        student.sendTyping("c1", "Ravi Kumar");
        await(() -> activity.getString(R.string.is_typing).equals(((TextView) activity.findViewById(R.id.textViewChatsSubTitle)).getText().toString()));
        assertEquals(activity.getString(R.string.is_typing), ((TextView) activity.findViewById(R.id.textViewChatsSubTitle)).getText().toString());

        MessageV2 message = new MessageV2();
        message.setConversationId("c1");
        message.setMessageType(1);
        message.setMessageText("Is there class today?");
        message.setMessageIdentifierKey("ravi-1");
        List<MessageSocketEvent> echoes = new ArrayList<>();
        // echoes collects the server's replies to this send; the first reply carries the id the
        // server stored for the message.
        student.sendMessage(message, echoes::add);
        // Waits for both the row and the seenBy entry, because the screen marks the message seen
        // only after it has arrived.
        await(() -> text(row(activity, 0), R.id.tv_chat_text).equals("Is there class today?")
                && lastMessage("c1").getAsJsonArray("seenBy").size() > 0);

        assertEquals(201, lastMessage("c1").get("userId").getAsInt());
        assertEquals(lastMessage("c1").get("messageId").getAsString(), echoes.get(0).getMessage().getMessageId());
        // the open conversation marks it received and then seen
        assertEquals(101, lastMessage("c1").getAsJsonArray("receivedBy").get(0).getAsInt());
        assertEquals(101, lastMessage("c1").getAsJsonArray("seenBy").get(0).getAsInt());
    }

    @Test
    public void startsAConversationWithAUserWhoHasNoneYet() {
        // User 102 has no conversation with the tutor yet; the prefilled text goes into the input
        // box, and activity.conversationId is read only after the send has made one.
        Intent intent = ChatWindowActivity.newIntent(RuntimeEnvironment.getApplication(), 102, "Vikram Das", "Hello Vikram",
                AppConstants.ConversationSource.INDIVIDUAL.getValue(), -1);
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
        idle();

        assertEquals("Hello Vikram", ((EditText) activity.findViewById(R.id.editTextChatWindow)).getText().toString());
        activity.findViewById(R.id.ivSendMessage).performClick();
        await(() -> lastMessage(activity.conversationId).get("messageText").getAsString().equals("Hello Vikram"));

        JsonObject created = conversation(activity.conversationId);
        assertNotNull(created);
        // The new conversation holds exactly two participants, the two sides of the chat.
        assertEquals(2, created.getAsJsonArray("participants").size());
        assertEquals("Hello Vikram", lastMessage(activity.conversationId).get("messageText").getAsString());
    }

    @Test
    public void sendsADocumentThroughTheUpload() throws Exception {
        // Granted before the screen opens, so the attach options can go straight on to the
        // pickers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatWindowActivity activity = open("c1");
        activity.findViewById(R.id.llMessageAttachDoc).performClick();
        // Option 1 of the attach sheet starts the document picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            // 2048 zero bytes give the upload a real file to read; the contents are never checked.
            out.write(new byte[2048]);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(notes));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", picked));
        // The picked result does not send the message itself; it starts SendChatMessageService.
        // Robolectric only records started services, so the test builds and runs the service by
        // hand.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendChatMessageService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(SendChatMessageService.class, upload).create().startCommand(0, 1);
        // Waits until the last stored message has messageType 2, the value both attachment tests
        // check.
        await(() -> lastMessage("c1").get("messageType").getAsInt() == 2);

        JsonObject sent = lastMessage("c1");
        assertEquals(2, sent.get("messageType").getAsInt());
        assertEquals("document", sent.get("messageAttachmentType").getAsString());
        // The stored URL ends with the picked file's name.
        assertTrue(sent.get("messageAttachmentUrl").getAsString().endsWith("/notes.pdf"));
    }

    @Test
    public void sendsPicturesThroughTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatWindowActivity activity = open("c1");
        activity.findViewById(R.id.llMessageAttachDoc).performClick();
        // Option 2 picks photos; the result first opens the DoodleActivity editor before anything
        // is uploaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_2).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[4096]);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DoodleActivity.class.getName(), editor.getComponent().getClassName());

        DoodleActivity doodle = Robolectric.buildActivity(DoodleActivity.class, editor).setup().get();
        // The editor's first content child holds its buttons, and the third one is tapped. Its
        // result is passed back by hand because the two activities are built separately.
        LinearLayout editorButtons = (LinearLayout) ((ViewGroup) doodle.findViewById(android.R.id.content)).getChildAt(0);
        editorButtons.getChildAt(2).performClick();
        shadowOf(activity).receiveResult(editor, shadowOf(doodle).getResultCode(), shadowOf(doodle).getResultIntent());
        Robolectric.buildService(SendChatMessageService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        await(() -> lastMessage("c1").get("messageType").getAsInt() == 2);

        JsonObject sent = lastMessage("c1");
        assertEquals("image", sent.get("messageAttachmentType").getAsString());
        assertTrue(sent.get("messageAttachmentUrl").getAsString().endsWith("/board.jpg"));
    }

    @Test
    public void deletesTheSelectedMessages() {
        ChatWindowActivity activity = open("c1");
        // Selection mode is turned on directly and the message at index 1 toggled, so the sheet's
        // header counts one selection.
        activity.selectionMode = true;
        activity.toggleMessageSelection(1);
        activity.findViewById(R.id.imageViewInfo).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Selected (1)", ((TextView) sheet.findViewById(R.id.tv_header)).getText().toString());
        // In selection mode option 1 deletes: the server marks message 1 with isDeleted 1, and the
        // list drops from three rows to two.
        sheet.findViewById(R.id.tv_option_1).performClick();
        idle();

        assertEquals(1, conversation("c1").getAsJsonArray("messages").get(1).getAsJsonObject().get("isDeleted").getAsInt());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerViewMessagesChat)).getAdapter().getItemCount());
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mutesTurnsRepliesOffAndClearsFromTheOptions() {
        ChatWindowActivity activity = open("c1");
        // Option 2 mutes, adding the tutor's id 101 to mutedBy. Option 1 then sets
        // turnOffReplyStatus to 1, and option 3 empties the list so the no-messages view shows.
        option(activity, R.id.tv_option_2);
        assertTrue(conversation("c1").getAsJsonArray("mutedBy").contains(new com.google.gson.JsonPrimitive(101)));
        assertEquals("Conversation muted", ShadowToast.getTextOfLatestToast());

        option(activity, R.id.tv_option_1);
        assertEquals(1, conversation("c1").get("turnOffReplyStatus").getAsInt());
        assertEquals("Replies turned off", ShadowToast.getTextOfLatestToast());

        option(activity, R.id.tv_option_3);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerViewMessagesChat)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_messages).getVisibility());

        // back after changes tells the chats list to refresh this conversation
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXT_TO_UPDATE_CONVERSTAION", false));
        assertEquals("c1", shadowOf(activity).getResultIntent().getStringExtra("PARAM_CONVERSATION_ID"));
    }

    @Test
    public void deletesTheConversationOnceConfirmed() {
        ChatWindowActivity activity = open("c1");
        // Option 4 asks for confirmation first. After confirm, the conversation is gone from the
        // server, RESULT_OK is set and the screen finishes.
        option(activity, R.id.tv_option_4);
        confirm();

        assertNull(conversation("c1"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportsTheConversationWithAReason() {
        ChatWindowActivity activity = open("c1");
        option(activity, R.id.tv_option_5);
        // Turned while the sheet shows, the screen closes it, and the report opens again.
        screen.recreate();
        idle();
        // recreate builds a new activity, so the reference is taken again from the controller.
        activity = screen.get();
        // The recreated screen holds no report sheet; the test opens it again from the options.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("REPORT_CHAT"));
        option(activity, R.id.tv_option_5);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("REPORT_CHAT");
        View view = sheet.getView();

        // Submitting with no reason ticked shows the error text and stores no report.
        view.findViewById(R.id.btn_report_submit).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_report_error).getVisibility());
        assertEquals(0, server.server().data().getAsJsonArray("chatReports").size());

        ((CheckBox) ((LinearLayout) view.findViewById(R.id.ll_report_reasons)).getChildAt(1)).setChecked(true);
        view.findViewById(R.id.btn_report_submit).performClick();
        idle();
        // Ticking the second reason row stores a report with reason id 2 and the conversation id.
        JsonObject report = server.server().data().getAsJsonArray("chatReports").get(0).getAsJsonObject();
        assertEquals("c1", report.get("conversationId").getAsString());
        assertEquals(2, report.getAsJsonArray("reasonIds").get(0).getAsInt());
    }

    @Test
    public void aParentLeavesAGroup() {
        // Switches the session to the parent before opening c2, a group where option 4 leaves the
        // conversation instead of deleting it.
        server.signIn("parent", AppConstants.UserType2.PARENT);
        ChatWindowActivity activity = open("c2");
        assertEquals("Class 10 Maths", ((TextView) activity.findViewById(R.id.textViewChatsTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llContent).getVisibility());
        option(activity, R.id.tv_option_4);
        confirm();

        // After leaving, c2's participants drop to two, a toast confirms it, and the screen
        // finishes.
        assertEquals(2, conversation("c2").getAsJsonArray("participants").size());
        assertEquals("You left the group", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStudentCannotReplyOnceRepliesAreOff() {
        ChatWindowActivity tutorView = open("c1");
        // The tutor turns replies off on c1 first; the student then opens the same conversation on
        // a new screen.
        option(tutorView, R.id.tv_option_1);
        server.signIn("student", AppConstants.UserType2.STUDENT);

        ChatWindowActivity activity = open("c1");
        // The send bar is hidden, and the banner states that replies are off.
        assertEquals(View.GONE, activity.findViewById(R.id.llMessageSend).getVisibility());
        assertEquals("Your replies have been turned off", ((TextView) activity.findViewById(R.id.textViewInternetBanner)).getText().toString());
    }

    @Test
    public void aTutorOpensTheStudentsProfileFromTheHeader() {
        ChatWindowActivity activity = open("c1");
        // Tapping the header of this one-to-one chat opens the other user's profile, with the id
        // passed as a string.
        activity.findViewById(R.id.layoutNameAndStatus).performClick();

        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("201", profile.getStringExtra("EXTRA_USER_ID"));
    }
}
