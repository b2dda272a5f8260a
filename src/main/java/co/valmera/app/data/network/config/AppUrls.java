package co.valmera.app.data.network.config;

import co.valmera.app.ValmeraApplication;

/**
 * The backend's addresses. They come from the system property "valmera.baseUrl" (its default is
 * this machine), read on each call, so a run can point the app at its own server.
 */
public final class AppUrls {
    public static final String BASE_URL_PROPERTY = "valmera.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    /** The chat's live connection, beside the backend: "valmera.socketUrl", this machine by default. */
    public static final String SOCKET_URL_PROPERTY = "valmera.socketUrl";
    private static final String DEFAULT_SOCKET_URL = "ws://localhost:8081/";
    /**
     * The organisation this build is made for, and the key its app is known by on the backend.
     */
    private static final String ORG_ID = "1";
    private static final String ORG_CODE = "valmera";
    private static final String APP_KEY = "valmera-app";

    public static final AppUrls Instance = new AppUrls();
    public static final AppUrls instance = Instance;
    public static final String orgCode = ORG_CODE;
    public static final String orgId = ORG_ID;

    private AppUrls() {
    }

    public String getOrgCode() {
        return ORG_CODE;
    }

    public String getOrgId() {
        return ORG_ID;
    }

    /**
     * This build's own application id: the package the app runs under.
     */
    public String appPackage() {
        return ValmeraApplication.appContext.getPackageName();
    }

    public String appId() {
        return ORG_ID;
    }

    public String appKey() {
        return APP_KEY;
    }

    /**
     * The backend this run talks to.
     */
    public static String current() {
        return baseUrl();
    }

    public static String getSurveyEndpoint() {
        return baseUrl() + "survey/";
    }

    private static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl();
    }

    /**
     * Whether a page is on the backend's own host: a link from outside opens no other page in the
     * app's web views.
     */
    public static boolean isOwnPage(String url) {
        String host = android.net.Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(android.net.Uri.parse(baseUrl()).getHost());
    }

    public static String getApiBaseUrl() {
        return baseUrl() + "api/";
    }

    public static String getChatBaseUrl() {
        return baseUrl() + "chat/";
    }

    public static String getSocketUrl() {
        return System.getProperty(SOCKET_URL_PROPERTY, DEFAULT_SOCKET_URL);
    }

    public static String getGraphQlBaseUrl() {
        return baseUrl() + "graphql/";
    }

    public static String getMultimediaBaseUrl() {
        return baseUrl() + "multimedia/";
    }

}
