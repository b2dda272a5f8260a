package co.valmera.app.data.model.student;

import com.google.gson.annotations.SerializedName;

/**
 * Where an opened test is taken: a ProProfs page, a CMS page, or natively (isNative YES) with its
 * session's CMS access token.
 */
public class TestLinkModel {
    @SerializedName("testLink")
    private TestLink testLink;

    public TestLink getTestLink() {
        return testLink;
    }

    public static class TestLink {
        @SerializedName("onlineTestType")
        private int onlineTestType;
        @SerializedName("url")
        private String url;
        @SerializedName("isNative")
        private Integer isNative;
        @SerializedName("testId")
        private int testId;
        @SerializedName("cmsAccessToken")
        private String cmsAccessToken;

        public int getOnlineTestType() {
            return onlineTestType;
        }

        public String getUrl() {
            return url;
        }

        public Integer getIsNative() {
            return isNative;
        }

        public int getTestId() {
            return testId;
        }

        public String getCmsAccessToken() {
            return cmsAccessToken;
        }
    }
}
