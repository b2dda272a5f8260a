package co.valmera.app.ui.common.chatV2.createGroup;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.ui.base.BaseActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A group conversation's info, opened from the chat window (PARAM_CONVERSATION_ID,
 * PARAM_CONVERSATION): its name and its members.
 */
public class CreateGroupActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        Conversation conversation = getIntent().getParcelableExtra("PARAM_CONVERSATION");
        TextView name = findViewById(R.id.tv_group_name);
        ListView members = findViewById(R.id.lv_group_members);
        name.setText(conversation != null ? conversation.getConversationName() : "");
        ArrayList<String> names = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        members.setAdapter(adapter);
        disposables.add(((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager()
                .fetchChatParticipants(getIntent().getStringExtra("PARAM_CONVERSATION_ID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    for (ChatUser user : response.getData()) {
                        names.add(user.getName());
                    }
                    adapter.notifyDataSetChanged();
                }, error -> showError(R.string.error_loading)));
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
