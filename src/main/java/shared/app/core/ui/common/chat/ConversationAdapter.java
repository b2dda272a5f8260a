/*
 * Adapter over a list the caller passes in; every change method edits that same list and then
 * tells the RecyclerView what moved. Conversations are matched by id through a linear search, and
 * ids that are not listed are ignored everywhere except addOrUpdateConversation, which inserts
 * them. Typing state lives apart from the list, in a set of ids, so it survives a conversation
 * object being replaced; binding checks it before the last message. The row layout comes from the
 * style, so the same adapter draws both a sideways strip and a full list.
 */
package shared.app.core.ui.common.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.utils.ImageLoader;
import shared.app.core.ui.common.chat.style.ConversationStyle;

/**
 * Rows of conversations, laid out by a style, kept in step with the socket's events: a conversation
 * added or changed goes to the top, a new message raises its unread count, typing and being online
 * show on its row.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy: changes made here show in the caller's list, and the
     * caller must not change it without notifying the adapter.
     */
    private final ArrayList<Conversation> conversations;
    private final ConversationClickListener listener;
    private final ConversationStyle style;
    /**
     * Ids of conversations where someone is typing; a row whose id is here shows the typing text
     * in place of its last message.
     */
    private final Set<String> typing = new HashSet<>();

    public ConversationAdapter(Context context, ArrayList<Conversation> conversations, ConversationClickListener listener,
                               ConversationStyle style) {
        this.context = context;
        this.conversations = conversations;
        this.listener = listener;
        this.style = style;
    }

    /**
     * Empties the shared list and redraws everything.
     */
    public void clear() {
        conversations.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a page at the end; nothing is de-duplicated, so a conversation already listed
     * appears twice.
     */
    public void addConversations(List<Conversation> more) {
        conversations.addAll(more);
        notifyDataSetChanged();
    }

    /**
     * Replaces the row in place, keeping its position; an unlisted id changes nothing.
     */
    public void updateConversation(Conversation conversation) {
        int position = indexOf(conversation.getConversationId());
        if (position >= 0) {
            conversations.set(position, conversation);
            notifyItemChanged(position);
        }
    }

    /**
     * Puts the conversation at the top, in place of its old row; the one open now (openId) has
     * nothing unread.
     */
    public void addOrUpdateConversation(Conversation conversation, String openId) {
        int position = indexOf(conversation.getConversationId());
        if (position >= 0) {
            // The old row is removed first so the conversation is never listed twice.
            conversations.remove(position);
        }
        // The incoming conversation's id must not be null here; a null openId just never matches.
        if (conversation.getConversationId().equals(openId)) {
            conversation.setUnreadMessageCount(0);
        }
        // New and changed conversations always go to the top, e.g. the row at 5 moves to 0 and
        // rows 0 to 4 shift down one.
        conversations.add(0, conversation);
        // Every position may shift, so the whole list is redrawn rather than one item.
        notifyDataSetChanged();
    }

    public void removeConversation(String conversationId) {
        int position = indexOf(conversationId);
        if (position >= 0) {
            conversations.remove(position);
            // Only the removed row is notified, so the rows after it move up with an animation.
            notifyItemRemoved(position);
        }
    }

    /**
     * A null event is ignored; adding an id twice or removing one not present leaves the set as it
     * was.
     */
    public void setTyping(TypingSocketEvent event, boolean isTyping) {
        if (event == null) {
            return;
        }
        if (isTyping) {
            typing.add(event.getConversationId());
        } else {
            typing.remove(event.getConversationId());
        }
        // The set does not track positions, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void updateOnlineStatus(OnlineOfflineSocketEvent event) {
        int position = indexOf(event.getConversationId());
        if (position >= 0) {
            // Changes the listed object in place and redraws just its row; an unlisted id is
            // ignored.
            conversations.get(position).setIsOnline(event.isOnline());
            notifyItemChanged(position);
        }
    }

    /**
     * A message added to a listed conversation brings it to the top with one more unread.
     */
    public void onNewMessage(MessageSocketEvent event) {
        int position = indexOf(event.getConversationId());
        // Only events whose type is "add" (any letter case) for a listed conversation count;
        // others are ignored.
        if (position >= 0 && "add".equalsIgnoreCase(event.getType())) {
            Conversation conversation = conversations.remove(position);
            // E.g. a conversation at 3 with 2 unread moves to 0 with 3 unread; the open
            // conversation is not checked here.
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            conversations.add(0, conversation);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first matching position, or -1 when none matches; the cost grows with the list's
     * length.
     */
    private int indexOf(String conversationId) {
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getConversationId().equals(conversationId)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the style's one layout; viewType is not used.
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(style.getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.tvName.setText(conversation.getConversationName());
        ImageLoader.loadProfileImage(holder.ivImage, conversation.getConversationImage(), conversation.getConversationName());
        if (typing.contains(conversation.getConversationId())) {
            holder.tvLastMessage.setText(R.string.conversation_typing);
        } else {
            // With no last-message details the line is left empty.
            holder.tvLastMessage.setText(conversation.getLastMessageDetails() != null
                    ? conversation.getLastMessageDetails().getLastMessage() : null);
        }
        int unread = conversation.getUnreadMessageCount();
        holder.tvUnreadCount.setText(String.valueOf(unread));
        // The count is set even at zero but hidden unless it is above zero.
        holder.tvUnreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The dot shows only when isOnline() is exactly 1.
        holder.vOnline.setVisibility(conversation.isOnline() == 1 ? View.VISIBLE : View.GONE);
        // The click passes the conversation bound now; a later change to that row rebinds it with
        // the new object.
        holder.itemView.setOnClickListener(v -> listener.onConversationClick(conversation));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Every style's layout must hold all five of these views, since binding uses each one.
     */
    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvName;
        final TextView tvLastMessage;
        final TextView tvUnreadCount;
        final View vOnline;

        ConversationViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_conversation_image);
            tvName = view.findViewById(R.id.tv_conversation_name);
            tvLastMessage = view.findViewById(R.id.tv_conversation_last_message);
            tvUnreadCount = view.findViewById(R.id.tv_conversation_unread);
            vOnline = view.findViewById(R.id.v_conversation_online);
        }
    }

    public interface ConversationClickListener {
        void onConversationClick(Conversation conversation);
    }
}
