/*
 * Holds organisation-level settings that Gson fills from a JSON response, mapping each JSON key
 * named in @SerializedName onto a field. Field initializers act as defaults. Gson's reflective
 * adapter builds the object through the implicit no-argument constructor, so initializers run
 * first and only keys present in the JSON overwrite them. An int with no initializer reads 0 when
 * its key is missing. Most switches are int flags rather than booleans, several defaulting to
 * AppConstants.YesNoFlag values or to -1. Getters hand back fields as stored, setters let other
 * code overwrite values after parsing, and the nested HotlineModel carries the clpHotline block.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.IntercomConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * When the JSON holds an explicit null, Gson leaves a primitive int field at its initial value but
 * sets an object field such as a String, Long or list to null. So no reference getter here is
 * guaranteed non-null, even where an initializer exists.
 */
public class OrganizationDetails {

    /**
     * JSON key is id; stays 0 when the response omits it.
     */
    @Expose
    @SerializedName("id")
    private int orgId;

    @Expose
    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl;

    @Expose
    @SerializedName("appUsageStartDate")
    private String appUsageStartDate;

    @Expose
    @SerializedName("totalSignedUp")
    private int totalSignedUp;

    /**
     * Kept as a String, unlike the int counters beside it, so callers that need a number must
     * parse it themselves.
     */
    @Expose
    @SerializedName("totalStudents")
    private String totalStudents;

    @Expose
    @SerializedName("totalStudyMaterial")
    private int totalStudyMaterial;

    @Expose
    @SerializedName("helpAndSupport")
    private CTAModel helpAndSupport;

    @Expose
    @SerializedName("contactUs")
    private DeeplinkModel contactUs;

    @Expose
    @SerializedName("countryISO")
    private String countryISO;

    @Expose
    @SerializedName("currencySymbol")
    private String currencySymbol;

    /**
     * Filled from the ytPlayerHtml key.
     */
    @Expose
    @SerializedName("ytPlayerHtml")
    private String youtubeHtml;

    @Expose
    @SerializedName("appUrl")
    private String appUrl;

    @Expose
    @SerializedName("appIcon")
    private String appIconUrl;

    /**
     * The resources and contentStore keys arrive as ints; either reads 0 when absent.
     */
    @Expose
    @SerializedName("resources")
    private int isResourcesFeature;

    @Expose
    @SerializedName("contentStore")
    private int isContentStoreFeature;

    @Expose
    @SerializedName("isNewStoreUI")
    private int isNewStoreUI;

    @Expose
    @SerializedName("isDiy")
    private int isDiy;

    /**
     * Public, so other code can read or write it directly as well as through getIsAppLite and
     * setIsAppLite.
     */
    @Expose
    @SerializedName("isAppLite")
    public int isAppLite;

    @Expose
    @SerializedName("isActiveSubscriber")
    private int isActiveSubscriber;

    @Expose
    @SerializedName("newLoader")
    private int newLoader;

    @Expose
    @SerializedName("mobileRegex")
    private String mobileRegex;

    @Expose
    @SerializedName("name")
    private String orgName;

    @SerializedName("weCategory")
    private String weCategory;

    @SerializedName("weCohort")
    private String weCohort;

    @SerializedName("weIsSale")
    private int weIsSale;

    @SerializedName("weIsBlacklisted")
    private int weIsBlacklisted;

    @SerializedName("weIsStore")
    private int weIsStore;

    @SerializedName("uxCamEnabled")
    private int uxCamEnabled;

    /**
     * Defaults to the YES flag, so a response without this key leaves it at YES rather than 0.
     */
    @SerializedName("isWebSocketEnabled")
    private int isWebSocketEnabled = AppConstants.YesNoFlag.YES.getValue();

    @Expose
    @SerializedName("code")
    private String orgCode;

    @Expose
    @SerializedName("color")
    private String orgColor;

    @Expose
    @SerializedName("appColor")
    private String orgAppColor;

    @Expose
    @SerializedName("isPromotionalNotificationsOn")
    private int isPromotionalNotificationsOn;

