/*
 * Drives MainActivity under Robolectric as the page's JavaScript would. start builds the activity
 * from an intent and keeps its shadow WebView. call posts a JSON message to the "androidBridge"
 * interface, and sent drains the loopers and returns the last script the bridge evaluated, which
 * carries the plugin's answer or an event. Each test must call start first, because call, take and
 * sent read the app and webView fields it sets.
 */
package com.garremex.pocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Runs the jobs through MainActivity, calling its plugins the way the page's JavaScript does. */
@RunWith(RobolectricTestRunner.class)
public class PocketTest {

  /**
   * Kept so that a test can deliver later intents to the running activity with newIntent.
   */
  private ActivityController<MainActivity> app;
  private ShadowWebView webView;

  private static Intent share(String text) {
    return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
  }

  private Bridge start(Intent intent) {
    app = Robolectric.buildActivity(MainActivity.class, intent).setup();
    webView = shadowOf(app.get().getBridge().getWebView());
    return app.get().getBridge();
  }

  /**
   * Every looper is idled, then the main looper, so work handed between threads has reached the
   * WebView before reading. Only the last script is returned, so any earlier one is lost.
   */
  private String sent() {
    for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    ShadowLooper.idleMainLooper();
    return webView.getLastEvaluatedJavascript();
  }

  /**
   * The callbackId is always "1", and options is spliced in raw, so it must be valid JSON object
   * text.
   */
  private String call(String plugin, String method, String options) {
    ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\"1\","
        + "\"pluginId\":\"" + plugin + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    return sent();
  }

  private String take() {
    return call("PocketShare", "take", "{}");
  }

  @Test
  public void startsTheBridgeWithBothPlugins() {
    Bridge bridge = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    assertNotNull(bridge.getPlugin("PocketShare"));
    assertNotNull(bridge.getPlugin("PocketBiometric"));
    assertEquals("https://localhost", webView.getLastLoadedUrl());
  }

  @Test
  public void coldLaunchShareGoesToTheFirstTakeOnly() {
    start(share("  a note  "));
    // The cold-launch text comes back trimmed to "a note" on the first take only. The second take
    // answers with an empty string.
    assertTrue(take().contains("\"data\":{\"text\":\"a note\"}"));
    assertTrue(take().contains("\"data\":{\"text\":\"\"}"));
  }

  @Test
  public void shareWhileRunningSendsTheEventThenTake() {
    start(new Intent());
    app.newIntent(share("second"));
    // A share that arrives while the activity runs sends no text. It fires the pocketShared event,
    // and the page then calls take to fetch it.
    assertEquals("window.Capacitor.triggerEvent(\"pocketShared\", \"window\")", sent());
    assertTrue(take().contains("\"text\":\"second\""));
  }

  @Test
  public void receiveIgnoresOtherIntentsKeepsUnreadSharesAndClips() {
    start(new Intent());
    String empty = take();
    app.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, "view"));
    app.newIntent(share("old").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
    app.newIntent(share(" "));
    // A VIEW intent, a share launched from history and a whitespace-only share send no script, so
    // the last one is still the earlier empty take.
    assertEquals(empty, sent());
    String text = "x".repeat(2500);
    app.newIntent(share(" " + text));
    app.newIntent(share(null));
    // The leading space is trimmed and the 2500 characters are cut to 2000. The null share that
    // follows leaves that unread text in place.
    assertTrue(take().contains("\"text\":\"" + text.substring(0, 2000) + "\""));
  }

  @Test
  public void isAvailableFollowsTheDevice() {
    start(new Intent());
    assertTrue(call("PocketBiometric", "isAvailable", "{}").contains("\"available\":true"));
    ShadowBiometricManager device = Shadow.extract(app.get().getSystemService(BiometricManager.class));
    device.setCanAuthenticate(false);
    assertTrue(call("PocketBiometric", "isAvailable", "{}").contains("\"available\":false"));
  }

  @Test
  public void verifyResolvesOnSuccess() {
    start(new Intent());
    call("PocketBiometric", "verify", "{\"title\":\"Open notes\"}");
    assertEquals("Open notes", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    assertTrue(sent().contains("\"data\":{\"verified\":true}"));
  }

  @Test
  public void verifyRejectsACancelWithMessageAndCode() {
    start(new Intent());
    call("PocketBiometric", "verify", "{}");
    // With no title in the options, the prompt uses "Unlock Pocket".
    assertEquals("Unlock Pocket", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled by user");
    String answer = sent();
    // The numeric error 10 is passed back as the string "10" in code, beside the error message.
    assertTrue(answer, answer.contains("\"message\":\"Cancelled by user\",\"code\":\"10\""));
  }
}
