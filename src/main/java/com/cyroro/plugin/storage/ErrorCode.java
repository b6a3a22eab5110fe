/*
 * Lists numbered storage error codes, each with a Spanish description, and renders them as a small
 * JSON-shaped string. The numbers are grouped by kind of data: 101–114 for users, 131–144 for
 * messages, 151–160 for extra data and 999 for anything else, with gaps between groups. The user
 * and message insert and update groups and the extra-data insert group each hold four values in
 * the same pattern: catch, duplicated or error, exception and generic error. Nothing in
 * DataBaseManager refers to these values; its methods report results as int or Boolean values.
 */
package com.cyroro.plugin.storage;

public enum ErrorCode {

    /* PROCESO INSERCION USUARIO */
    STORAGE_INSERT_USER_CATCH(101, "Ha habido un error al intentar insertar un usuario, pasa por el catch en el insertNewUser."),
    STORAGE_INSERT_USER_DUPLICATED(102, "Ha habido un error al intentar insertar un usuario, el usuario ya ha sido añadido anteriormente."),
    STORAGE_INSERT_USER_EXCEPTION(103, "Ha habido un error al intentar insertar un usuario, ha pasado por el catch."),
    STORAGE_INSERT_USER_GENERIC_ERROR(104, "Ha habido un error al intentar insertar un usuario, el estado del insert no es el esperado."),

    /* PROCESO ACTUALIZACION USUARIO */
    STORAGE_UPDATE_USER_CATCH(105, "Ha habido un error al intentar modificar un usuario, pasa por el catch en el updateUserData."),
    STORAGE_UPDATE_USER_ERROR(106, "Ha habido un error al intentar modificar un usuario, es posible que ese usuario no exista."),
    STORAGE_UPDATE_USER_EXCEPTION(107, "Ha habido un error al intentar modificar un usuario, ha pasado por el catch."),
    STORAGE_UPDATE_USER_GENERIC_ERROR(108, "Ha habido un error al intentar modificar un usuario, el estado del update no es el esperado."),

    /* PROCESO RECUPERACION USUARIO/S */
    STORAGE_GET_USER_ERROR(109, "Ha habido un error al intentar obtener un usuario."),
    STORAGE_GET_ALL_USER_ERROR(110, "Ha habido un error al intentar obtener el listado de usuarios."),

    /* PROCESO BORRADO USUARIO */
    STORAGE_DELETE_USER_ERROR(111, "Ha habido un error al intentar eliminar el usuario dado."),
    STORAGE_DELETE_USER_GENERIC_ERROR(112, "Ha habido un error al intentar eliminar el usuario dado."),
    STORAGE_DELETE_ALL_USERS_ERROR(113, "Ha habido un error al intentar eliminar todos los usuarios."),
    STORAGE_DELETE_ALL_USERS_GENERIC_ERROR(114, "Ha habido un error al intentar eliminar el usuario dado."),

    /* PROCESO INSERCION MENSAJE */
    STORAGE_INSERT_MESSAGE_CATCH(131, "Ha habido un error al intentar insertar un mensaje, pasa por el catch en el insertNewMessage."),
    STORAGE_INSERT_MESSAGE_DUPLICATED(132, "Ha habido un error al intentar insertar un mensaje, el mensaje ya ha sido añadido anteriormente."),
    STORAGE_INSERT_MESSAGE_EXCEPTION(133, "Ha habido un error al intentar insertar un mensaje, ha pasado por el catch."),
    STORAGE_INSERT_MESSAGE_GENERIC_ERROR(134, "Ha habido un error al intentar insertar un mensaje, el estado del insert no es el esperado."),

    /* PROCESO ACTUALIZACION MENSAJE */
    STORAGE_UPDATE_MESSAGE_CATCH(135, "Ha habido un error al intentar modificar un mensaje, pasa por el catch en el updateMessageData."),
    STORAGE_UPDATE_MESSAGE_ERROR(136, "Ha habido un error al intentar modificar un mensaje, no se ha podido modificar el mensaje."),
    STORAGE_UPDATE_MESSAGE_EXCEPTION(137, "Ha habido un error al intentar modificar un mensaje, ha pasado por el catch."),
    STORAGE_UPDATE_MESSAGE_GENERIC_ERROR(138, "Ha habido un error al intentar modificar un mensaje, el estado del update no es el esperado."),

