// Stand-in for com.appnext.core.AppnextError: holds only the members this project calls.
package com.appnext.core;

public class AppnextError {
    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage != null ? errorMessage : "";
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
