/*
 * Defines the biometric plugin's error conditions, each pairing a numeric code with a Spanish
 * description. The codes fall into groups: 301–306 for availability checks, 310–315 for opening
 * and closing the recognition modal, 320–322 for the Android database, and 391–396 for generic,
 * key, cipher and settings-redirect failures. toString turns any constant into a small JSON text
 * that can be passed on as an error payload.
 */
package com.cyroro.plugin.biometrics;

public enum ErrorCode {
    BIOMETRICS_LOWER_VERSION(301, "La versión del dispositivo es inferior a la versión que permite el reconocimiento biométrico."),
    BIOMETRICS_NO_HARDWARE_DETECTED(302, "El dispositivo no tiene el hardware necesario para el reconocimiento biométrico."),
    BIOMETRICS_NO_FINGERPRINT(303, "El usuario no tiene ninguna huella enrolada en el dispositivo."),
    BIOMETRICS_AVAILABILITY_EXCEPTION(304, "Ha habido un error en el proceso de comprobar la disponibilidad y pasa por el catch."),
    BIOMETRICS_NO_HARDWARE_UNAVAILABLE(305, "Ha habido un error en el proceso de comprobar la disponibilidad de la biometria."),
    BIOMETRICS_NO_FINGERPRINT_OR_CREDENTIALS(306, "El usuario no tiene ninguna biometria registrada en el dispositivo."),
    BIOMETRICS_OPENMODAL_CANT_OPEN(310, "No se ha podido usar el reconocimiento biométrico en este dispositivo."),
    BIOMETRICS_OPENMODAL_ERROR(311, "Ha habido un problema y no se puede continuar con el reconocimiento biométrico."),
    BIOMETRICS_OPENMODAL_HELP(312, "Ha habido un problema y se puede continuar con el reconocimiento biométrico."),
    BIOMETRICS_OPENMODAL_FAILED(313, "La huella no se ha reconocido en el dispositivo."),
    BIOMETRICS_OPENMODAL_CANCEL(314, "El usuario ha cancelado el reconocimiento biométrico."),
    BIOMETRICS_CLOSEMODAL_CANT_CLOSE(315, "Ha habido un problema al intentar cancelar la identificación biométrica."),
    BIOMETRICS_UPDATE_FLAG(320, "Ha habido un error al actualizar la BBDD de android."),
    BIOMETRICS_INSERT_FLAG(321, "Ha habido un error al hacer un insert en la BBDD de android."),
    BIOMETRICS_GET_FLAG(322, "Ha habido un error al obtener los datos de la BBDD de android."),
    BIOMETRICS_GENERIC_ERROR(391, "Ha habido un error durante el proceso."),
    BIOMETRICS_GENERIC_NO_FUNCTION(392, "La función a la que ha llamado no existe."),
    BIOMETRICS_GENERIC_CIPHER(393, "Ha habido un error al generar el cipher."),
    BIOMETRICS_GENERIC_GET_KEY(394, "Ha habido un error al obtener el key."),
    BIOMETRICS_GENERIC_CREATE_KEY(395, "Ha habido un error al generar el key."),
    BIOMETRICS_ERROR_REDIRECT(396, "Ha habido un error al intentar redireccionar a ajustes.");

    /**
     * Codes are unique across the constants but have gaps between groups, so none can be derived
     * from ordinal().
     */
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
        // Builds the JSON by hand and quotes the code as a string. For example,
        // BIOMETRICS_NO_FINGERPRINT gives {"code": "303", "description": "El usuario no tiene
        // ninguna huella enrolada en el dispositivo."}, so anything reading it gets the code as
        // text rather than a number.
        return "{" +
                    "\"code\": \"" + this.code + "\", " +
                    "\"description\": \"" + this.description + "\"" +
               "}";
    }
}
