/*
 * Lists the plugin's error codes, each pairing a number with a Spanish description, and toString
 * turns a constant into the JSON text that callers pass to sendPluginError. The numbers group by
 * feature through their tens digit. 20x covers vibration and device status, 21x clipboard and
 * sharing, and 22x the operating system. Keys use 23x, cipher and signing 24x, and the UUID 25x.
 * Downloads and permissions sit in 26x, device and app info in 27x, notch in 28x and generic
 * errors in 29x. Rooting and rejected permissions sit in the 400s.
 */
package com.cyroro.plugin.utils;

/**
 * Constants are referenced by name and serialized with toString; getCode and getDescription expose
 * the two parts separately.
 */
public enum ErrorCode {
    UTILS_NO_VIBRATION_HARDWARE(201, "El dispositivo no tiene el hardware para realizar la vibración."),
    UTILS_VIBRATION_EXCEPTION(202, "Pasa por el catch y salta la excepción al intentar hacer vibrar el dispositivo."),
    UTILS_ZENMODE_EXCEPTION(203, "Ha habido un error al comprobar si el dispositivo tiene estado NO MOLESTAR."),
    UTILS_LISTEN_NETWORK_EXCEPTION(204, "Ha habido un error al obtener el estado de la conexión del dispositivo."),
    UTILS_FOREGROUND_EXCEPTION(205, "Ha habido un error al obtener el estado del plano de la app."),
    UTILS_COPYCLIPBOARD_EXCEPTION(211, "Ha habido un error al copiar el texto en el portapapeles."),
    UTILS_SHARE_DATA_EXCEPTION(212, "Ha habido un error al compartir un texto a una app externa"),
    UTILS_OPERATIVE_SYSTEM_EXCEPTION(221, "Ha habido un error al obtener el Sistema Operativo."),
    UTILS_OPERATIVE_SYSTEM_VERSION_EXCEPTION(222, "Ha habido un error al obtener la version del Sistema Operativo."),
    UTILS_PAIR_GENERATOR_EXCEPTION(231, "Ha habido un error al generar el KeyPair."),
    UTILS_CIPHER_NO_PRIVATEKEY(241, "No se ha generado la clave privada para poder cifrar el texto."),
    UTILS_CIPHER_EXCEPTION(242, "Ha habido un error al cifrar el texto."),
    UTILS_SIGN_NO_PRIVATEKEY(243, "No se ha generado la clave privada para poder firmar el texto."),
    UTILS_SIGN_EXCEPTION(242, "Ha habido un error al firmar el texto."),
    UTILS_UUID_EXCEPTION(251, "Ha habido un error al obtener el UUID del dispositivo."),
    UTILS_DOWNLOAD_PDF(261, "Ha habido un error en la descarga del pdf."),
    UTILS_DOWNLOAD_PDF_NO_PERMISSION(262, "El usuario no ha aceptado los permisos."),
    UTILS_FINE_LOCATION_NO_PERMISSION(263, "El usuario no ha aceptado los permisos."),
    UTILS_DOWNLOAD_FILE(264, "Ocurrió un error en la descarga del archivo."),
    UTILS_DOWNLOAD_FILE_NO_PERMISSION(265, "El usuario no ha aceptado los permisos."),
    UTILS_DOWNLOAD_FILE_NO_APP_FOUND(266, "No se encuentra una aplicación que pueda abrir el fichero descargado"),
    UTILS_DOWNLOAD_FILE_CREATE(267, "Ocurrió un error durante la creación del archivo."),
    UTILS_DOWNLOAD_FILE_EMPTY(268, "Se descargó un fichero vacío u ocurrió un error en la creación."),
    UTILS_DOWNLOAD_BLOB_DECODE(269, "Ocurrió un error durante la decodificación del código en Base64"),
    UTILS_DEVICE_MODEL_EXCEPTION( 271, "Ha habido un error al obtener el modelo del dispositivo" ),
    UTILS_APP_VERSION(272, "Ha habido un error al obtener la versión de la app"),
    UTILS_IS_DARK_MODE(273, "Ha habido un error al comprobar si el dispositivo tiene modo oscuro"),
    UTILS_NOTCH_EXCEPTION(281, "Ha habido un error al comprobar si el dispositivo tiene notch"),
    UTILS_GENERIC_ERROR(291, "Ha habido un error durante el proceso."),
    UTILS_GENERIC_NO_FUNCTION(292, "La función a la que ha llamado no existe."),
    UTILS_GENERIC_IS_ROOTED(491, "Ha habido un error al intentar comprobar si está rooteado el dispositivo."),
    UTILS_GENERIC_NO_PERMISSIONS(492, "El usuario ha rechazado los permisos");
    /** Description of the error code */
    private final String description;

    /** Enumeration error code */
    private final int code;

    /**
     * Constructor.
     */
    private ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Get the description of the error code.
     * @return The description of the error code.
     */
    public String getDescription(){ return this.description; }

    /**
     * Get the code of the error.
     * @return The code of the error.
     */
    public int getCode(){ return this.code; }

    @Override
    public String toString() {
        // Produces text such as {"code": "265", "description": "El usuario no ha aceptado los
        // permisos."}, with the number written as a quoted string; descriptions are inserted
        // without escaping, so they must contain no double quotes or backslashes to keep the
        // output valid JSON.
        return "{\"code\": \"" + this.code + "\", \"description\": \"" + this.description + "\"}";
    }
}
