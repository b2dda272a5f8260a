/*
 * Reads the tab layout of a batch screen. data holds the tab list, and each tab carries a string
 * tabId, a display name, an on or off flag and an order. Only isActive has a setter, so a tab can
 * be switched on or off locally while the rest stays as the server sent it.
 */
package co.valmera.app.data.model.batch.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a batch's screen in their order, each switched on or off.
 */
public class BatchTabsOrderSettings {
    @SerializedName("data")
    private BatchTabsBaseModel data;

    public BatchTabsBaseModel getData() {
        return data;
    }

    public static class BatchTabsBaseModel {
        @SerializedName("tabs")
        private List<BatchTabsModel> tabs = new ArrayList<>();

        public List<BatchTabsModel> getTabs() {
            return tabs;
        }

        public static class BatchTabsModel {
            @SerializedName("id")
            private int id;
            @SerializedName("tabId")
            private String tabId;
            @SerializedName("name")
            private String name;
            @SerializedName("isActive")
            private boolean isActive;
            /**
             * Boxed, so it stays null when the server omits it; unboxing a null order throws a
             * NullPointerException.
             */
            @SerializedName("order")
            private Integer order;

            public int getId() {
                return id;
            }

            public String getTabId() {
                return tabId;
            }

            public String getName() {
                return name;
            }

            /** The tab's place, from 1, as the server orders them. */
            public Integer getOrder() {
                return order;
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }
        }
    }
}
