/*
 * Holds one user record, filled from a JSON object text or from thirteen explicit values, and
 * written back as JSON text by toString. The JSON constructor reads every key except
 * fechaRegistro. It turns missing or null keys into empty strings or 0, or 1 for pedirHuella, and
 * maps the two flag fields onto 0 or 1. toString uses the same key names that the constructor
 * reads, pads entidad to four digits and quotes every value as a string.
 */
package com.cyroro.plugin.storage;

import android.util.Log;

import org.json.JSONObject;

public class User {

	private String usuario;
	private String dni;
	private int entidad;
	private String lang;
	private int defaultUser;
	private String campoCifrado;
	private String campoPersona;
	private int pedirHuella;
	private String tokenHuella;
	private String estadoPush;
	private String scaID;
	private String nombrePropio;
	private String fechaRegistro;

	/**
	 * Leaves every string null and every number 0.
	 */
	public User() {

	}

	/**
	 * Values of any JSON type are read through toString, and entidad must be integer text; for
	 * example, "0012" gives 12. Any failure, such as bad JSON or a non-numeric entidad, is logged
	 * and swallowed. Because fields are assigned only at the end, the user then keeps its Java
	 * defaults: null strings and 0 numbers.
	 */
	public User(String jsonUser) {
		String defaultUserStr, pedirHuellaStr;
		String usuario;
		String dni;
		int entidad;
		String nombrePropio;
		String lang;
		int defaultUser;
		String campoCifrado;
		String campoPersona;
		int pedirHuella;
		String tokenHuella;
		String estadoPush;
		String scaID;

		try {
			JSONObject objeto = new JSONObject(jsonUser);

			usuario = objeto.isNull("usuario") ? "" : objeto.get("usuario").toString();

			dni = objeto.isNull("dni") ? "" : objeto.get("dni").toString();

			entidad = objeto.isNull("entidad") ? 0 : Integer.parseInt(objeto.get("entidad").toString());

			lang = objeto.isNull("lang") ? "" : objeto.get("lang").toString();

			// Accepts "true", "0" or "1"; anything else counts as 0
			defaultUserStr = objeto.isNull("defaultUser") ? "0" : objeto.get("defaultUser").toString();
			// For example, true or "1" gives 1, while false gives 0 because its text is "false"
			// and matches neither branch; a missing key becomes "0" and so 0.
			defaultUser = (defaultUserStr.equals("true")) ? 1
					: (defaultUserStr.equals("0") || defaultUserStr.equals("1")) ? Integer.parseInt(defaultUserStr) : 0;

			campoCifrado = objeto.isNull("campoCifrado") ? "" : objeto.get("campoCifrado").toString();

			campoPersona = objeto.isNull("campoPersona") ? "" : objeto.get("campoPersona").toString();

			// A missing pedirHuella defaults to "1", unlike defaultUser, and then goes through the
			// same mapping: true or absent gives 1, while false or "yes" gives 0.
			pedirHuellaStr = objeto.isNull("pedirHuella") ? "1" : objeto.get("pedirHuella").toString();
			pedirHuella = (pedirHuellaStr.equals("true")) ? 1
					: (pedirHuellaStr.equals("0") || pedirHuellaStr.equals("1")) ? Integer.parseInt(pedirHuellaStr) : 0;

			tokenHuella = objeto.isNull("tokenHuella") ? "" : objeto.get("tokenHuella").toString();

			estadoPush = objeto.isNull("estadoPush") ? "" : objeto.get("estadoPush").toString();

			scaID = objeto.isNull("scaID") ? "" : objeto.get("scaID").toString();
			
			// Read with getString, unlike the other keys, which are read through get and toString.
			nombrePropio = objeto.isNull("nombrePropio") ? "" : objeto.getString("nombrePropio");

			this.usuario = usuario;
			this.dni = dni;
			this.entidad = entidad;
			this.lang = lang;
			this.defaultUser = defaultUser;
			this.campoCifrado = campoCifrado;
			this.campoPersona = campoPersona;
			this.pedirHuella = pedirHuella;
			this.tokenHuella = tokenHuella;
			this.estadoPush = estadoPush;
			this.scaID = scaID;
			this.nombrePropio = nombrePropio;

		} catch (Exception ex) {
			Log.d("Parra","En el catch de User string: "+ex);
		}
	}