    /**
     * Public field for the clpHotline object; null when the key is absent, and getHoltine returns
     * it unchanged.
     */
    @Expose
    @SerializedName("clpHotline")
    public HotlineModel holtine;

    /**
     * Starts at the INVALID flag, which stays in place whenever the response omits the key.
     */
    @Expose
    @SerializedName("isGroupStudyEnabled")
    private int isGroupStudyEnabled = AppConstants.YesNoFlag.INVALID.getValue();

    /**
     * Starts as an empty list, so getHelpVideos returns an empty list when the key is missing; an
     * explicit null in the JSON replaces it with null.
     */
    @Expose
    @SerializedName("helpVideos")
    private ArrayList<HelpVideoData> helpVideos = new ArrayList<>();

    /**
     * No initializer, so it is null whenever the drawer key is absent and callers must check
     * before iterating.
     */
    @Expose
    @SerializedName("drawer")
    private ArrayList<DrawerOptionsModel> drawerOptions;

    @Expose
    @SerializedName("toolbarConfig")
    private ArrayList<ToolbarItem> toolbarItems = new ArrayList<>();

    /**
     * The default is read from IntercomConfig.getYoutubeKey() each time an instance is
     * constructed, then replaced if the JSON carries youtubeKey.
     */
    @Expose
    @SerializedName("youtubeKey")
    private String youtubeKey = IntercomConfig.getYoutubeKey();

    /**
     * Boxed Long, null when absent; unboxing it into a long without a check throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("orgCreatedDate")
    private Long orgCreatedDate;

    /**
     * This and the other -1 defaults below stay -1 when the key is omitted, so a missing key can
     * be told apart from an explicit 0.
     */
    @Expose
    @SerializedName("isWatermarkActive")
    private int isWatermarkActive = -1;

    @Expose
    @SerializedName("isVoiceNotes")
    private int isVoiceNotes = -1;

    @Expose
    @SerializedName("isWhatsAppEnabled")
    private int isWhatsAppEnabled;

    @Expose
    @SerializedName("isNotificationPanel")
    private int isNotificationPanel = -1;

    /**
     * Null when shareabilityData is absent, as there is no initializer.
     */
    @Expose
    @SerializedName("shareabilityData")
    private List<AppSharingData> appSharingDataList;

    @Expose
    @SerializedName("toShowCategorySelection")
    private int toShowCategorySelection = -1;

    @Expose
    @SerializedName("practiceTestTag")
    private int practiceTestTag = -1;

    @Expose
    @SerializedName("practiceTestTagMsg")
    private String practiceTestTagMsg;

    /**
     * JSON key is customTest; 0 when absent.
     */
    @Expose
    @SerializedName("customTest")
    private int isCustomTestFeature;

    @Expose
    @SerializedName("restrictScreenCast")
    private int restrictScreenCast = AppConstants.YesNoFlag.YES.getValue();

    @Expose
    @SerializedName("isInternational")
    private int isInternational = AppConstants.YesNoFlag.NO.getValue();

    /**
     * Final with no setter; its value is returned by both getIsGenericShare and getIsShareEnabled.
     */
    @Expose
    @SerializedName("isGenericShare")
    private final int isGenericShare = AppConstants.YesNoFlag.NO.getValue();

    @Expose
    @SerializedName("facebookAppId")
    private String facebookAppId;

    @Expose
    @SerializedName("facebookClientToken")
    private String facebookClientToken;

    @Expose
    @SerializedName("isStoreEnabled")
    private int isStoreEnabled;

    @Expose
    @SerializedName("isPaymentEnabled")
    private int isPaymentEnabled = AppConstants.YesNoFlag.YES.getValue();

    @Expose
    @SerializedName("isParentLoginAvailable")
    private int isParentLoginAvailable = AppConstants.YesNoFlag.YES.getValue();

    /**
     * Defaults to the MOBILE value of AppConstants.UserInfoType when the key is missing.
     */
    @Expose
    @SerializedName("saveUserInfoType")
    private int saveUserInfoType = AppConstants.UserInfoType.MOBILE.getValue();

