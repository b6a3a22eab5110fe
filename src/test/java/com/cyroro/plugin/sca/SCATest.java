/*
 * Robolectric tests of the SCA plugin, called through App.exec. They cover its stored flag, random
 * UUID ids, biometric availability, RSA key generation and signing, and the biometric prompt flow.
 * startIdentification starts SCAActivity for result from another thread, so identify() polls until
 * that start appears. It then drives ShadowBiometricPrompt with a given action and returns the
 * activity's result to the app. The prompt field holds the SCAActivity currently shown, so an
 * action can replace it by recreation or check whether it is finishing.
 */
package com.cyroro.plugin.sca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.biometric.BiometricPrompt;

import com.cyroro.Colonya.App;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class SCATest {
    private App app;
    /**
     * identify() sets this, and an action that recreates the activity replaces it, so returnResult
     * reads the live instance.
     */
    private SCAActivity prompt;

    @Before
    public void start() {
        app = new App();
    }

    @Test
    public void flagAndId() {
        // The flag defaults to the text false and returns whatever string was stored, here 1.
        assertEquals("false", app.exec("SCA", "getFlag", "[]").last());
        assertEquals("OK", app.exec("SCA", "updateFlag", "[\"1\"]").last());
        assertEquals("1", app.exec("SCA", "getFlag", "[]").last());
        String id = app.exec("SCA", "generateID", "[]").last();
        // Round-tripping through UUID.fromString checks the id is a canonical UUID string, and a
        // second call must give a different one.
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, app.exec("SCA", "generateID", "[]").last());
    }

    @Test
    public void checkAvailability() {
        assertEquals("true", app.exec("SCA", "checkAvailability", "[]").last());
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class));
        // With the shadow reporting no biometric capability, checkAvailability answers
        // SCA_NO_HARDWARE_DETECTED instead of true.
        sensor.setCanAuthenticate(false);
        assertEquals(ErrorCode.SCA_NO_HARDWARE_DETECTED.toString(), app.exec("SCA", "checkAvailability", "[]").last());
    }

    @Test
    public void signedTextVerifiesWithTheGeneratedKey() throws Exception {
        String publicKey = app.exec("SCA", "generateKeyPair", "[\"ana\"]").last();
        String signature = app.exec("SCA", "signText", "[\"hola\",\"ana\"]").last();

        // The public key comes back as Base64 of an X.509 encoding and must be a 2048-bit RSA key.
        // The signature is Base64 SHA256withRSA over the UTF-8 bytes of the text, signed with the
        // key made for alias ana.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        assertEquals(2048, ((RSAPublicKey) key).getModulus().bitLength());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update("hola".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));
        // The same signature must fail for different text.
        verifier.update("adios".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(Base64.getDecoder().decode(signature)));

        // Signing with an alias that has no generated key answers SCA_SIGN_NO_PRIVATEKEY.
        assertEquals(ErrorCode.SCA_SIGN_NO_PRIVATEKEY.toString(), app.exec("SCA", "signText", "[\"hola\",\"bea\"]").last());
    }

    /** Starts an identification from Cordova's thread pool, lets the finger act, gives the answer. */
    private App.Answers identify(Runnable finger) throws InterruptedException {
        App.Answers answers = app.exec("SCA", "startIdentification", "[\"Firmar\",\"Pon el dedo\"]");
        // Waits up to 500 rounds of 10 ms, five seconds in all, for the start request, since the
        // action reaches the activity from a pool thread.
        for (int i = 0; i < 500 && shadowOf(app.activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        prompt = app.startedForResult(SCAActivity.class);
        // The prompt's title is the first argument of startIdentification.
        assertEquals("Firmar", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        finger.run();
        // Handing SCAActivity's result back to the calling activity is what produces the answer,
        // so answers is filled only after this.
        app.returnResult(prompt);
        return answers;
    }

    @Test
    public void startIdentification() throws Exception {
        App.Answers answers = identify(ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully);
        assertTrue(answers.ok());
        assertEquals("OK", answers.last());
    }

    @Test
    public void aPromptRecreatedWhileShowingStillAnswers() throws Exception {
        App.Answers answers = identify(() -> {
            // The activity is recreated while the prompt is showing; a success on the new instance
            // must still answer OK.
            prompt = app.recreateStarted();
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        });
        assertEquals("OK", answers.last());
    }

    @Test
    public void eachPromptOutcomeGivesItsAnswer() throws Exception {
        // The negative button counts as a user cancel, so ok() is true with KO. Permanent lockout
        // fails with lockout, and hardware unavailable answers error.
        App.Answers cancel = identify(() -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "c"));
        assertTrue(cancel.ok());
        assertEquals("KO", cancel.last());
        App.Answers lockout = identify(() -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT_PERMANENT, "l"));
        assertFalse(lockout.ok());
        assertEquals("lockout", lockout.last());
        assertEquals("error", identify(() -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_HW_UNAVAILABLE, "h")).last());
        App.Answers rejected = identify(() -> {
            // Five failed fingers in a row: the activity stays open after each of the first four
            // and is finishing only after the fifth (i == 4), which answers error.
            for (int i = 0; i < 5; i++) {
                ShadowBiometricPrompt.failCurrentSessionOnce();
                App.idle();
                assertEquals(i == 4, prompt.isFinishing());
            }
        });
        assertEquals("error", rejected.last());
    }

    @Test
    public void unknownAction() {
        // An action the plugin doesn't know answers SCA_GENERIC_NO_FUNCTION.
        assertEquals(ErrorCode.SCA_GENERIC_NO_FUNCTION.toString(), app.exec("SCA", "nope", "[]").last());
    }
}
