/*
 * Wraps one fee record, read from the "feeRecord" key by field name.
 */
package co.valmera.app.data.model.payments.feerecord;

public class FeeRecordResponse {
    private FeeRecord feeRecord;

    public FeeRecord getFeeRecord() {
        return feeRecord;
    }
}
