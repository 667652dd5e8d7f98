package com.soltatix.soltatix.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    /**
     * True for a non-empty string that is a whole email address, such as "ann@example.com".
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
