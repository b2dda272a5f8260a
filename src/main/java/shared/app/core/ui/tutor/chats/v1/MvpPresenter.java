package shared.app.core.ui.tutor.chats.v1;

import co.valmera.app.ui.base.BasePresenter2;

public interface MvpPresenter<V extends ChatsView> extends BasePresenter2<V> {
}
