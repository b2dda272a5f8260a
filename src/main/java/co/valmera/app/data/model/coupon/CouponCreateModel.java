/*
 * Has no Gson annotations, so the Java field names are the JSON keys, and renaming a field changes
 * what is sent. The wrapper types stay null until a screen sets them, and Gson leaves null fields
 * out of its output by default. Some fields, such as amount, the dates and active, have setters
 * but no getters, so they can be written and serialised but not read back through this class.
 */
package co.valmera.app.data.model.coupon;

import com.google.gson.JsonArray;

/**
 * A coupon being created or edited, as the wizard's screens hand it on to each other (as JSON) and
 * send it to the server: the discount, the name and code, who and what it applies to, its limits and
 * validity, and the logs of the courses and students picked.
 */
public class CouponCreateModel {
    private String name;
    private String code;
    private String couponType;
    /**
     * Boolean rather than boolean, so a null value meaning "not chosen yet" can be told apart from
     * false.
     */
    private Boolean applicableToAllStudents;
    private Boolean applicableToAllCourses;
    private Integer totalLimit;
    private Integer userLimit;
    private Boolean visible;
    private String discountType;
    private String creditMode;
    private Float amount;
    private Float maxAmount;
    private String startDateTime;
    private String endDateTime;
    /**
     * Starts at 1 rather than 0. Because it is a primitive, it is always present in the JSON, even
     * when no screen sets it.
     */
    private float minimumCartValueAllowed = 1f;
    private Boolean active;
    /**
     * A Gson JsonArray that logs the filters used to pick students; it is stored and sent as
     * given. appliedFiltersCourses does the same for courses.
     */
    private JsonArray appliedFiltersUsers;
    private JsonArray appliedFiltersCourses;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getCouponType() { return couponType; }
    public void setCouponType(String couponType) { this.couponType = couponType; }
    public Boolean getApplicableToAllStudents() { return applicableToAllStudents; }
    public void setApplicableToAllStudents(Boolean value) { this.applicableToAllStudents = value; }
    public Boolean getApplicableToAllCourses() { return applicableToAllCourses; }
    public void setApplicableToAllCourses(Boolean value) { this.applicableToAllCourses = value; }
    public Integer getTotalLimit() { return totalLimit; }
    public void setTotalLimit(Integer totalLimit) { this.totalLimit = totalLimit; }
    public Integer getUserLimit() { return userLimit; }
    public void setUserLimit(Integer userLimit) { this.userLimit = userLimit; }
    public Boolean getVisible() { return visible; }
    public void setVisible(Boolean visible) { this.visible = visible; }
    public void setDiscountType(String discountType) { this.discountType = discountType; }
    public void setCreditMode(String creditMode) { this.creditMode = creditMode; }
    public void setAmount(Float amount) { this.amount = amount; }
    public void setMaxAmount(Float maxAmount) { this.maxAmount = maxAmount; }
    public void setStartDateTime(String startDateTime) { this.startDateTime = startDateTime; }
    public void setEndDateTime(String endDateTime) { this.endDateTime = endDateTime; }
    public float getMinimumCartValueAllowed() { return minimumCartValueAllowed; }
    /**
     * Unboxes the argument into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setMinimumCartValueAllowed(Float value) { this.minimumCartValueAllowed = value; }
    public void setActive(Boolean active) { this.active = active; }
    public void setAppliedFiltersUsers(JsonArray log) { this.appliedFiltersUsers = log; }
    public JsonArray getAppliedFiltersCourses() { return appliedFiltersCourses; }
    public JsonArray getAppliedFiltersUsers() { return appliedFiltersUsers; }
    public void setAppliedFiltersCourses(JsonArray log) { this.appliedFiltersCourses = log; }
}
