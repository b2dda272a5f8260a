package co.valmera.app.data.model.credit;

/**
 * What redeeming coins gave: the coins spent and the SMS credited for them.
 */
public class CreditRedeemResponse {
    private int creditSpent;
    private int smsAmount;

    public int getCreditSpent() {
        return creditSpent;
    }

    public int getSmsAmount() {
        return smsAmount;
    }
}
