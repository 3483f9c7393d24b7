/*
 * Hosts the Capacitor bridge with the app's biometric and share plugins registered, and sends
 * every incoming intent to PocketSharePlugin.receive, both the one that launched the activity and
 * any delivered while it runs.
 */
package com.garremex.pocket;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Register the app's own plugins before the bridge starts.
    registerPlugin(PocketBiometricPlugin.class);
    registerPlugin(PocketSharePlugin.class);
    // Pick up a share that cold-launched the app. Stash it for the JS side
    // to take later.
    PocketSharePlugin.receive(getIntent());
    // The cold-launch share is already in the static slot before the bridge loads the page, so the
    // first take call can return it.
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // App was already running when the share arrived. Stash the text, then
    // notify the open WebView.
    if (PocketSharePlugin.receive(intent) && getBridge() != null) {
      // No event is sent on cold launch, so the page must call take on its own then.
      getBridge().triggerWindowJSEvent("pocketShared");
    }
  }
}
