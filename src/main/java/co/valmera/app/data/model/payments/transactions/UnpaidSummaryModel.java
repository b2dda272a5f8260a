package co.valmera.app.data.model.payments.transactions;

/**
 * What is still due over the instalments a fee list shows, as the server totals it (tax included).
 */
public class UnpaidSummaryModel {
    private UnpaidSummary unpaidSummary;

    public UnpaidSummary getUnpaidSummary() {
        return unpaidSummary;
    }

    public static class UnpaidSummary {
        private double amount;

        public double getAmount() {
            return amount;
        }
    }
}
