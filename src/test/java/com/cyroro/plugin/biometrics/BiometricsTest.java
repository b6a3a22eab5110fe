/*
 * Exercises the Biometrics plug-in under Robolectric's biometric shadows. Availability is switched
 * through the shadow BiometricManager. For identification, the plug-in starts BiometricActivity
 * for a result. The test builds that activity with App.startedForResult, drives the current prompt
 * session through ShadowBiometricPrompt, and hands the activity's result back with returnResult,
 * so the original call's callback gets its answer. The steps must run in that order, since the
 * prompt only exists once the activity is built.
 */
package com.cyroro.plugin.biometrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.biometric.BiometricPrompt;

import com.cyroro.Colonya.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class BiometricsTest {
    private App app;

    @Before
    public void start() {
        app = new App();
    }

    static ShadowBiometricManager sensor() {
        Context context = RuntimeEnvironment.getApplication();
        // This is the shadow of the platform service, which the tests set to change the
        // availability the plug-in reports.
        return Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
    }

    @Test
    public void checkAvailability() {
        // With the default shadow the device can authenticate, so the first check answers true.
        assertEquals("true", app.exec("Biometrics", "checkAvailability", "[]").last());
        sensor().setCanAuthenticate(false);
        assertEquals(ErrorCode.BIOMETRICS_NO_HARDWARE_DETECTED.toString(), app.exec("Biometrics", "checkAvailability", "[]").last());
        sensor().setCanAuthenticate(true);
        // Authentication is possible but nothing is enrolled, which must give a different code
        // than missing hardware.
        sensor().setAuthenticatorType(androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        assertEquals(ErrorCode.BIOMETRICS_NO_FINGERPRINT_OR_CREDENTIALS.toString(), app.exec("Biometrics", "checkAvailability", "[]").last());
    }

    /** Starts an identification, lets the finger do what it's given, and gives the answer. */
    private String identify(Runnable finger) {
        App.Answers answers = app.exec("Biometrics", "startIdentification", "[\"Entrar\",\"Pon el dedo\"]");
        BiometricActivity prompt = app.startedForResult(BiometricActivity.class);
        // The title and description are the first and second arguments of startIdentification.
        assertEquals("Entrar", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        assertEquals("Pon el dedo", ShadowBiometricPrompt.getCurrentPrompt().getDescription());
        finger.run();
        // The result goes back only after the finger acts, because the call is answered when
        // MainActivity receives the activity result.
        app.returnResult(prompt);
        return answers.last();
    }

    @Test
    public void startIdentification() {
        assertEquals("success", identify(ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully));
    }

    @Test
    public void aPromptRecreatedWhileShowingStillAnswers() {
        App.Answers answers = app.exec("Biometrics", "startIdentification", "[\"Entrar\",\"Pon el dedo\"]");
        app.startedForResult(BiometricActivity.class);
        // Recreates the activity as a rotation does. The assertion checks that the prompt's
        // outcome still reaches the original call through the new instance's result.
        BiometricActivity recreated = app.recreateStarted();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.returnResult(recreated);
        assertEquals("success", answers.last());
    }

    @Test
    public void eachPromptOutcomeGivesItsAnswer() {
        // A single unrecognized attempt answers failed.
        assertEquals("failed", identify(ShadowBiometricPrompt::failCurrentSessionOnce));
        // Paired with answers by index: the negative button gives cancel, both lockout kinds give
        // lockout, and timeout gives error.
        int[] errors = {BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_LOCKOUT,
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT, BiometricPrompt.ERROR_TIMEOUT};
        String[] answers = {"cancel", "lockout", "lockout", "error"};
        for (int i = 0; i < errors.length; i++) {
            final int error = errors[i];
            assertEquals(answers[i], identify(() -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(error, "e")));
        }
    }

    @Test
    public void stopIdentification() {
        app.exec("Biometrics", "startIdentification", "[\"t\",\"d\"]");
        app.startedForResult(BiometricActivity.class);
        // stopIdentification answers cancel on its own call while the prompt is still showing. The
        // first call's answer is not checked.
        assertEquals("cancel", app.exec("Biometrics", "stopIdentification", "[]").last());
    }

    @Test
    public void flag() {
        // In a fresh app the flag reads false, and the string "true" given to updateFlag sets it.
        assertEquals("false", app.exec("Biometrics", "getFlag", "[]").last());
        assertEquals("OK", app.exec("Biometrics", "updateFlag", "[\"true\"]").last());
        assertEquals("true", app.exec("Biometrics", "getFlag", "[]").last());
    }

    @Test
    public void redirectBiometricSettings() {
        assertEquals("redirected", app.exec("Biometrics", "redirectBiometricSettings", "[]").last());
        // The settings screen is read from the application's shadow, not the activity's, so it is
        // started through the application context.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started.getAction());
    }

    @Test
    public void unknownAction() {
        assertEquals(ErrorCode.BIOMETRICS_GENERIC_NO_FUNCTION.toString(), app.exec("Biometrics", "nope", "[]").last());
    }
}
