/*
 * Shows a BiometricPrompt with the title and description passed by SCA and returns the outcome as
 * an integer "code" extra. Callbacks run on the main thread through a Handler-backed executor.
 * Success finishes with 0, a prompt error finishes with its error code, and the fifth failed match
 * finishes with -1.
 */
package com.cyroro.plugin.sca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

public class SCAActivity extends AppCompatActivity
{
    private static final String TAG = "SCA | SCAActivity";
    private static final int REQUEST_CODE_BIOMETRIC = 101;

    private BiometricPrompt biometricPrompt;
    private String title, desc, cancel;

    /**
     * Created with the activity's main looper, so every posted callback runs on the UI thread.
     */
    private Handler handler = new Handler();
    private Executor executor = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            handler.post(command);
        }
    };

    private final int MAX_ATTEMPTS = 5;

    /**
     * Counts onAuthenticationFailed calls, meaning biometrics that were read but not matched. The
     * prompt stays open until the count reaches MAX_ATTEMPTS.
     */
    private int attempts = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(null);
        setContentView(getResources().getIdentifier("sca_activity", "layout", getPackageName()));
        // A recreated activity builds the prompt again, so the prompt that is showing answers it
        if(savedInstanceState!=null) {
            biometricPrompt = new BiometricPrompt(SCAActivity.this, executor, mAuthenticationCallback);
            return;
        }

        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");

        // Label of the negative button. Pressing it ends the prompt with ERROR_NEGATIVE_BUTTON,
        // which SCA reports as "KO".
        cancel="Cancelar";

        authenticate();
    }

    private void authenticate()
    {
        biometricPrompt = new BiometricPrompt(SCAActivity.this, executor, mAuthenticationCallback);
        // With confirmation not required, passive biometrics such as face succeed without an extra
        // tap.
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setConfirmationRequired(false)
                .setTitle(title)
                .setDescription(desc);

        promptInfoBuilder.setNegativeButtonText(cancel);

        BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();
        biometricPrompt.authenticate(promptInfo);
    }

    private BiometricPrompt.AuthenticationCallback mAuthenticationCallback = new BiometricPrompt.AuthenticationCallback()
    {
        //7,9 = max attempts
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString)
        {
            super.onAuthenticationError(errorCode, errString);
            Log.e(TAG, "onAuthenticationError: " + errorCode + " " + errString);
            finish(errorCode);

        }

        @Override
        public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result)
        {
            super.onAuthenticationSucceeded(result);
            finish(0);
        }

        @Override
        public void onAuthenticationFailed()
        {
            super.onAuthenticationFailed();
            // The equality test finishes on exactly the fifth failure, with -1, which SCA reports
            // as "error".
            attempts++;
            if(attempts==MAX_ATTEMPTS)
                finish(-1);
        }
    };


    /**
     * Puts statusCode in the "code" extra read by SCA.onActivityResult, sets result code 101 and
     * closes the activity.
     */
    private void finish(int statusCode)
    {
        Intent intent = new Intent();
        intent.putExtra("code", statusCode);
        setResult(REQUEST_CODE_BIOMETRIC, intent);
        finish();
    }


}
