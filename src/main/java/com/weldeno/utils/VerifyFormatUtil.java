package com.weldeno.utils;

import android.util.Patterns;

public class VerifyFormatUtil {

    public static boolean verifyEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Length check only (5 to 20); callers check the characters themselves.
     */
    public static boolean verifyPassWord(String password) {
        return password != null && password.length() >= 5 && password.length() <= 20;
    }

    /**
     * An optional "+" followed by 8 to 15 digits.
     */
    public static boolean isPhoneNum(String text) {
        return text != null && text.matches("\\+?\\d{8,15}");
    }
}
