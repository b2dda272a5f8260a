/*
 * Screen contract for coin management: it gets the redeem minimum and message, then the balance
 * text and one page of history entries.
 */
package co.valmera.app.ui.common.creditmanagement;

import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

public interface CreditManagementView extends ActivityView {

    void onCreditHistoryFetched(String credits, ArrayList<CreditsHistory> creditHistoryArrayList);

    void onRedeemConfigFetched(int minRedeemCoins, String redeemMessage);
}