    /**
     * The JSON key isNewCourseView feeds this field, so a search for the key name will not find
     * the getter name; defaults to YES.
     */
    @Expose
    @SerializedName("isNewCourseView")
    private int isWebStoreEnabled = AppConstants.YesNoFlag.YES.getValue();

    /**
     * Read from courseWebviewBaseUrl. The initial value is replaced by whatever the key carries,
     * including null.
     */
    @Expose
    @SerializedName("courseWebviewBaseUrl")
    private String webStoreUrl = "";

    @Expose
    @SerializedName("imgMarketing")
    private String imgMarketing = "";

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * holder of this object.
     */
    public List<AppSharingData> getAppSharingDataList() {
        return appSharingDataList;
    }

    public String getAppUsageStartDate() {
        return appUsageStartDate;
    }

    public CTAModel getHelpAndSupport() {
        return helpAndSupport;
    }

    public DeeplinkModel getContactUs() {
        return contactUs;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public int getTotalSignedUp() {
        return totalSignedUp;
    }

    public String getTotalStudents() {
        return totalStudents;
    }

    public int getTotalStudyMaterial() {
        return totalStudyMaterial;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getYoutubeHtml() {
        return youtubeHtml;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public int getIsResourcesFeature() {
        return isResourcesFeature;
    }

    public int getIsContentStoreFeature() {
        return isContentStoreFeature;
    }

    public int getIsNewStoreUI() {
        return isNewStoreUI;
    }

    public int getIsDiy() {
        return isDiy;
    }

    public int getIsAppLite() {
        return isAppLite;
    }

    public int getIsActiveSubscriber() {
        return isActiveSubscriber;
    }

    public int getNewLoader() {
        return newLoader;
    }

    public String getMobileRegex() {
        return mobileRegex;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgColor() {
        return orgColor;
    }

    public String getOrgAppColor() {
        return orgAppColor;
    }

    /**
     * Same live list as the field; adding to it alters this object's state.
     */
    public ArrayList<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    public int getIsGroupStudyEnabled() {
        return isGroupStudyEnabled;
    }

    public int getIsWatermarkActive() {
        return isWatermarkActive;
    }

    public int getIsVoiceNotes() {
        return isVoiceNotes;
    }

    public int getIsWhatsAppEnabled() {
        return isWhatsAppEnabled;
    }

    public String getPracticeTestTagMsg() {
        return practiceTestTagMsg;
    }

    public int getIsStoreEnabled() {
        return isStoreEnabled;
    }

    /**
     * Returns the field directly; empty by default, null only after an explicit JSON null or a
     * null passed to setToolbarItems.
     */
    public ArrayList<ToolbarItem> getToolbarItems() {
        return toolbarItems;
    }

    /**
     * May return null; see the field.
     */
    public Long getOrgCreatedDate() {
        return orgCreatedDate;
    }

    public int getIsNotificationPanel() {
        return isNotificationPanel;
    }

    public int getIsCustomTestFeature() {
        return isCustomTestFeature;
    }

    public int getRestrictScreenCast() {
        return restrictScreenCast;
    }

    public int getIsInternational() {
        return isInternational;
    }

    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        return drawerOptions;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookClientToken() {
        return facebookClientToken;
    }

    /**
     * Reads the same field as getIsShareEnabled.
     */
    public int getIsGenericShare() {
        return isGenericShare;
    }

    public int getSendSmsEnabled() {
        return sendSmsEnabled;
    }

    public int getIsPaymentEnabled() {
        return isPaymentEnabled;
    }

    public int getIsParentLoginAvailable() {
        return isParentLoginAvailable;
    }

    public int getSaveUserInfoType() {
        return saveUserInfoType;
    }

    /**
     * Declared among the getters but still a normal Gson-mapped field; 0 when absent.
     */
    @SerializedName("sendSmsEnabled")
    private int sendSmsEnabled;

    public int getIsWebStoreEnabled() {
        return isWebStoreEnabled;
    }

    public String getWebStoreUrl() {
        return webStoreUrl;
    }

    public String getImgMarketing() {
        return imgMarketing;
    }

    public int getIsPromotionalNotificationsOn() {
        return isPromotionalNotificationsOn;
    }

    /**
     * Returns the public holtine field, possibly null.
     */
    public HotlineModel getHoltine() {
        return holtine;
    }

    public String getWeCategory() {
        return weCategory;
    }

    public void setWeCategory(String weCategory) {
        this.weCategory = weCategory;
    }

    public String getWeCohort() {
        return weCohort;
    }

    public void setWeCohort(String weCohort) {
        this.weCohort = weCohort;
    }

    public int getWeIsSale() {
        return weIsSale;
    }

    public void setWeIsSale(int weIsSale) {
        this.weIsSale = weIsSale;
    }

    public int getWeIsBlacklisted() {
        return weIsBlacklisted;
    }

    public void setWeIsBlacklisted(int weIsBlacklisted) {
        this.weIsBlacklisted = weIsBlacklisted;
    }

    public int getWeIsStore() {
        return weIsStore;
    }

    public void setWeIsStore(int weIsStore) {
        this.weIsStore = weIsStore;
    }

    public int getUxCamEnabled() {
        return uxCamEnabled;
    }

    public int getIsWebSocketEnabled() {
        return isWebSocketEnabled;
    }

    public int getToShowCategorySelection() {
        return toShowCategorySelection;
    }

    /**
     * The setters below assign the argument as given, with no checks, so they can store null or
     * any int flag value.
     */
    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setAppUsageStartDate(String appUsageStartDate) {
        this.appUsageStartDate = appUsageStartDate;
    }

    public void setHelpAndSupport(CTAModel helpAndSupport) {
        this.helpAndSupport = helpAndSupport;
    }

    public void setContactUs(DeeplinkModel contactUs) {
        this.contactUs = contactUs;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public void setYoutubeHtml(String youtubeHtml) {
        this.youtubeHtml = youtubeHtml;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setIsResourcesFeature(int isResourcesFeature) {
        this.isResourcesFeature = isResourcesFeature;
    }

    public void setIsContentStoreFeature(int isContentStoreFeature) {
        this.isContentStoreFeature = isContentStoreFeature;
    }

    public void setIsNewStoreUI(int isNewStoreUI) {
        this.isNewStoreUI = isNewStoreUI;
    }

    public void setIsDiy(int isDiy) {
        this.isDiy = isDiy;
    }

    public void setIsAppLite(int isAppLite) {
        this.isAppLite = isAppLite;
    }

    public void setIsActiveSubscriber(int isActiveSubscriber) {
        this.isActiveSubscriber = isActiveSubscriber;
    }

    public void setNewLoader(int newLoader) {
        this.newLoader = newLoader;
    }

    public void setMobileRegex(String mobileRegex) {
        this.mobileRegex = mobileRegex;
    }

    public void setIsPromotionalNotificationsOn(int isPromotionalNotificationsOn) {
        this.isPromotionalNotificationsOn = isPromotionalNotificationsOn;
    }

    public void setAppSharingDataList(List<AppSharingData> appSharingDataList) {
        this.appSharingDataList = appSharingDataList;
    }
    /**
     * Stores the reference passed in, replacing the empty default; passing null makes
     * getHelpVideos return null.
     */
    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        this.helpVideos = helpVideos;
    }

    public void setDrawerOptions(ArrayList<DrawerOptionsModel> drawerOptions) {
        this.drawerOptions = drawerOptions;
    }

    public void setToolbarItems(ArrayList<ToolbarItem> toolbarItems) {
        this.toolbarItems = toolbarItems;
    }

    public void setIsGroupStudyEnabled(int isGroupStudyEnabled) {
        this.isGroupStudyEnabled = isGroupStudyEnabled;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public void setIsWatermarkActive(int isWatermarkActive) {
        this.isWatermarkActive = isWatermarkActive;
    }

    public void setIsVoiceNotes(int isVoiceNotes) {
        this.isVoiceNotes = isVoiceNotes;
    }

    public void setIsNotificationPanel(int isNotificationPanel) {
        this.isNotificationPanel = isNotificationPanel;
    }

    public void setToShowCategorySelection(int toShowCategorySelection) {
        this.toShowCategorySelection = toShowCategorySelection;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgColor(String orgColor) {
        this.orgColor = orgColor;
    }

    public void setOrgAppColor(String orgAppColor) {
        this.orgAppColor = orgAppColor;
    }

    /**
     * Accepts null, after which getOrgCreatedDate returns null.
     */
    public void setOrgCreatedDate(Long orgCreatedDate) {
        this.orgCreatedDate = orgCreatedDate;
    }

    public void setTotalSignedUp(int mTotalSignedUp) {
        this.totalSignedUp = mTotalSignedUp;
    }

    public void setTotalStudents(String mTotalStudents) {
        this.totalStudents = mTotalStudents;
    }

    public void setTotalStudyMaterial(int mTotalStudyMaterial) {
        this.totalStudyMaterial = mTotalStudyMaterial;
    }

    public void setPracticeTestTagMsg(String practiceTestTagMsg) {
        this.practiceTestTagMsg = practiceTestTagMsg;
    }

    public void setIsStoreEnabled(int isStoreEnabled) {
        this.isStoreEnabled = isStoreEnabled;
    }

    public void setIsCustomTestFeature(int isCustomTestFeature) {
        this.isCustomTestFeature = isCustomTestFeature;
    }

    public void setRestrictScreenCast(int restrictScreenCast) {
        this.restrictScreenCast = restrictScreenCast;
    }

    public void setIsInternational(int isInternational) {
        this.isInternational = isInternational;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void setFacebookClientToken(String facebookClientToken) {
        this.facebookClientToken = facebookClientToken;
    }

    public void setIsPaymentEnabled(int isPaymentEnabled) {
        this.isPaymentEnabled = isPaymentEnabled;
    }

    public void setIsParentLoginAvailable(int isParentLoginAvailable) {
        this.isParentLoginAvailable = isParentLoginAvailable;
    }

    public void setSaveUserInfoType(int saveUserInfoType) {
        this.saveUserInfoType = saveUserInfoType;
    }

    public void setIsWebStoreEnabled(int isWebStoreEnabled) {
        this.isWebStoreEnabled = isWebStoreEnabled;
    }

    public void setWebStoreUrl(String webStoreUrl) {
        this.webStoreUrl = webStoreUrl;
    }

    public void setImgMarketing(String imgMarketing) {
        this.imgMarketing = imgMarketing;
    }

    public void setSendSmsEnabled(int sendSmsEnabled) {
        this.sendSmsEnabled = sendSmsEnabled;
    }

    public void setUxCamEnabled(int uxCamEnabled) {
        this.uxCamEnabled = uxCamEnabled;
    }

    public void setIsWebSocketEnabled(int isWebSocketEnabled) {
        this.isWebSocketEnabled = isWebSocketEnabled;
    }

    /**
     * Non-static inner class for the clpHotline object; each of its fields takes the JSON key
     * named on it, and enabled reads 0 when omitted.
     */
    public class HotlineModel {

        @Expose
        @SerializedName("enabled")
        private int enabled;

        @Expose
        @SerializedName("phoneNo")
        private String phoneNo;

        @Expose
        @SerializedName("contactName")
        private String contactName;

        public int getEnabled() {
            return enabled;
        }

        /**
         * Null when phoneNo is absent from the JSON.
         */
        public String getPhoneNo() {
            return phoneNo;
        }

        public String getContactName() {
            return contactName;
        }
    }

    // Tests: the score card's share button follows the organisation's generic share setting

    public int getIsShareEnabled() {
        // Returns isGenericShare, the same value getIsGenericShare gives.
        return isGenericShare;
    }
}
