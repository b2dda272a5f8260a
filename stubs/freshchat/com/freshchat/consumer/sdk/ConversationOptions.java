// Stand-in for the Freshchat support-chat SDK's conversation filter (see Freshchat): it keeps the
// tags asked for. Only the members the app calls.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

public class ConversationOptions {
    private final List<String> tags = new ArrayList<>();
    private String title;

    public ConversationOptions filterByTags(List<String> tags, String title) {
        this.tags.addAll(tags);
        this.title = title;
        return this;
    }
}
