package co.valmera.app.data.model.payments.ezcredit;

/**
 * The answer to an instalment (EzCredit lead) request.
 */
public class CreateLeadResponse {
}
