package co.valmera.app.data.model.payments.transactions;

import java.util.ArrayList;

/**
 * One page of fee instalments; hasMore tells whether a next page exists.
 */
public class FeeTransactionsResponse {
    private ArrayList<FeeTransaction> transactions = new ArrayList<>();
    private boolean hasMore;

    public ArrayList<FeeTransaction> getTransactions() {
        return transactions;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
