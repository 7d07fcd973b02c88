package jp.lorvavo.arouse.resta.android.util;

import android.net.Uri;
import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;

/**
 * String helpers used across the app. android.text.TextUtils cannot be extended (its constructor
 * is private), so each helper is declared here.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe content equality: two nulls are equal.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.toString().contentEquals(b);
    }

    /**
     * Same as android.text.TextUtils.split: "" gives an empty array, trailing empty strings stay.
     */
    public static String[] split(String text, String expression) {
        if (text.length() == 0) return new String[0];
        return text.split(expression, -1);
    }

    public static boolean isValidMailAddress(String mailAddress) {
        return !isEmpty(mailAddress) && Patterns.EMAIL_ADDRESS.matcher(mailAddress).matches();
    }

    /**
     * Half-width letters and digits only; the callers check the length.
     */
    public static boolean isValidPassword(String password) {
        return !isEmpty(password) && password.matches("^[A-Za-z0-9]+$");
    }

    /**
     * The decoded query parameters of a URL, or null when it has none.
     */
    public static Map<String, String> queryParams(String url) {
        if (isEmpty(url)) return null;
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || isEmpty(uri.getQuery())) return null;
        HashMap<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) params.put(key, uri.getQueryParameter(key));
        return params;
    }

    /**
     * A code the scanner sends on: a URL whose query names the "type" of what it gives.
     */
    public static boolean isValidQRCode(String code) {
        Map<String, String> params = queryParams(code);
        return params != null && !isEmpty(Uri.parse(code).getScheme()) && !isEmpty(params.get("type"));
    }
}
