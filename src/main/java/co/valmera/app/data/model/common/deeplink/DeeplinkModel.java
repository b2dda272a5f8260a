package co.valmera.app.data.model.common.deeplink;

/**
 * Where a link inside the app leads.
 */
public class DeeplinkModel {

    private String screen;
    private String paramOne;
    private String paramTwo;

    public String getScreen() {
        return screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }
}
