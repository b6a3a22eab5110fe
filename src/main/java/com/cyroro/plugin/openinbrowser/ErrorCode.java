/*
 * The one error code of the OpenInBrowser plug-in. toString renders it as JSON with the code
 * quoted, e.g. {"code": "692", ...}, which is the text an unknown action answers with.
 */
package com.cyroro.plugin.openinbrowser;

/**
 * Codes 69x: generic failures of the browser and WebView windows.
 */
public enum ErrorCode {
    OPENINBROWSER_GENERIC_NO_FUNCTION(692, "La función a la que ha llamado no existe.");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() { return code; }

    @Override
    public String toString() {
        return "{" +
                    "\"code\": \"" + this.code + "\", " +
                    "\"description\": \"" + this.description + "\"" +
               "}";
    }
}
