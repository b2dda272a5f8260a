package co.valmera.app.data.network.config;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.prefs.PreferenceHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The backend's addresses. They come from the system property "valmera.baseUrl" (its default is
 * this machine), read on each call, so a run can point the app at its own server.
 */
public final class AppUrls {
    public static final String BASE_URL_PROPERTY = "valmera.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private AppUrls() {
    }

    private static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getApiBaseUrl() {
        return baseUrl() + "api/";
    }

    public static String getChatBaseUrl() {
        return baseUrl() + "chat/";
    }

    public static String getGraphQlBaseUrl() {
        return baseUrl() + "graphql/";
    }

    public static String getMultimediaBaseUrl() {
        return baseUrl() + "multimedia/";
    }

    /**
     * This build's organisation, as the stored organisation details name it.
     */
    public static final AppUrls Instance = new AppUrls();

    public String getOrgCode() {
        String json = new PreferenceHelper(ValmeraApplication.appContext).getOrganizationDetailsJson();
        JsonObject details = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        return details != null && details.has("code") ? details.get("code").getAsString() : "";
    }
}