    /* PROCESO RECUPERACION MENSAJE/S */
    STORAGE_GET_MESSAGE_ERROR(139, "Ha habido un error al intentar obtener un mensaje."),
    STORAGE_GET_ALL_MESSAGES_ERROR(140, "Ha habido un error al intentar obtener el listado de mensaje."),

    /* PROCESO BORRADO MENSAJE */
    STORAGE_DELETE_MESSAGE_ERROR(141, "Ha habido un error al intentar eliminar el mensaje dado."),
    STORAGE_DELETE_MESSAGE_GENERIC_ERROR(142, "Ha habido un error al intentar eliminar el mensaje dado."),
    STORAGE_DELETE_ALL_MESSAGES_ERROR(143, "Ha habido un error al intentar eliminar todos los mensajes."),
    STORAGE_DELETE_ALL_MESSAGES_GENERIC_ERROR(144, "Ha habido un error al intentar eliminar el mensaje dado."),

    /* PROCESO INSERCION DATO EXTRA */
    STORAGE_INSERT_EXTRA_DATA_CATCH(151, "Ha habido un error al intentar insertar un mensaje, pasa por el catch en el insertNewMessage."),
    STORAGE_INSERT_EXTRA_DATA_DUPLICATED(152, "Ha habido un error al intentar insertar un mensaje, el mensaje ya ha sido añadido anteriormente."),
    STORAGE_INSERT_EXTRA_DATA_EXCEPTION(153, "Ha habido un error al intentar insertar un mensaje, ha pasado por el catch."),
    STORAGE_INSERT_EXTRA_DATA_GENERIC_ERROR(154, "Ha habido un error al intentar insertar un mensaje, el estado del insert no es el esperado."),

    /* PROCESO ACTUALIZACION DATO EXTRA */
    STORAGE_UPDATE_EXTRA_DATA_ERROR(155, "Ha habido un error al intentar modificar un mensaje, no se ha podido modificar el mensaje."),

    /* PROCESO RECUPERACION DATOS EXTRA */
    STORAGE_GET_EXTRA_DATA_ERROR(156, "Ha habido un error al intentar obtener un clave-valor."),

    /* PROCESO BORRADO DATOS EXTRA */
    STORAGE_DELETE_EXTRA_DATA_ERROR(157, "Ha habido un error al intentar eliminar el clave-valor dado."),
    STORAGE_DELETE_EXTRA_DATA_GENERIC_ERROR(158, "Ha habido un error al intentar eliminar el clave-valor dado."),
    STORAGE_DELETE_ALL_EXTRA_DATA_ERROR(159, "Ha habido un error al intentar eliminar todos los clave-valor."),
    STORAGE_DELETE_ALL_EXTRA_DATA_GENERIC_ERROR(160, "Ha habido un error al intentar eliminar todos los clave-valor."),

    /* CUALQUIER OTRO ERROR */
    STORAGE_GENERIC_ERROR(999, "Ha habido un error durante el proceso.");

    /* Código de error */
    private final int code;

    /* Descripción del error */
    private final String description;

    /**
     * Stores the code and text as given. Nothing here checks that codes are unique, so uniqueness
     * rests on the literals above, which are all distinct.
     */
    private ErrorCode(int code, String s) {
        this.code = code;
        this.description = s;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Builds a JSON-shaped object with the code quoted as a string. For example,
        // STORAGE_GET_USER_ERROR gives {"code": "109", "description": "Ha habido un error al
        // intentar obtener un usuario."}. The description is inserted without escaping; the listed
        // descriptions contain no double quotes or backslashes, so the output parses as JSON.
        return "{\"code\": \"" + this.code + "\", \"description\": \""
                + this.description + "\"}";
    }

}
