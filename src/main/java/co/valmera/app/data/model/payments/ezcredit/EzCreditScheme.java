package co.valmera.app.data.model.payments.ezcredit;

/**
 * An EMI scheme the EzCredit partner offers on fees: its tenure and interest.
 */
public class EzCreditScheme {
    private String name;
    private int tenureMonths;
    private double interestRate;

    public String getName() {
        return name;
    }

    public int getTenureMonths() {
        return tenureMonths;
    }

    public double getInterestRate() {
        return interestRate;
    }
}
