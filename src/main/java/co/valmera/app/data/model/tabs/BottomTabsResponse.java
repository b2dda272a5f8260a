package co.valmera.app.data.model.tabs;

import co.valmera.app.data.model.dynamiccards.Fixed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A home screen's bottom tabs as the server gives them for the user, with its subscription card
 * and call-help button.
 */
public class BottomTabsResponse {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("tabs")
        private ArrayList<BottomTabs> tabs;
        @SerializedName("subscription")
        private Fixed.FixedModel subscription;
        @SerializedName("callHelp")
        private CallHelpModel callHelp;

        public ArrayList<BottomTabs> getTabs() {
            return tabs;
        }

        public Fixed.FixedModel getSubscription() {
            return subscription;
        }

        public CallHelpModel getCallHelp() {
            return callHelp;
        }
    }
}
