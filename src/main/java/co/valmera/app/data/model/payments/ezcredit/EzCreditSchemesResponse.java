/*
 * Holds the schemes list, which Gson reads from the "schemes" key and which starts empty.
 */
package co.valmera.app.data.model.payments.ezcredit;

import java.util.ArrayList;

public class EzCreditSchemesResponse {
    private ArrayList<EzCreditScheme> schemes = new ArrayList<>();

    public ArrayList<EzCreditScheme> getSchemes() {
        return schemes;
    }
}
