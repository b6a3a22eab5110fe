/*
 * Error codes of the push plug-in, each with its Spanish message. toString turns a constant into
 * the JSON text that a failed call answers with.
 */
package com.cyroro.plugin.push;

/**
 * Codes 70x: token and flag storage; 79x generic failures.
 */
public enum ErrorCode {
    PUSH_GET_TOKEN_ID_ERROR(701, "Ha habido un error al obtener el token de las notificaciones."),
    PUSH_GENERATE_INSTANCE_ID_ERROR(702, "Ya hay un token guardado, no se genera uno nuevo."),
    PUSH_UPDATE_FLAG_ERROR(703, "Ha habido un error al actualizar el flag de las notificaciones."),
    PUSH_GET_FLAG_ERROR(704, "Ha habido un error al obtener el flag de las notificaciones."),
    /**
     * 791 sits in the 79x generic range, apart from the 70x codes of specific steps.
     */
    PUSH_GENERIC_ERROR(791, "Ha habido un error durante el proceso.");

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
        // The code is written as a quoted string, so 791 becomes "code": "791".
        return "{" +
                    "\"code\": \"" + this.code + "\", " +
                    "\"description\": \"" + this.description + "\"" +
               "}";
    }
}
