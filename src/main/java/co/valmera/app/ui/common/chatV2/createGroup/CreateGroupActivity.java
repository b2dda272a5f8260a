package co.valmera.app.ui.common.chatV2.createGroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import shared.app.core.utils.events.GroupCreatedEvent;

/**
 * A group conversation's info, opened from the chat window (PARAM_CONVERSATION_ID,
 * PARAM_CONVERSATION): its name and its members. Opened by the chats tab's link (DEEPLINK_MODEL)
 * it starts a conversation with the user's contacts: CHAT_NEW with the one tapped, CHAT_CREATE_GROUP
 * a group of those ticked under the name given; the conversation then opens in the chat window.
 */
public class CreateGroupActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        DeeplinkModel link = getIntent().getParcelableExtra("DEEPLINK_MODEL");
        if (link != null) {
            startConversation("CHAT_CREATE_GROUP".equals(link.getScreen()));
            return;
        }
        Conversation conversation = getIntent().getParcelableExtra("PARAM_CONVERSATION");
        TextView name = findViewById(R.id.tv_group_name);
        ListView members = findViewById(R.id.lv_group_members);
        name.setText(conversation != null ? conversation.getConversationName() : "");
        ArrayList<String> names = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        members.setAdapter(adapter);
        disposables.add(dataManager().fetchChatParticipants(getIntent().getStringExtra("PARAM_CONVERSATION_ID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    for (ChatUser user : response.getData()) {
                        names.add(user.getName());
                    }
                    adapter.notifyDataSetChanged();
                }, error -> showError(R.string.error_loading)));
    }

    private DataManager dataManager() {
        return ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager();
    }

    private void startConversation(boolean group) {
        EditText groupName = findViewById(R.id.et_group_name);
        View create = findViewById(R.id.btn_create_group);
        ListView contactList = findViewById(R.id.lv_group_members);
        groupName.setVisibility(group ? View.VISIBLE : View.GONE);
        create.setVisibility(group ? View.VISIBLE : View.GONE);
        contactList.setChoiceMode(group ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        ArrayList<ChatUser> contacts = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, group ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, new ArrayList<>());
        contactList.setAdapter(adapter);
        disposables.add(dataManager().fetchChatContacts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    for (ChatUser user : response.getData()) {
                        contacts.add(user);
                        adapter.add(user.getName());
                    }
                }, error -> showError(R.string.error_loading)));
        if (!group) {
            contactList.setOnItemClickListener((parent, view, position, id) -> openChat(ChatWindowActivity.newIntent(this,
                    contacts.get(position).getUserId(), contacts.get(position).getName(), "", 1, -1)));
        }
        create.setOnClickListener(v -> {
            ArrayList<Integer> userIds = new ArrayList<>();
            SparseBooleanArray ticked = contactList.getCheckedItemPositions();
            for (int i = 0; i < contacts.size(); i++) {
                if (ticked.get(i)) {
                    userIds.add(contacts.get(i).getUserId());
                }
            }
            disposables.add(dataManager().createChatGroup(groupName.getText().toString(), userIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                                ((ValmeraApplication) getApplication()).getChatRxBus().send(new GroupCreatedEvent(response.getData().getConversationId()));
                                finish();
                            },
                            error -> showError(error instanceof RetrofitException ? ((RetrofitException) error).getErrorMessage()
                                    : getString(R.string.error_loading))));
        });
    }

    private void openChat(Intent chat) {
        startActivity(chat);
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
