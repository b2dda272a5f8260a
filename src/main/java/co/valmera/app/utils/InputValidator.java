package co.valmera.app.utils;

import android.util.Patterns;

import kotlin.text.Regex;

/**
 * Checks what a user typed for a mobile number or an email address.
 */
public final class InputValidator {

    private InputValidator() {
    }

    /**
     * A mobile matches the organisation's pattern when it has one, else it is 10 digits.
     */
    public static boolean isValidMobile(String mobile, Regex pattern) {
        return mobile != null && (pattern != null ? pattern.matches(mobile) : mobile.matches("\\d{10}"));
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
