// Stand-in for com.duapps.ad.AdError: holds only the members this project calls.
package com.duapps.ad;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError IMPRESSION_LIMIT_ERROR = new AdError(1003, "Impression Limit");
    public static final AdError SERVER_ERROR = new AdError(2000, "Server Error");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal Error");
    public static final AdError TIME_OUT_ERROR = new AdError(3000, "Time Out");
    public static final AdError NO_CHANNEL_ERROR = new AdError(3002, "No Channel");
    public static final AdError NO_USER_CONSENT_ERROR = new AdError(4000, "No User Consent");
    public static final AdError UNKNOW_ERROR = new AdError(-1, "Unknown Error");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message != null ? message : "";
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
