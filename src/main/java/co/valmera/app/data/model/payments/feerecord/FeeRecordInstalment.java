/*
 * Holds one instalment under plain field names. No annotations rename them, so the JSON keys must
 * match.
 */
package co.valmera.app.data.model.payments.feerecord;

import co.valmera.app.data.model.base.JsonParcelable;

/**
 * One instalment of a fee record. A new one has id 0 until the server saves it.
 */
public class FeeRecordInstalment extends JsonParcelable {
    /**
     * Read-only like instalmentNumber and isPaid, since no setter changes them. The amount, due
     * date, remarks and active flag can be edited.
     */
    private int id;
    private int instalmentNumber;
    /**
     * A double, so amounts keep their fraction as sent.
     */
    private double discountedAmount;
    private boolean excludeDiscount;
    /**
     * Kept as a string as sent, and no date parsing happens here.
     */
    private String dueDate;
    private String remarks;
    private int isActive;
    /**
     * An int flag, not a boolean, so it reads 0 when the key is absent.
     */
    private int isPaid;

    public FeeRecordInstalment() {
    }

    public int getId() {
        return id;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public void setExcludeDiscount(boolean excludeDiscount) {
        this.excludeDiscount = excludeDiscount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public static final Creator<FeeRecordInstalment> CREATOR = new JsonCreator<>(FeeRecordInstalment.class);
}
