/*
 * Exposes two JS calls to the page. isAvailable reports whether the device can authenticate with a
 * weak biometric or its screen-lock credential. verify shows the system prompt and settles the
 * call from the prompt's callback. Both use the same ALLOWED mask, so a true from isAvailable
 * means verify can offer the same methods.
 */
package com.garremex.pocket;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Verifies the device owner with the system's native biometric / device-
 * credential prompt (fingerprint, face, or PIN/pattern as fallback).
 */
@CapacitorPlugin(name = "PocketBiometric")
public class PocketBiometricPlugin extends Plugin {

  // WEAK biometric OR device credential — allows fingerprint/face and falls
  // back to the device's PIN/pattern/password.
  private static final int ALLOWED = BiometricManager.Authenticators.BIOMETRIC_WEAK
      | BiometricManager.Authenticators.DEVICE_CREDENTIAL;

  @PluginMethod
  public void isAvailable(PluginCall call) {
    // Any status other than BIOMETRIC_SUCCESS, such as no enrolled biometric and no screen lock,
    // becomes available false.
    int result = BiometricManager.from(getContext()).canAuthenticate(ALLOWED);
    JSObject ret = new JSObject();
    ret.put("available", result == BiometricManager.BIOMETRIC_SUCCESS);
    call.resolve(ret);
  }

  @PluginMethod
  public void verify(PluginCall call) {
    FragmentActivity activity = getActivity();
    // BiometricPrompt needs a FragmentActivity to host its dialog, so without one the call fails
    // at once.
    if (activity == null) {
      call.reject("no-activity");
      return;
    }
    String title = call.getString("title", "Unlock Pocket");

    // The prompt is built and shown on the main thread, since the plugin method may run on another
    // thread.
    activity.runOnUiThread(() -> {
      // No negative button is set, because the builder refuses one when DEVICE_CREDENTIAL is
      // allowed.
      BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
          .setTitle(title)
          .setAllowedAuthenticators(ALLOWED)
          .build();
      BiometricPrompt prompt = new BiometricPrompt(activity,
          ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
              JSObject ret = new JSObject();
              ret.put("verified", true);
              call.resolve(ret);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
              // Rejects with the system message and the numeric error code as a string. A
              // cancelled prompt also lands here.
              call.reject(String.valueOf(errString), String.valueOf(errorCode));
            }
          });
      // onAuthenticationFailed is not overridden, so an unrecognised finger leaves the prompt open
      // and the call settles only on success or error.
      prompt.authenticate(info);
    });
  }
}
