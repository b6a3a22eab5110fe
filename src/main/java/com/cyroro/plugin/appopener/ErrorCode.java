/*
 * Error codes with Spanish messages for the plug-in that opens, checks and deep-links other apps.
 * Each constant's toString renders it as a small JSON object, and that text is exactly what the
 * tests expect as the failed call's answer.
 */
package com.cyroro.plugin.appopener;

/**
 * Codes 50x: opening, checking and deep-linking other apps; 59x generic failures.
 */
public enum ErrorCode {
    APPOPENER_OPEN_LAUNCHINTENT_NULL(501, "La app no está instalada o no se puede abrir."),
    APPOPENER_OPEN_EXCEPTION(502, "Ha habido un error al intentar abrir la app."),
    APPOPENER_CHECK_APP_NOT_INSTALLED(503, "La app no está instalada en el dispositivo."),
    APPOPENER_OPENMARKET_ERROR(504, "Ha habido un error al intentar abrir el market."),
    APPOPENER_OPEN_PROFILE_EXCEPTION(505, "Ha habido un error al intentar abrir el perfil en la app."),
    APPOPENER_GENERIC_NO_FUNCTION(592, "La función a la que ha llamado no existe.");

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
        // The code is quoted, so 501 gives {"code": "501", "description": "..."}. Changing this
        // format changes every error text that callers and tests compare against.
        return "{" +
                    "\"code\": \"" + this.code + "\", " +
                    "\"description\": \"" + this.description + "\"" +
               "}";
    }
}
