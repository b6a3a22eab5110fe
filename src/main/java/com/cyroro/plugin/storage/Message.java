/*
 * Holds one stored message (id, text, date, title, status, type, user id and extra data), filled
 * either from a JSON object text or from explicit values, and written back as JSON text by
 * toString. The JSON constructor reads every key into locals before it assigns any field, so a
 * failed parse leaves the object at its Java field defaults. toString writes different keys
 * (idMensaje, texto, titulo, estado, tipo, fecha, usuario) from the ones the JSON constructor
 * reads (idMessage, text, date and so on), and it quotes every value as a string, numbers
 * included.
 */
package com.cyroro.plugin.storage;

import android.util.Log;

import org.json.JSONObject;

public class Message {
	private int idMessage;
	private String text;
	private String date;
	private String title;
	private int status;
	/**
	 * The no-argument and JSON constructors leave type, idUser and extraData null when unset,
	 * while text, date and title become empty strings.
	 */
	private String type = null;
	private String idUser = null;
	private String extraData = null;

	/**
	 * Gives an empty message: both numbers 0, empty text, date and title, and null type, user and
	 * extra data.
	 */
	public Message() {
		idMessage = 0;
		text = "";
		date = "";
		title = "";
		status = 0;
		type = null;
		idUser = null;
		extraData = null;
	}
	
	/**
	 * Keys that are missing or JSON null fall back to 0, an empty string or null, depending on the
	 * field. Values of any JSON type are read through toString, and idMessage and status must be
	 * integer text. For example, {"idMessage":"7","text":"hi"} gives id 7, text hi, empty date and
	 * title, status 0 and null type.
	 */
	public Message(String jsonObject) {
		try {
			Log.d("Parra","En el constructor de Message con String: " + jsonObject);
			String textoProp;
			String dateProp;
			int idMessageProp;
			String title;
			int status;
			String type;
			String idUser;
			String extraData;

			JSONObject objeto = new JSONObject(jsonObject);

			idMessageProp = objeto.isNull("idMessage") ? 0 : Integer.parseInt(objeto.get("idMessage").toString());
			Log.d("Parra","El idMessageProp: " + idMessageProp);
			textoProp = objeto.isNull("text") ? "" : objeto.get("text").toString();
			Log.d("Parra","El textoProp: " + textoProp);
			dateProp = objeto.isNull("date") ? "" : objeto.get("date").toString();
			Log.d("Parra","El dateProp: " + dateProp);
			title = objeto.isNull("title") ? "" : objeto.get("title").toString();
			Log.d("Parra","El title: "+ title);
			status= objeto.isNull("status") ? 0 : Integer.parseInt(objeto.get("status").toString());
			Log.d("Parra","El status: " + status);
			type = objeto.isNull("type") ? null : objeto.get("type").toString();
			Log.d("Parra","El type: " + type);
			idUser = objeto.isNull("idUser") ? null : objeto.get("idUser").toString();
			Log.d("Parra","El idUser: " + idUser);
			extraData = objeto.isNull("extraData") ? null : objeto.get("extraData").toString();
			Log.d("Parra","El extraData: " + extraData);

			// Fields are assigned only after every key has parsed. If bad JSON or a non-numeric id
			// throws above, the catch only logs it, and every field keeps its Java default: 0 for
			// the numbers and null for every string, text included.
			this.text = textoProp;
			this.date = dateProp;
			this.idMessage = idMessageProp;
			this.title = title;
			this.status = status;
			this.type = type;
			this.idUser = idUser;
			this.extraData = extraData;
			
		} catch(Exception ex)  {
			Log.d("Parra","En el catch de Message string: "+ex);
		}
	}
	
	/**
	 * Stores the values as given, with no checks; nulls stay null.
	 */
	public Message(String text, String date, int idMensaje, String title, int status, String type, String idUser, String extraData) {
			this.text = text;
			this.date = date;
			this.idMessage = idMensaje;
			this.title = title;
			this.status = status;
			this.type = type;
			this.idUser = idUser;
			this.extraData = extraData;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public int getIdMensaje() {
		return this.idMessage;
	}

	public void setIdMensaje(int idMensaje) {
		this.idMessage = idMensaje;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String titulo) {
		this.title = titulo;
	}
	
	public int getStatus() {
		return this.status;
	}

	public void setStatus(int estado) {
		this.status = estado;
	}
	
	public String getType() {
		return this.type;
	}

	public void setType(String tipo) {
		this.type = tipo;
	}
	
	public String getIdUser() {
		return this.idUser;
	}

	public void setIdUser(String usuario) {
		this.idUser = usuario;
	}
	
	public String getExtraData() {
		return this.extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	
	/**
	 * Each value is a JSON string, escaped. A null text, type, idUser or extraData appears as the
	 * quoted text null.
	 */
	public String toString() {
		String result;
		try {
			String textoStr = this.text;
			// Drops the double quotes from the text
			if(textoStr != null)
			{
				// Example: say "hi" now becomes say hi now. Text without quotes is left unchanged.
				textoStr = textoStr.replace("\"", "");
			}

			// String.valueOf turns a null field into the text null before quote escapes it, and
			// numbers come out as strings; for example, id 7 gives "idMensaje": "7".
			result = "{\"idMensaje\": " + JSONObject.quote(String.valueOf(this.idMessage))
					   + ", \"texto\": " + JSONObject.quote(String.valueOf(textoStr))
					   + ", \"titulo\": " + JSONObject.quote(String.valueOf(this.title))
					   + ", \"estado\": " + JSONObject.quote(String.valueOf(this.status))
					   + ", \"tipo\": " + JSONObject.quote(String.valueOf(this.type))
					   + ", \"fecha\": " + JSONObject.quote(String.valueOf(this.date))
					   + ", \"usuario\": " + JSONObject.quote(String.valueOf(this.idUser))
					   + ", \"extraData\": " + JSONObject.quote(String.valueOf(this.extraData)) + "}";
		} catch (Exception ex) {
			// Used only if building the text above throws; every key then holds the string null.
			result = "{\"idMensaje\": \"null\", "
					   + "\"texto\": \"null\", "
					   + "\"titulo\": \"null\", "
					   + "\"estado\": \"null\", "
					   + "\"tipo\": \"null\", "
					   + "\"fecha\": \"null\", "
					   + "\"usuario\": \"null\", "
					   + "\"extraData\": \"null\"}";
		}
		
		return result;
	}

}
