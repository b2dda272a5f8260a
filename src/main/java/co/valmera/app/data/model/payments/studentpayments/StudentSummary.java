package co.valmera.app.data.model.payments.studentpayments;

/**
 * One student's paid and outstanding fee totals, as the server totals them (tax included).
 */
public class StudentSummary {
    private double totalPaid;
    private double totalUnpaid;

    public double getTotalPaid() {
        return totalPaid;
    }

    public double getTotalUnpaid() {
        return totalUnpaid;
    }
}
