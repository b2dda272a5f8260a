/*
 * Holds one coupon as parsed from the server, with one getter per field and no logic; every field
 * is a boxed type, a string or a list, so any value the server leaves out reads as null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

/**
 * One coupon as the server stores it; times are epoch milliseconds as text, "-1" for no end; -1
 * limits and maxAmount mean none.
 */
public class CouponListModel {
    private String name;
    private String code;
    private String couponType;
    private String discountType;
    /**
     * Boxed, so a missing flag is null rather than false, and unboxing it in a condition throws a
     * NullPointerException.
     */
    private Boolean applicableToAllStudents;
    private Boolean applicableToAllCourses;
    private Integer totalLimit;
    private Integer userLimit;
    private Boolean visible;
    private Boolean active;
    private Float amount;
    private Float maxAmount;
    private Float minimumCartValueAllowed;
    private String startDateTime;
    private String endDateTime;
    /**
     * Null when the server sends no list, so check before iterating.
     */
    private java.util.List<Integer> courseIds;
    private java.util.List<Integer> studentIds;

    public String getName() { return name; }
    public String getCode() { return code; }
    public String getCouponType() { return couponType; }
    public String getDiscountType() { return discountType; }
    public Boolean getApplicableToAllStudents() { return applicableToAllStudents; }
    public Boolean getApplicableToAllCourses() { return applicableToAllCourses; }
    public Integer getTotalLimit() { return totalLimit; }
    public Integer getUserLimit() { return userLimit; }
    public Boolean getVisible() { return visible; }
    public Boolean isActive() { return active; }
    public Float getAmount() { return amount; }
    public Float getMaxAmount() { return maxAmount; }
    public Float getMinimumCartValueAllowed() { return minimumCartValueAllowed; }
    public String getStartDateTime() { return startDateTime; }
    public String getEndDateTime() { return endDateTime; }
    public java.util.List<Integer> getCourseIds() { return courseIds; }
    public java.util.List<Integer> getStudentIds() { return studentIds; }
}
