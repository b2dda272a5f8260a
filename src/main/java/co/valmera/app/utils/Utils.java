package co.valmera.app.utils;

import android.content.Context;

import co.valmera.app.data.DataManager;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.signups.CountryResponseModel;

/**
 * Mobile numbers as the server keeps them: the country's calling code, then the number.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The stored country's calling code, or "" when none is stored.
     */
    public static String getCountryCode(Context context) {
        DataManager dataManager = ((ValmeraApplication) context.getApplicationContext()).getApplicationComponent().getDataManager();
        CountryResponseModel country = dataManager.getCountryResponse();
        return country == null || country.getData() == null ? "" : country.getData().getCountryISO().replace("+", "");
    }

    /**
     * A national number with the calling code in front; a number that has it already stays.
     */
    public static String formatNumber(String mobile, String countryCode) {
        String digits = mobile.replaceAll("[^0-9]", "");
        return digits.startsWith(countryCode) && digits.length() > 10 ? digits : countryCode + digits;
    }
}
