/*
 * Defines the fixed set of numbered errors the plugin reports to the JavaScript side, each pairing
 * an integer code with a Spanish description. The groups cover biometric checks and prompts
 * (301–315), the stored flag (320–322), general failures (391–395), key-pair generation (231) and
 * signing (242–243). toString renders a constant as a small JSON object, and the plugin sends that
 * text as the error payload.
 */
package com.cyroro.plugin.sca;

public enum ErrorCode
{
	//Huella
	SCA_LOWER_VERSION(301,"La versión del dispositivo es inferior a la versión que permite el reconocimiento biométrico."),
	SCA_NO_HARDWARE_DETECTED(302, "El dispositivo no tiene el hardware necesario para el reconocimiento biométrico."),
	SCA_NO_FINGERPRINT(303, "El usuario no tiene ninguna huella enrolada en el dispositivo."),
	SCA_AVAILABILITY_EXCEPTION(304, "Ha habido un error en el proceso de comprobar la disponibilidad y pasa por el catch."),
	SCA_NO_HARDWARE_UNAVAILABLE(305, "Ha habido un error en el proceso de comprobar la disponibilidad de la biometria."),
	SCA_NO_FINGERPRINT_OR_CREDENTIALS(306, "El usuario no tiene ninguna biometria registrada en el dispositivo."),
	SCA_OPENMODAL_CANT_OPEN(310, "No se ha podido usar el reconocimiento biométrico en este dispositivo."),
	SCA_OPENMODAL_ERROR(311, "Ha habido un problema y no se puede continuar con el reconocimiento biométrico."),
	SCA_OPENMODAL_HELP(312, "Ha habido un problema y se puede continuar con el reconocimiento biométrico."),
	SCA_OPENMODAL_FAILED(313, "La huella no se ha reconocido en el dispositivo."),
	SCA_OPENMODAL_CANCEL(314, "El usuario ha cancelado el reconocimiento biométrico."),
	SCA_CLOSEMODAL_CANT_CLOSE(315, "Ha habido un problema al intentar cancelar la identificación biométrica."),

	//Flag
	SCA_UPDATE_FLAG(320, "Ha habido un error al actualizar la BBDD de android."),
	SCA_INSERT_FLAG(321, "Ha habido un error al hacer un insert en la BBDD de android."),
	SCA_GET_FLAG(322, "Ha habido un error al obtener los datos de la BBDD de android."),

	//Varios
	SCA_GENERIC_ERROR(391, "Ha habido un error durante el proceso."),
	SCA_GENERIC_NO_FUNCTION(392, "La función a la que ha llamado no existe."),
	SCA_GENERIC_CIPHER(393, "Ha habido un error al generar el cipher."),
	SCA_GENERIC_GET_KEY(394, "Ha habido un error al obtener el key."),
	SCA_GENERIC_CREATE_KEY(395, "Ha habido un error al generar el key."),

	//KeyPair
	SCA_PAIR_GENERATOR_EXCEPTION(231, "Ha habido un error al generar el KeyPair."),

	//Sign
	SCA_SIGN_NO_PRIVATEKEY(243, "No se ha generado la clave privada para poder firmar el texto."),
	SCA_SIGN_EXCEPTION(242, "Ha habido un error al firmar el texto.")
	;

	public String getDescription() {
		return this.description;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * Codes are unique across the constants but neither contiguous nor in declaration order (243
	 * is declared before 242), so ordinal() does not correspond to them.
	 */
	private final int code;
	private final String description;

	ErrorCode(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	public String toString()
	{
		// The code is wrapped in quotes, so SCA_GENERIC_NO_FUNCTION renders as {"code": "392",
		// "description": "..."}, with the code as a JSON string. The description is inserted
		// as-is, so descriptions must stay free of double quotes and backslashes for the result to
		// parse as JSON.
		return "{\"code\": \""+this.code+"\", \"description\": \""+this.description+"\"}";
	}
}
