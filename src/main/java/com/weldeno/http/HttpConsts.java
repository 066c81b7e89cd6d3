package com.weldeno.http;

public class HttpConsts {
    /** Status the server answers when the token is stale. */
    public static final int TOKEN_INVALID = 4001;

    public static boolean isTokenInvalid(int code, String msg) {
        return code == TOKEN_INVALID;
    }

    /** Base of the account server, with a trailing slash. */
    public static String getPassportUrl() {
        return System.getProperty("sdk.passport.url", "https://account.sdk.example/");
    }

    /** Base of the billing server, with a trailing slash. */
    public static String getPayUrl() {
        return System.getProperty("sdk.pay.url", "https://billing.sdk.example/");
    }
}
