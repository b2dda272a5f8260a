/*
 * Holds one fee instalment with its student, tutor, amounts, tax, handling fee, status flags and
 * receipt. Every field is private and has only a getter, so once built from JSON the object is not
 * changed through this class. No annotations rename anything, so each JSON key must equal its
 * field name.
 */
package co.valmera.app.data.model.payments.transactions;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.base.JsonParcelable;

/**
 * One instalment of a student's fee record as the fee screens list it. The flags (isPaid,
 * isActive, ezEMIActive) are AppConstants.YesNoFlag values, taxType an AppConstants.TaxType value,
 * dates ISO UTC ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). It travels between screens as its JSON.
 */
public class FeeTransaction extends JsonParcelable {
    private int id;
    private int userFeeId;
    private String transactionName;
    private int instalmentNumber;
    /**
     * The student and the tutor are whole user records, and each is null when its key is missing.
     */
    private UserBaseModel student;
    private UserBaseModel tutor;
    private String dueDate;
    /**
     * Doubles hold the amounts and percentages as sent. Nothing is worked out from them here, so
     * any total comes from elsewhere.
     */
    private double discountedAmount;
    private int taxType;
    private double taxValue;
    private double handlingFeePercentage;
    private int handlingFeePayerType;
    private String remarks;
    /**
     * These flags are primitive ints, so a missing flag reads 0 rather than null.
     */
    private int isActive;
    private int isPaid;
    private int ezEMIActive;
    private String paymentMode;
    private String receiptDate;
    private String receiptUrl;

    public int getId() {
        return id;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public UserBaseModel getStudent() {
        return student;
    }

    public UserBaseModel getTutor() {
        return tutor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public int getTaxType() {
        return taxType;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public double getHandlingFeePercentage() {
        return handlingFeePercentage;
    }

    public int getHandlingFeePayerType() {
        return handlingFeePayerType;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    /**
     * Built from this class, as in FeeRecordInstalment, and exposed as the static CREATOR that
     * Android looks up.
     */
    public static final Creator<FeeTransaction> CREATOR = new JsonCreator<>(FeeTransaction.class);
}
