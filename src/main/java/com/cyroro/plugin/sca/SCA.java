/*
 * Cordova plugin that routes JavaScript actions to device features: a biometric availability
 * check, a biometric prompt run in SCAActivity, a random ID, a flag kept in shared preferences,
 * and RSA key generation and signing. execute stores each caller's callback in the static
 * mCallbackContext, and the helpers reply through sendPluginSuccess or sendPluginError, which
 * write to that shared callback. For startIdentification a second static, mCallbackBiometricSCA,
 * keeps the caller so onActivityResult can point mCallbackContext back at it when the activity
 * returns. generateKeyPair stores a private key per anonymous id, and signText must later be
 * called with the same id to load it.
 */
package com.cyroro.plugin.sca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SCA extends CordovaPlugin
{
	private static final String TAG = "SCA";
	private static final String PRIVATE_KEY_ID = "sca-privateKey";
	/**
	 * Assigned in initialize to the application package name. It names the preferences file that
	 * holds the flag.
	 */
	private static String PREFERENCE_FILE_KEY;
	private static final String SCA_FLAG_KEY = "sca-flag-key";
	private static final String OK_RESPONSE = "OK";
	/**
	 * Private mode, so both preference files are readable only by this app.
	 */
	private static final int MODE = Context.MODE_PRIVATE;
	/**
	 * Request code for the SCAActivity launch. onActivityResult acts only on results carrying it.
	 */
	private static final int REQUEST_CODE_BIOMETRIC = 101;
	private SharedPreferences sharedPreferences;

	public static Activity mActivity;

	public static PluginResult mPluginResult;
	/**
	 * Target of sendPluginSuccess and sendPluginError. execute replaces it on every call, so
	 * replies go to whichever action ran last.
	 */
	public static CallbackContext mCallbackContext;

	/**
	 * Holds the latest startIdentification caller apart from mCallbackContext, so the prompt
	 * result still reaches that caller after other actions have replaced mCallbackContext.
	 */
	public static CallbackContext mCallbackBiometricSCA;

	private Context mContext;
	private CordovaInterface mCordova;

	/**
	 * Filled by generateKeyPair. signText does not read this field and reloads the key from
	 * preferences instead.
	 */
	private PrivateKey privateKey;
	private PublicKey publicKey;

	// --------- CORDOVA FUNCTIONS --------- //

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView)
	{
		mCordova = cordova;
		mActivity = mCordova.getActivity();
		mContext = webView.getContext();
		mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		PREFERENCE_FILE_KEY = mContext.getApplicationContext().getPackageName();
		sharedPreferences = mContext.getSharedPreferences(PREFERENCE_FILE_KEY, MODE);
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		mCallbackContext = callbackContext;

		switch (action)
		{

			case ("updateFlag"):
				// get(0).toString() accepts any JSON value, so a boolean true is stored as the
				// string "true".
				updateFlag(args.get(0).toString());
			break;

			case ("getFlag"):
				getFlag();
			break;

			case ("generateKeyPair"):
				generateKeyPair(args.getString(0));
			break;

			case ("checkAvailability"):
				checkAvailability();
			break;

			case ("generateID"):
				generateID();
			break;

			case("startIdentification"):
				mCallbackBiometricSCA=callbackContext;
				final String title = args.get(0).toString();
				final String desc = args.get(1).toString();
				// Looper.prepare gives the pool thread a message queue before startIdentification
				// runs, and Looper.loop then keeps that thread processing messages.
				cordova.getThreadPool().execute(new Runnable()
				{
					public void run()
					{
						Looper.prepare();
						startIdentification(title, desc);
						Looper.loop();
					}
				});
			break;

			case ("signText"):
				signText(args.getString(0), args.getString(1));
			break;

			default:
				// An unknown action still returns true to Cordova, so the caller sees only this
				// error result.
				sendPluginError(ErrorCode.SCA_GENERIC_NO_FUNCTION.toString());
			break;
		}
		// Always true, so Cordova never raises its own invalid-action error, and every reply
		// arrives as a plugin result.
		return true;
	}




	public void sendPluginError(String msg)
	{
		mPluginResult = new PluginResult(PluginResult.Status.ERROR, msg);
		// Keep-callback leaves the JavaScript callback registered, so later results can still be
		// delivered on the same context.
		mPluginResult.setKeepCallback(true);
		mCallbackContext.sendPluginResult(mPluginResult);
	}

	public static void sendPluginSuccess(String msg)
	{
		mPluginResult = new PluginResult(PluginResult.Status.OK, msg);
		mPluginResult.setKeepCallback(true);
		mCallbackContext.sendPluginResult(mPluginResult);
	}

	public static void sendCancelCallback()
	{
		// Cancellation is reported as a success carrying the string "cancel", not as an error.
		sendPluginSuccess("cancel");
	}

	/**
	 * Maps BiometricManager.canAuthenticate to a plugin result. BIOMETRIC_SUCCESS sends the string
	 * "true"; the three listed failure states send their ErrorCode; below API 23,
	 * SCA_LOWER_VERSION is sent. The returned boolean mirrors the success case, but execute
	 * ignores it.
	 */
	public boolean checkAvailability()
	{
		boolean hasHardware = false;
		Log.d(TAG, "Entra en getOperativeSystem");
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{

				BiometricManager biometricManager = BiometricManager.from(mContext);
				switch ((biometricManager.canAuthenticate()))
				{
					case BiometricManager.BIOMETRIC_SUCCESS:
						Log.d(TAG, "App can authenticate using biometrics.");
						hasHardware = true;
						sendPluginSuccess(String.valueOf(hasHardware));
					break;
					case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
						Log.d(TAG, "No biometric features available on this device.");
						sendPluginError(ErrorCode.SCA_NO_HARDWARE_DETECTED.toString());
					break;
					case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
						Log.d(TAG, "Biometric features are currently unavailable.");
						sendPluginError(ErrorCode.SCA_NO_HARDWARE_UNAVAILABLE.toString());
					break;
					case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
						Log.d(TAG, "The user hasn't associated " + "any biometric credentials with their account.");
						sendPluginError(ErrorCode.SCA_NO_FINGERPRINT_OR_CREDENTIALS.toString());
					break;
					default:
						Log.d(TAG, "checkAvailability: default");
					break;
				}
			}
			else
			{
				Log.d("Parra", "La versión del dispositivo es inferior a la versión que permite el reconocimiento biométrico ");
				sendPluginError(ErrorCode.SCA_LOWER_VERSION.toString());
			}
		}
		catch (Exception e)
		{
			Log.d("Parra", "En el catch: " + e);
			sendPluginError(ErrorCode.SCA_AVAILABILITY_EXCEPTION.toString());
		}

		return hasHardware;
	}

	public void generateID()
	{
		// randomUUID produces a random version-4 UUID, sent as its 36-character string form.
		sendPluginSuccess(UUID.randomUUID().toString());
	}

	/**
	 * Packs title and desc into the extras read by SCAActivity.onCreate. The outcome arrives later
	 * through onActivityResult, not from this method.
	 */
	public void startIdentification(String title, String desc)
	{
		Log.d(TAG, "Entra en openDialog");
		try
		{
			Intent intent = new Intent(cordova.getActivity().getApplicationContext(), SCAActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("desc", desc);
			intent.putExtras(bundle);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// Passing this registers the plugin as the receiver, so Cordova routes the
				// activity's result to onActivityResult.
				cordova.startActivityForResult(this, intent, REQUEST_CODE_BIOMETRIC);

			}
			else
			{
				Log.d(TAG, "Es menor a android marshmellow");
				sendPluginError(ErrorCode.SCA_OPENMODAL_CANT_OPEN.toString());
			}
		}
		catch (Exception e)
		{
			sendPluginError(ErrorCode.SCA_GENERIC_ERROR.toString());
		}
	}

	private void updateFlag(String flag)
	{
		try
		{
			// apply() writes asynchronously, so success is sent before the value necessarily
			// reaches disk.
			writeToSharedPreferences(flag);
			sendPluginSuccess(OK_RESPONSE);
		}
		catch (Exception ex)
		{
			sendPluginError(ErrorCode.SCA_UPDATE_FLAG.toString());
		}
	}

	public void getFlag()
	{
		try
		{
			// Sends the string "false" when no flag has been stored yet.
			sendPluginSuccess(sharedPreferences.getString(SCA_FLAG_KEY, "false"));
		}
		catch (Exception e)
		{
			sendPluginError(ErrorCode.SCA_GET_FLAG.toString());
		}
	}

	private void writeToSharedPreferences(String flag)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SCA_FLAG_KEY, flag);
		editor.apply();
	}

	/**
	 * Each call generates a fresh 2048-bit RSA pair. It stores the PKCS#8 private key as Base64
	 * under PRIVATE_KEY_ID + anonymous, replacing any earlier key for that id, and returns the
	 * X.509 public key as Base64.
	 */
	public void generateKeyPair(String anonymous)
	{
		try
		{
			SharedPreferences mPreferences = mContext.getSharedPreferences(PRIVATE_KEY_ID, MODE);

			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KeyPair keyPair = gen.genKeyPair();

			privateKey = keyPair.getPrivate();
			publicKey = keyPair.getPublic();

			String encodedPublicKey = Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
			// Base64.DEFAULT wraps output every 76 characters. Removing the newlines gives the
			// caller one unbroken string.
			encodedPublicKey = encodedPublicKey.replaceAll("\n", "");

			// Stored with its line breaks; signText strips them before decoding.
			String encodedPrivateKey = Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT);

			SharedPreferences.Editor mEditor = mPreferences.edit();
			mEditor.putString(PRIVATE_KEY_ID + anonymous, encodedPrivateKey);
			// commit() writes synchronously, so the key is stored before the public key is sent
			// back.
			mEditor.commit();

			sendPluginSuccess(encodedPublicKey);
		}
		catch (Exception e)
		{
			sendPluginError(ErrorCode.SCA_PAIR_GENERATOR_EXCEPTION.toString());
		}
	}

	/**
	 * Signs the UTF-8 bytes of textToSign with SHA256withRSA, using the key saved for the same
	 * anonymous id. A 2048-bit key gives a 256-byte signature, returned as single-line Base64. No
	 * stored key gives SCA_SIGN_NO_PRIVATEKEY; any thrown exception gives SCA_SIGN_EXCEPTION.
	 */
	public void signText(String textToSign, String anonymous)
	{
		try
		{
			// The entry name is the prefix plus the id, so id "abc" reads entry
			// "sca-privateKeyabc". The "" default marks an id with no stored key.
			String encodedPrivateKey =  ( mContext.getSharedPreferences(PRIVATE_KEY_ID, MODE).getString(PRIVATE_KEY_ID + anonymous, "") ).replaceAll("\n", "");

			// an empty value means no key was generated for this id
			if( encodedPrivateKey != null && !encodedPrivateKey.isEmpty() )
			{
				//we convert the private key back to PrivateKey object :
				byte[] privateKeybytes = Base64.decode(encodedPrivateKey, Base64.DEFAULT);
				// The decoded bytes are the PKCS#8 encoding that generateKeyPair stored.
				PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeybytes);
				KeyFactory factory = KeyFactory.getInstance("RSA");
				PrivateKey privateKey = factory.generatePrivate(privateKeySpec);

				Signature signer = Signature.getInstance("SHA256withRSA");

				signer.initSign(privateKey);

				//we sign the txt:
				signer.update(textToSign.getBytes(StandardCharsets.UTF_8));

				byte[] signature = signer.sign();

				String signedText =Base64.encodeToString(signature, Base64.DEFAULT);

				StringBuilder sb = new StringBuilder();
				// Joins the wrapped lines: the 256-byte signature encodes to 344 Base64
				// characters, which DEFAULT splits over five lines.
				for (String line : signedText.split("\n"))
				{
					sb.append(line);
				}
				sendPluginSuccess(sb.toString());
			}
			else
			{
				sendPluginError(ErrorCode.SCA_SIGN_NO_PRIVATEKEY.toString());
			}
		}
		catch (Exception e)
		{
			sendPluginError(ErrorCode.SCA_SIGN_EXCEPTION.toString());
		}
	}

	// --------- ON ACTIVITY RESULT --------- //

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BIOMETRIC)
		{
			Log.d(TAG, "onActivityResult: volvio");
			// Other actions may have replaced mCallbackContext while the prompt was open, so it is
			// pointed back at the startIdentification caller.
			mCallbackContext=mCallbackBiometricSCA;
			Bundle extras = data.getExtras();
			// The code extra comes from SCAActivity's finish(int): 0 on success, -1 at the
			// failed-attempt limit, otherwise the BiometricPrompt error code.
			int statusCode = extras.getInt("code");
			manageBiometricResult(statusCode);
		}
	}

	/**
	 * 0 maps to success "OK", and both lockout codes map to error "lockout". The negative
	 * (Cancelar) button maps to success "KO". Everything else maps to error "error", including -1
	 * after five failed matches.
	 */
	private void manageBiometricResult(int statusCode)
	{
		mCallbackContext=mCallbackBiometricSCA;
		switch (statusCode)
		{
			case 0:
				//Autenticación correcta
				sendPluginSuccess("OK");
				break;
			case BiometricPrompt.ERROR_LOCKOUT:
			case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
				//Número máximo superado
				sendPluginError("lockout");
				break;
			case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
				//Ha cancelado con el botón cancelar
				sendPluginSuccess("KO");
				break;
			default:
				sendPluginError("error");
				break;
		}
	}
}
