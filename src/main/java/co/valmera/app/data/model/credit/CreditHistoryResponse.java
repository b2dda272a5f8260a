/*
 * Holds a page of coin history with the balance as text, the minimum coins needed to redeem, and a
 * message about redeeming. history starts as an empty list, so it is non-null unless something
 * sets it to null. hasMore says whether another page can be fetched.
 */
package co.valmera.app.data.model.credit;

import java.util.ArrayList;

/**
 * One page of the coin history, with the balance and what redeeming needs.
 */
public class CreditHistoryResponse {
    private String credits;
    private ArrayList<CreditsHistory> history = new ArrayList<>();
    private boolean hasMore;
    private int creditsEnabled;
    private int minRedeemCoins;
    private String redeemMessage;

    public String getCredits() {
        return credits;
    }

    public ArrayList<CreditsHistory> getHistory() {
        return history;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getCreditsEnabled() {
        return creditsEnabled;
    }

    public int getMinRedeemCoins() {
        return minRedeemCoins;
    }

    public String getRedeemMessage() {
        return redeemMessage;
    }
}
