/*
 * Activity that shows a biometric prompt with a title and description from its launching intent
 * and returns the outcome as a "response" extra: RESULT_OK with "success", or RESULT_CANCELED with
 * "cancel", "lockout", "error" or "failed". onCreate tells authenticate whether this is a first
 * creation; authenticate builds a new prompt bound to a main-thread executor and starts it only
 * then. The prompt sits in a static field so the static close can cancel it from outside. Each
 * outcome goes through finish(int, String), which sets the result and closes the activity one
 * second later.
 */
package com.cyroro.plugin.biometrics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

public class BiometricActivity extends AppCompatActivity {

  private static final String TAG = "PARRA";
  /**
   * Created while the activity is constructed on the main thread, so the executor posts prompt
   * callbacks there.
   */
  private Handler handler = new Handler();
  /**
   * Static so close can reach it; holds the prompt of the most recently created instance.
   */
  private static BiometricPrompt biometricPrompt;
  private String title;
  private String desc;
  private String cancel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(null);
    // The layout is looked up by name at runtime instead of through a generated resource field.
    setContentView(getResources().getIdentifier("biometric_activity",
            "layout",
            getPackageName()));
    // The prompt starts only on first creation. A recreated activity builds it again without
    // starting it, so the prompt that is showing answers this activity.
    if (savedInstanceState == null) {
      title = getIntent().getStringExtra("title");
      desc = getIntent().getStringExtra("desc");
      // Fixed text for the negative button, whose press arrives as ERROR_NEGATIVE_BUTTON and maps
      // to "cancel".
      cancel = "Cancelar";
    }
    authenticate(savedInstanceState == null);
  }

  private void authenticate(boolean start) {
    BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
      @Override
      public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        Log.d(TAG, "onAuthenticationError: " + errorCode + " " + errString);
        // Maps error codes to the response strings: the negative button gives "cancel", a lockout
        // gives "lockout", anything else gives "error".
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
          Log.d(TAG, "onAuthenticationError: entra en el cancelar");
          finish(1, "cancel");
        } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
          Log.d(TAG, "onAuthenticationError: entra en el lock");
          finish(1, "lockout");
        } else {
          Log.d(TAG, "onAuthenticationError: entra en el error - " + errorCode);
          finish(1, "error");
        }
      }

      @Override
      public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        finish(0, "success");
      }

      @Override
      public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Log.d(TAG, "onAuthenticationFailed: ");
        // Fires for a biometric that was not recognised; here one failed attempt ends the activity
        // with "failed".
        finish(1, "failed");
      }
    };

    // The executor field is set during construction, before onCreate, so it is not null here.
    biometricPrompt = new BiometricPrompt(BiometricActivity.this, executor, authenticationCallback);
    if (!start) {
      return;
    }

    BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
            .setConfirmationRequired(false)
            .setTitle(title)
            .setDescription(desc);
    // The builder requires negative button text when no device credential is allowed, so this must
    // be set before build.
    promptInfoBuilder.setNegativeButtonText(cancel);
    biometricPrompt.authenticate(promptInfoBuilder.build());
  }

  private Executor executor = new Executor() {
    @Override
    public void execute(Runnable command) {
      handler.post(command);
    }
  };

  /**
   * Static so the plugin can stop the prompt without holding an activity reference.
   */
  public static void close() {
    biometricPrompt.cancelAuthentication();

  }

  private void finish(int result, String response) {

    Intent intent = new Intent();
    intent.putExtra("response", response);
    // A result of 0 means success; any other value reports RESULT_CANCELED with the given
    // response.
    if (result == 0) {
      setResult(RESULT_OK, intent);
    } else {
      setResult(RESULT_CANCELED, intent);
    }

    // The result is set now, and the caller receives it once the activity closes after the 1000 ms
    // delay.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        BiometricActivity.this.finish();
      }
    }, 1000);

  }
}
