/*
 * Exposes a local database to JavaScript as a Cordova plugin: execute maps each action name to a
 * method that calls the shared DataBaseManager and replies through the callback. initialize must
 * run before any action, since it builds that manager from the web view's context. The callback
 * context of the latest execute call is kept in a static field, and sendPluginError and
 * sendPluginSuccess reply through it. Insert and update methods turn the manager's int result into
 * OK or an error code, delete methods do the same with a boolean, and read methods send the
 * record's JSON text.
 */
package com.cyroro.plugin.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Storage extends CordovaPlugin {

	private final String TAG = "Parra";
	private Context mContext;
	/**
	 * Static, so every instance shares the manager built by the most recent initialize.
	 */
	private static DataBaseManager dbm;
	// Cordova vars
	public static CallbackContext mCallbackContext;
	public static PluginResult mPluginResult;

	public static String packageName;
	public static Activity mActivity;

	public Storage() {
	}

	/**
	 * Stores the context of the web view and opens the database manager with it.
	 * 
	 * @param cordova The Cordova interface.
	 * @param webView The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		mContext = webView.getContext();
		 // Every action below goes through this manager, so it has to exist before execute is
		 // called.
		 dbm = new DataBaseManager(mContext);
	}

	/**
	 * Executes the request; the result is sent through the callback context.
	 *
	 * @param action        The action to execute.
	 * @param arg           JSONArray of arguments for the plugin.
	 * @param callbackContext The callback id used when calling back into JavaScript.
	 * @return Always true; unknown actions are answered with an error.
	 * @throws JSONException
	 */
	public boolean execute(String action, JSONArray arg, CallbackContext callbackContext) throws JSONException{
		String datalocal, keylocal;

		String data;
		Log.d(TAG,"El action es: " +action );
		// Must come before the dispatch, because the handlers reply only through this static field
		// and never through the callbackContext parameter.
		mCallbackContext = callbackContext;

		// Actions that take arguments read positions 0 and 1 as strings; a missing position makes
		// arg.get throw JSONException out of execute. User and message JSON is parsed here by the
		// User and Message constructors, which catch their own parse errors, so bad JSON reaches
		// the database as a default-filled object.
		switch (action)
		{
			case "addExtraData":
				keylocal = arg.get(0).toString();
				datalocal = arg.get(1).toString();
				this.insertClaveValor(keylocal, datalocal);
				break;
			case "addNewUser":
				data = arg.get(0).toString();
				User user = new User(data);
				this.insertUser(user);
				break;
			case "updateUser":
				data = arg.get(0).toString();
				User usuario = new User(data);
				this.updateUser(usuario);
				break;
			case "getUser":
				data = arg.get(0).toString();
				this.getUser(data);
				break;
			case "getUsersList":
				this.getUserList();
				break;
			case "deleteUser":
				data = arg.get(0).toString();
				this.deleteUser(data);
				break;
			case "deleteAllUsers":
				this.deleteAllUsers();
				break;
			case "addNewMessage":
				data = arg.get(0).toString();
				Message mensaje = new Message(data);
				this.insertMessage(mensaje);
				break;
			case "updateMessage":
				data = arg.get(0).toString();
				Message cmensaje = new Message(data);
				this.updateMessage(cmensaje);
				break;
			case "getMessage":
				data = arg.get(0).toString();
				this.getMessage (data);
				break;
			case "getAllUserMessages":
				data = arg.get(0).toString();
				this.getAllUserMessages (data);
				break;
			case "getMessagesList":
				this.getMessagesList ();
				break;
			case "deleteMessage":
				data = arg.get(0).toString();
				this.deleteMessage (data);
				break;
			case "deleteAllUserMessages":
				data = arg.get(0).toString();
				this.deleteAllUserMessages (data);
				break;
			case "deleteAllMessages":
				this.deleteAllMessages ();
				break;
			case "updateExtraData":
				keylocal = arg.get(0).toString();
				datalocal = arg.get(1).toString();
				this.updateClaveValor(keylocal, datalocal);
				break;
			case "getExtraData":
				keylocal = arg.get(0).toString();
				this.getClaveValor(keylocal);
				break;
			case "deleteExtraData":
				keylocal = arg.get(0).toString();
				this.deleteClaveValor(keylocal);
				break;
			case "deleteAllExtraData":
				this.deleteAllClaveValor();
				break;

			// An unknown action gets the generic storage error, and execute still returns true for
			// it.
			default: {
				this.sendPluginError(ErrorCode.STORAGE_GENERIC_ERROR.toString());
			}
		
		}
		return true;
	}
	
	/**
	 * Maps the result of insertNewUser: 1 replies OK, -1 and 0 each reply their own error code,
	 * and any other value replies the generic insert error. An exception thrown by the manager
	 * replies a fourth code.
	 */
	public void insertUser (User user) {
		int result;
		try {
			result = this.dbm.insertNewUser(user);
			switch (result) {
			case -1:{
				this.sendPluginError(ErrorCode.STORAGE_INSERT_USER_CATCH.toString());
			}
			break;
			case 0: {
				this.sendPluginError(ErrorCode.STORAGE_INSERT_USER_DUPLICATED.toString());
			}
			break;
			case 1: {
				this.sendPluginSuccess("OK");
			}
			break;
			default:{
				this.sendPluginError(ErrorCode.STORAGE_INSERT_USER_GENERIC_ERROR.toString());
			}
				
			}
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_INSERT_USER_EXCEPTION.toString());
		}
	}
	
	/**
	 * Same mapping as insertUser, using the result of updateUserData and the update codes.
	 */
	public void updateUser (User user) {
		int result;
		try {
			result = this.dbm.updateUserData(user);
			switch (result) {
			case -1:{
				this.sendPluginError(ErrorCode.STORAGE_UPDATE_USER_CATCH.toString());
			}
			break;
			case 0: {
				this.sendPluginError(ErrorCode.STORAGE_UPDATE_USER_ERROR.toString());
			}
			break;
			case 1: {
				this.sendPluginSuccess("OK");
			}
			break;
			default:{
				this.sendPluginError(ErrorCode.STORAGE_UPDATE_USER_GENERIC_ERROR.toString());
			}
				
			}
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_UPDATE_USER_EXCEPTION.toString());
		}	
	}
	
	/**
	 * Sends the user's JSON text, or {} when the manager returns null, so an unknown user still
	 * counts as a success.
	 */
	public void getUser (String usuario) {
		User user;
		String userStr;
		try {
			user = this.dbm.getUser(usuario);
			userStr = (user==null) ? "{}" : user.toString();
			this.sendPluginSuccess(userStr);
	
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_GET_USER_ERROR.toString());
		}
	}
	
	/**
	 * Sends the list's toString, which for the standard collections is [a, b] with each user's
	 * JSON inside, or [] when the list is empty. A null list throws on toString and is answered
	 * with the error code.
	 */
	public void getUserList () { 
		List <User> userList = null;
 		try {
			userList = this.dbm.getUserList();
			this.sendPluginSuccess(userList.toString());
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_GET_ALL_USER_ERROR.toString());
		}
	}
	
	/**
	 * true replies OK, false replies the generic delete error, and an exception replies the other
	 * delete code.
	 */
	public void deleteUser (String usuario) {
		boolean result;
		try {
			result = this.dbm.deleteUser(usuario);
			if (result == true) {
				this.sendPluginSuccess("OK");
			}
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_USER_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_USER_ERROR.toString());
		}
	}
	
	/**
	 * Same true, false and exception mapping as deleteUser, using the delete-all codes.
	 */
	public void deleteAllUsers () { 
		boolean result;
		try {
			result = this.dbm.deleteAllUsers();
			if (result == true)
				this.sendPluginSuccess("OK");
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_USERS_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_USERS_ERROR.toString());
		}
	}
	
	
	/**
	 * Same four-way mapping as insertUser, using the result of insertNewMessage and the message
	 * codes.
	 */
	public void insertMessage (Message mensaje) {
		int result;
		try {
			result = this.dbm.insertNewMessage(mensaje);
			switch (result) {
			case -1:{
				this.sendPluginError(ErrorCode.STORAGE_INSERT_MESSAGE_CATCH.toString());
			}
			break;
			case 0: {
				this.sendPluginError(ErrorCode.STORAGE_INSERT_MESSAGE_DUPLICATED.toString());
			}
			break;
			case 1: {
				this.sendPluginSuccess("OK"); 
			}
			break;
			default:{
				this.sendPluginError(ErrorCode.STORAGE_INSERT_MESSAGE_GENERIC_ERROR.toString());
			}
				
			}
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_INSERT_MESSAGE_EXCEPTION.toString());
		}	
	}
	
	/**
	 * Same four-way mapping as insertUser, using the result of updateMessageData and the message
	 * update codes.
	 */
	public void updateMessage (Message mensaje) {
		int result;
		try {
			result = this.dbm.updateMessageData(mensaje);
			switch (result) {
			case -1:{
				this.sendPluginError(ErrorCode.STORAGE_UPDATE_MESSAGE_CATCH.toString());
			}
			break;
			case 0: {
				this.sendPluginError(ErrorCode.STORAGE_UPDATE_MESSAGE_ERROR.toString());
			}
			break;
			case 1: {
				this.sendPluginSuccess("OK");
			}
			break;
			default:{
				this.sendPluginError(ErrorCode.STORAGE_UPDATE_MESSAGE_GENERIC_ERROR.toString());
			}
				
			}
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_UPDATE_MESSAGE_EXCEPTION.toString());
		}	
	}
	
	
	/**
	 * There is no null check here, unlike getUser: a null message throws on toString and is
	 * answered with STORAGE_GET_MESSAGE_ERROR instead of a success.
	 */
	public void getMessage (String idMensaje) {
		Message mensaje;
		try {
			mensaje = this.dbm.getMessage(idMensaje);
			this.sendPluginSuccess(mensaje.toString());
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_GET_MESSAGE_ERROR.toString());
		}
	}
	
	/**
	 * Replies with the list's JSON text, as getMessagesList does. On failure it sends the same
	 * error code as getMessagesList, so the two can't be told apart by code.
	 */
	public void getAllUserMessages (String usuario) {
		List <Message> mensajes;
		try {
			mensajes = this.dbm.getAllUserMessages(usuario);
			this.sendPluginSuccess(mensajes.toString());
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_GET_ALL_MESSAGES_ERROR.toString());
		}
	}
	
	/**
	 * On failure this also logs the exception before replying with the error.
	 */
	public void getMessagesList () {
		List <Message> mensajes;
 		try {
			mensajes = this.dbm.getMessagesList(); 
			 this.sendPluginSuccess(mensajes.toString());
			
				
		} catch (Exception ex) {
			Log.d(TAG,"El getMessages ha ido por el catch: "+ex);
			 this.sendPluginError(ErrorCode.STORAGE_GET_ALL_MESSAGES_ERROR.toString());
		}
	}
	
	public void deleteMessage (String idMensaje) {
		boolean result;
		try {
			result = this.dbm.deleteMessage(idMensaje);
			if (result == true) {
				this.sendPluginSuccess("OK");
			}
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_MESSAGE_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_MESSAGE_ERROR.toString());
		}
	}
	
	/**
	 * Uses the same two error codes as deleteAllMessages.
	 */
	public void deleteAllUserMessages (String usuario) {
		boolean result;
		try {
			result = this.dbm.deleteAllUserMessages(usuario);
			if (result == true)
				this.sendPluginSuccess("OK");
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_MESSAGES_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_MESSAGES_ERROR.toString());
		}
	}
	
	public void deleteAllMessages () { 
		boolean result;
		try {
			result = this.dbm.deleteAllMessages();
			if (result == true)
				this.sendPluginSuccess("OK");
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_MESSAGES_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_MESSAGES_ERROR.toString());
		}
	}

	
	/**
	 * Same four-way mapping as insertUser, using the extra-data codes; an exception is also logged
	 * before the reply.
	 */
	public void insertClaveValor (String clave, String valor) {
		int result;
		try {
			result = this.dbm.insertExtraData(clave, valor);
			switch (result) {
			case -1:{
				this.sendPluginError(ErrorCode.STORAGE_INSERT_EXTRA_DATA_CATCH.toString());
			}
			break;
			case 0: {
				this.sendPluginError(ErrorCode.STORAGE_INSERT_EXTRA_DATA_DUPLICATED.toString());
			}
			break;
			case 1: {
				this.sendPluginSuccess("OK");
			}
			break;
			default:{
				this.sendPluginError(ErrorCode.STORAGE_INSERT_EXTRA_DATA_GENERIC_ERROR.toString());
			}
				
			}
		} catch (Exception ex) {
			 Log.d(TAG,"En el catch de insertClaveValor: "+ ex);
			 this.sendPluginError(ErrorCode.STORAGE_INSERT_EXTRA_DATA_EXCEPTION.toString());
		}
	}
	
	
	/**
	 * Only 1 counts as success; any other value, including -1, gets the single update error code.
	 * There is no catch here, so an exception from updateExtraData is not turned into an error
	 * reply and propagates out through execute.
	 */
	public void updateClaveValor (String clave, String valor) {
		int result;
		result = this.dbm.updateExtraData(clave, valor);
		if (result==1)
			this.sendPluginSuccess("OK");
		else
			this.sendPluginError(ErrorCode.STORAGE_UPDATE_EXTRA_DATA_ERROR.toString()); 	
	}
	
	/**
	 * Sends the stored value unchanged as the success message.
	 */
	public void getClaveValor (String clave) {
		String valor;
		try {
			valor = this.dbm.getExtraData(clave);
			this.sendPluginSuccess(valor);
				
		} catch(Exception ex)  {
			 this.sendPluginError(ErrorCode.STORAGE_GET_EXTRA_DATA_ERROR.toString());
		}
	}
	
	public void deleteClaveValor (String clave) {
		boolean result;
		try {
			result = this.dbm.deleteExtraData(clave);
			if (result == true)
				this.sendPluginSuccess("OK");
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_EXTRA_DATA_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_EXTRA_DATA_ERROR.toString());
		}
	}
	
	public void deleteAllClaveValor () { 
		boolean result;
		try {
			result = this.dbm.deleteAllExtraData();
			if (result == true)
				this.sendPluginSuccess("OK");
			else {
				this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_EXTRA_DATA_GENERIC_ERROR.toString());
			}
				
		} catch (Exception ex) {
			 this.sendPluginError(ErrorCode.STORAGE_DELETE_ALL_EXTRA_DATA_ERROR.toString());
		}
	}
	
		
	// Generic error
    public static void sendPluginError(String errmsg) {
            // Replies through the static callback context. Each call also stores a new ERROR
            // result in the static mPluginResult and sends it after calling error.
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mCallbackContext.error(errmsg);
            mCallbackContext.sendPluginResult(mPluginResult);
    }

    // Generic ok
    public static void sendPluginSuccess(String msg) {
    	// Mirrors sendPluginError with OK status and success.
    	mPluginResult = new PluginResult(PluginResult.Status.OK);
        mCallbackContext.success(msg);
        mCallbackContext.sendPluginResult(mPluginResult);
    }
	
}
