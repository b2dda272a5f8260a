package co.valmera.app.utils;

import javax.inject.Inject;

import kotlin.Pair;

/**
 * Reads a phone contact's number as a mobile of the organisation's country.
 */
public class ContactsHelper {

    @Inject
    public ContactsHelper() {
    }

    /**
     * Whether number is a mobile of the country whose calling code is countryISO (countryCode is
     * its letter code), and if so the mobile with the code in front (e.g. "+91 98123-45678", "098123 45678" and "9812345678" all give
     * 919812345678 for 91). A national number has 10 digits.
     */
    public Pair<Boolean, String> validateMobile(String number, String countryCode, String countryISO) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        String code = countryISO == null ? "" : countryISO.replaceAll("[^0-9]", "");
        String national;
        if (digits.length() == 10) {
            national = digits;
        } else if (digits.length() == 11 && digits.startsWith("0")) {
            national = digits.substring(1);
        } else if (!code.isEmpty() && digits.length() == code.length() + 10 && digits.startsWith(code)) {
            national = digits.substring(code.length());
        } else {
            return new Pair<>(false, number);
        }
        return new Pair<>(true, code + national);
    }
}
