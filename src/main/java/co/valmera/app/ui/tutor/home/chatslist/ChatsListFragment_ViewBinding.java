/*
 * Finds the chats list's views in source by id and stores them in target's fields, failing at once
 * if a required view is missing or has another type. The search label also gets a click handler
 * that calls target.onSearchClicked; its view is kept in searchView so unbind can detach that
 * handler. unbind clears every field set here and may run only once.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.app.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the chats list's view fields and its search label's click; unbind() reverses this.
 */
public class ChatsListFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; once it is null, the binding counts as released.
   */
  public ChatsListFragment target;

  /**
   * The search label, kept as a plain View so unbind can remove its click handler.
   */
  public View searchView;

  /**
   * source must already hold the fragment's layout; each lookup names its field in the failure
   * message.
   */
  public ChatsListFragment_ViewBinding(final ChatsListFragment target, View source) {
    this.target = target;

    View view;
    target.fabChat = Utils.findRequiredViewAsType(source, R.id.fab_chat, "field 'fabChat'", FloatingActionButton.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.recyclerViewConversations = Utils.findRequiredViewAsType(source, R.id.rv_conversations, "field 'recyclerViewConversations'", RecyclerView.class);
    target.tvMessages = Utils.findRequiredViewAsType(source, R.id.tv_messages, "field 'tvMessages'", TextView.class);
    target.tvStudentGroups = Utils.findRequiredViewAsType(source, R.id.tv_student_groups, "field 'tvStudentGroups'", TextView.class);
    target.tvDisappearingGroupTitle = Utils.findRequiredViewAsType(source, R.id.tv_disappearing_group_title, "field 'tvDisappearingGroupTitle'", TextView.class);
    // Looked up as a plain View first because the same view serves as both the field and the click
    // target; the description covers both uses in a failure message.
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onSearchClicked'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    searchView = view;
    // The debouncing listener drops a repeated click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    target.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.llSearchLayout, "field 'llSearchLayout'", LinearLayout.class);
    // ll_no_chat is kept as a plain View, so no type check is made.
    target.ll_no_chat = Utils.findRequiredView(source, R.id.ll_no_chat, "field 'll_no_chat'");
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.svBatches = Utils.findRequiredViewAsType(source, R.id.svBatches, "field 'svBatches'", SearchView.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llMessagesHeader, "field 'llHeader'", LinearLayout.class);
    target.llUnRepliedConversationContainer = Utils.findRequiredViewAsType(source, R.id.ll_UnrepliedConversations_container, "field 'llUnRepliedConversationContainer'", LinearLayout.class);
    target.llDisappearingGroupsContainer = Utils.findRequiredViewAsType(source, R.id.ll_disappearing_groups_container, "field 'llDisappearingGroupsContainer'", LinearLayout.class);
    target.tvUnreadConversationTitle = Utils.findRequiredViewAsType(source, R.id.tv_unread_conversation_title, "field 'tvUnreadConversationTitle'", TextView.class);
    target.rvUnRepliedConversations = Utils.findRequiredViewAsType(source, R.id.rv_unreplied_chats, "field 'rvUnRepliedConversations'", RecyclerView.class);
    target.rvDisappearingGroup = Utils.findRequiredViewAsType(source, R.id.rv_disappearing_group, "field 'rvDisappearingGroup'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChatsListFragment target = this.target;
    // A second unbind fails here instead of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared first, any later call hits the check above.
    this.target = null;

    target.fabChat = null;
    target.swipe_refresh_layout = null;
    target.recyclerViewConversations = null;
    target.tvMessages = null;
    target.tvStudentGroups = null;
    target.tvDisappearingGroupTitle = null;
    target.tvSearch = null;
    target.llSearchLayout = null;
    target.ll_no_chat = null;
    target.ll_help_videos = null;
    target.svBatches = null;
    target.tvHeaderTitle = null;
    target.llHeader = null;
    target.llUnRepliedConversationContainer = null;
    target.llDisappearingGroupsContainer = null;
    target.tvUnreadConversationTitle = null;
    target.rvUnRepliedConversations = null;
    target.rvDisappearingGroup = null;

    // The click handler holds target, so it is detached from the view to stop the view from
    // keeping the fragment reachable.
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
