package co.valmera.app.ui.tutor.home.chatslist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.TutorLoggedIn;

import com.google.gson.JsonElement;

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

    @Test
    public void theChatsTabListsTheTutorsConversations() {
        int mine = 0;
        for (JsonElement conversation : tutor.server().data().getAsJsonArray("chatConversations")) {
            if (conversation.getAsJsonObject().has("studentGroup") && conversation.getAsJsonObject().get("studentGroup").getAsBoolean()) {
                continue;
            }
            for (JsonElement participant : conversation.getAsJsonObject().getAsJsonArray("participants")) {
                mine += participant.getAsJsonObject().get("userId").getAsInt() == 101 ? 1 : 0;
            }
        }

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_CHATS"))
                .setup().get();
        TutorLoggedIn.idle();

        RecyclerView list = activity.findViewById(R.id.rv_conversations);
        assertEquals(mine, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_chat).getVisibility());
    }
}