	/**
	 * Stores the values as given, with no padding or flag mapping. This is the only constructor
	 * that sets fechaRegistro.
	 */
	public User(String usuario, String dni, int entidad, String nombrePropio, String lang, int defaultUser,
			String campoCifrado, String campoPersona, int pedirHuella, String tokenHuella, String estadoPush,
			String scaID, String fechaRegistro) {

		this.usuario = usuario;
		this.dni = dni;
		this.entidad = entidad;
		this.lang = lang;
		this.defaultUser = defaultUser;
		this.campoCifrado = campoCifrado;
		this.campoPersona = campoPersona;
		this.pedirHuella = pedirHuella;
		this.tokenHuella = tokenHuella;
		this.estadoPush = estadoPush;
		this.scaID = scaID;
		this.fechaRegistro = fechaRegistro;
		this.nombrePropio = nombrePropio;
	}

	public String getUsuario() {
		return this.usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getDni() {
		return this.dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public int getEntidad() {
		return this.entidad;
	}

	public void setEntidad(int entidad) {
		this.entidad = entidad;
	}
	
	public String getLang() {
		return this.lang;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public int getDefaultUser() {
		return this.defaultUser;
	}
	
	public void setDefaultUser(int defaultUser) {
		this.defaultUser = defaultUser;
	}

	public String getCampoCifrado() {
		return this.campoCifrado;
	}

	public void setCampoCifrado(String campoCifrado) {
		this.campoCifrado = campoCifrado;
	}

	public String getCampoPersona() {
		return this.campoPersona;
	}

	public void setCampoPersona(String campoPersona) {
		this.campoPersona = campoPersona;
	}

	public int getPedirHuella() {
		return this.pedirHuella;
	}

	public void setPedirHuella(int pedirHuella) {
		this.pedirHuella = pedirHuella;
	}

	public String getTokenHuella() {
		return this.tokenHuella;
	}

	public void setTokenHuella(String tokenHuella) {
		this.tokenHuella = tokenHuella;
	}

	public String getEstadoPush() {
		return this.estadoPush;
	}

	public void setEstadoPush(String estadoPush) {
		this.estadoPush = estadoPush;
	}

	public String getSCAID() {
		return this.scaID;
	}

	public void setSCAID(String scaID) {
		this.scaID = scaID;
	}

	public String getFechaRegistro() {
		return this.fechaRegistro;
	}

	public void setFechaRegistro(String fecha) {
		this.fechaRegistro = fecha;
	}

	public String getNombrePropio() {
		return this.nombrePropio;
	}

	public void setNombrePropio(String nombrePropio) {
		this.nombrePropio = nombrePropio;
	}

	/**
	 * Builds the JSON by hand with every value an escaped JSON string, including the numeric ones.
	 * Null strings appear as the text null, which is always the case for fechaRegistro on a user parsed from
	 * JSON.
	 */
	public String toString() {
		int longitud;
		// Works on the decimal text of entidad so that zeros can be prefixed.
		String entidad = String.valueOf(this.entidad);
		longitud = entidad.length();

		// Left-pads the entity code with zeros to four digits
		while (longitud < 4) {
			// For example, 5 becomes 0005 and 123 becomes 0123; five or more digits are kept as
			// they are. Reading 0005 back through the JSON constructor gives 5, since parseInt
			// drops the zeros.
			entidad = "0" + entidad;
			longitud++;
		}

		// A null string field becomes the text null here, and the JSON constructor would read that
		// back as the string null, not as an empty string.
		String result = "{\"usuario\": " + JSONObject.quote(String.valueOf(this.usuario)) + ", \"dni\": " + JSONObject.quote(String.valueOf(this.dni))
				+ ", \"entidad\": " + JSONObject.quote(entidad) + ", \"lang\": " + JSONObject.quote(String.valueOf(this.lang))
				+ ", \"defaultUser\": " + JSONObject.quote(String.valueOf(this.defaultUser)) + ", \"campoCifrado\": " + JSONObject.quote(String.valueOf(this.campoCifrado))
				+ ", \"campoPersona\": " + JSONObject.quote(String.valueOf(this.campoPersona)) + ", \"pedirHuella\": " + JSONObject.quote(String.valueOf(this.pedirHuella))
				+ ", \"tokenHuella\": " + JSONObject.quote(String.valueOf(this.tokenHuella)) + ", \"estadoPush\": " + JSONObject.quote(String.valueOf(this.estadoPush))
				+ ", \"scaID\": " + JSONObject.quote(String.valueOf(this.scaID)) + ", \"fechaRegistro\": " + JSONObject.quote(String.valueOf(this.fechaRegistro))
				+ ", \"nombrePropio\": " + JSONObject.quote(String.valueOf(this.nombrePropio)) + "}";
		

		return result;
	}


}
