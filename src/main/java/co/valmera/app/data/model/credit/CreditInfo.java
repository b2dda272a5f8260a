package co.valmera.app.data.model.credit;

import java.util.ArrayList;

/**
 * How coins are earned: one item per way, with its coins, and the terms.
 */
public class CreditInfo {
    private ArrayList<CreditInfoItem> creditInfoItems = new ArrayList<>();
    private String termsText;

    public ArrayList<CreditInfoItem> getCreditInfoItems() {
        return creditInfoItems;
    }

    public String getTermsText() {
        return termsText;
    }

    public static class CreditInfoItem {
        private String text;
        private int amount;

        public String getText() {
            return text;
        }

        public int getAmount() {
            return amount;
        }
    }
}
