package co.valmera.app.ui.common.chat.chatwindow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

/**
 * Wires the chat window's bound views and its send, info, back, attach and record clicks, and
 * unbind clears them again.
 */
public class ChatWindowActivity_ViewBinding implements Unbinder {
  public ChatWindowActivity target;
  public View ivSendMessageView;
  public View imageViewInfoView;
  public View layoutBackImageView;
  public View llMessageAttachDocView;
  public View recordAndSendAudioView;

  public ChatWindowActivity_ViewBinding(ChatWindowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatWindowActivity_ViewBinding(final ChatWindowActivity target, View source) {
    this.target = target;

    View view;
    target.editTextChatWindow = Utils.findRequiredViewAsType(source, R.id.editTextChatWindow, "field 'editTextChatWindow'", EditText.class);
    target.ivOnlineStatus = Utils.findRequiredViewAsType(source, R.id.ivOnlineStatus, "field 'ivOnlineStatus'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivSendMessage, "field 'ivSendMessage' and method 'onSendMessageClicked'");
    target.ivSendMessage = Utils.castView(view, R.id.ivSendMessage, "field 'ivSendMessage'", ImageView.class);
    ivSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMessageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewInfo, "field 'imageViewInfo' and method 'onChatInfoClicked'");
    target.imageViewInfo = Utils.castView(view, R.id.imageViewInfo, "field 'imageViewInfo'", ImageView.class);
    imageViewInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatInfoClicked();
      }
    });
    target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'imageViewProfile'", CircularImageView.class);
    view = Utils.findRequiredView(source, R.id.layoutBackImage, "field 'layoutBackImage' and method 'onBackClicked'");
    target.layoutBackImage = Utils.castView(view, R.id.layoutBackImage, "field 'layoutBackImage'", LinearLayout.class);
    layoutBackImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    target.layoutRepliesToggler = Utils.findRequiredViewAsType(source, R.id.layoutRepliesToggler, "field 'layoutRepliesToggler'", LinearLayout.class);
    target.layoutNameAndStatus = Utils.findRequiredViewAsType(source, R.id.layoutNameAndStatus, "field 'layoutNameAndStatus'", RelativeLayout.class);
    target.layoutSendChatMessage = Utils.findRequiredViewAsType(source, R.id.layoutSendChatMessage, "field 'layoutSendChatMessage'", LinearLayout.class);
    target.llMessageSend = Utils.findRequiredViewAsType(source, R.id.llMessageSend, "field 'llMessageSend'", LinearLayout.class);
    target.llHeaderContainer = Utils.findRequiredViewAsType(source, R.id.llHeaderContainer, "field 'llHeaderContainer'", LinearLayout.class);
    target.textViewChatsSubTitle = Utils.findRequiredViewAsType(source, R.id.textViewChatsSubTitle, "field 'textViewChatsSubTitle'", TextView.class);
    target.tvDisappearingGroupExpiresAtText = Utils.findRequiredViewAsType(source, R.id.tvDisappearingGroupExpiresAtText, "field 'tvDisappearingGroupExpiresAtText'", TextView.class);
    target.textViewChatsTitle = Utils.findRequiredViewAsType(source, R.id.textViewChatsTitle, "field 'textViewChatsTitle'", TextView.class);
    target.recyclerViewMessagesChat = Utils.findRequiredViewAsType(source, R.id.recyclerViewMessagesChat, "field 'recyclerViewMessagesChat'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.textViewInternetBanner = Utils.findRequiredViewAsType(source, R.id.textViewInternetBanner, "field 'textViewInternetBanner'", TextView.class);
    target.ll_message_editor = Utils.findRequiredViewAsType(source, R.id.ll_message_editor, "field 'll_message_editor'", LinearLayout.class);
    target.rlNoMessages = Utils.findRequiredViewAsType(source, R.id.rl_no_messages, "field 'rlNoMessages'", RelativeLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.swipeRefreshLayoutChatWindow = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayoutChatWindow, "field 'swipeRefreshLayoutChatWindow'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.llMessageAttachDoc, "method 'onAttachClicked'");
    llMessageAttachDocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recordAndSendAudio, "method 'recordAndSendAudio'");
    recordAndSendAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordAndSendAudio();
      }
    });
  }

  @Override
  public void unbind() {
    ChatWindowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextChatWindow = null;
    target.ivOnlineStatus = null;
    target.ivSendMessage = null;
    target.imageViewInfo = null;
    target.imageViewProfile = null;
    target.layoutBackImage = null;
    target.layoutRepliesToggler = null;
    target.layoutNameAndStatus = null;
    target.layoutSendChatMessage = null;
    target.llMessageSend = null;
    target.llHeaderContainer = null;
    target.textViewChatsSubTitle = null;
    target.tvDisappearingGroupExpiresAtText = null;
    target.textViewChatsTitle = null;
    target.recyclerViewMessagesChat = null;
    target.progressBar = null;
    target.textViewInternetBanner = null;
    target.ll_message_editor = null;
    target.rlNoMessages = null;
    target.llContent = null;
    target.swipeRefreshLayoutChatWindow = null;

    ivSendMessageView.setOnClickListener(null);
    ivSendMessageView = null;
    imageViewInfoView.setOnClickListener(null);
    imageViewInfoView = null;
    layoutBackImageView.setOnClickListener(null);
    layoutBackImageView = null;
    llMessageAttachDocView.setOnClickListener(null);
    llMessageAttachDocView = null;
    recordAndSendAudioView.setOnClickListener(null);
    recordAndSendAudioView = null;
  }
}
