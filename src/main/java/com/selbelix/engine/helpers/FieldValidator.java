/*
 * Validates an email, a required field or a phone number. Each check returns whether the input is
 * valid. When given an error holder, it stores a localized message from the app's string
 * resources. validateRequired writes to the holder without a null check, so it needs a non-null
 * holder. validateEmail needs a non-null email for the matcher.
 */
package com.selbelix.engine.helpers;

import com.selbelix.engine.general.AppDelegate;
import com.wix.touch.standalone.app.R;

public class FieldValidator {

    public static boolean isValidEmail(String email) {
        return validateEmail(email, null);
    }

    public static boolean validateEmail(String email, ValueHolder<String> error) {
        boolean valid = android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!valid && error != null) {
            error.value = AppDelegate.getInstance().getString(R.string.email_not_valid);
        }

        return valid;
    }

    public static boolean validateRequired(String name, String value, ValueHolder<String> error) {
        if (UrlUtils.isEmpty(value)) {
            error.value = AppDelegate.getInstance().getString(R.string.field_is_required, name);
            return false;
        }

        return true;
    }

    private static boolean isValidPhone(String phone) {
        // Allows an optional leading + and 5 to 25 digits, each optionally followed by a single
        // hyphen. "123-45" passes, but "12--345" and any spaces or parentheses fail.
        return java.util.regex.Pattern.matches("\\+?([0-9]\\-?){5,25}", phone);
    }

    public static boolean validatePhone(String phone, ValueHolder<String> error) {
        boolean valid = isValidPhone(phone);
        if (!valid && error != null) {
            error.value = AppDelegate.getInstance().getString(R.string.phone_number_not_valid);
        }

        return valid;
    }
}
