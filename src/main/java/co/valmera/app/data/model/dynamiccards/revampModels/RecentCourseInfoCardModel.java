package co.valmera.app.data.model.dynamiccards.revampModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The course a checkout link buys (a card's JSON): its name and price, the coupon on it and what
 * the order needs.
 */
public class RecentCourseInfoCardModel {
    @SerializedName("courseName")
    private String courseName;
    /** The price to pay, in paise (as the payment screen takes it). */
    @SerializedName("currentAmount")
    private Long currentAmount;
    @SerializedName("isCouponApplied")
    private Integer isCouponApplied;
    @SerializedName("couponCode")
    private String couponCode;
    @SerializedName("courseList")
    private ArrayList<Integer> courseList;
    @SerializedName("deliveryAddressId")
    private Integer deliveryAddressId;
    @SerializedName("returnUrl")
    private String returnUrl;
    @SerializedName("installmentId")
    private Integer installmentId;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public Long getCurrentAmount() {
        return currentAmount;
    }

    public Integer isCouponApplied() {
        return isCouponApplied;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public ArrayList<Integer> getCourseList() {
        return courseList;
    }

    /**
     * The course ids as text, as the coupon call takes them.
     */
    public ArrayList<String> getCourseStringArray() {
        ArrayList<String> ids = new ArrayList<>();
        if (courseList != null) {
            for (Integer id : courseList) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    public Integer getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public Integer getInstallmentId() {
        return installmentId;
    }
}
