/*
 * Copies text from ACTION_SEND intents into one static slot that all plugin instances share, and
 * lets JS drain it. receive and take both lock on the class, so a share that arrives during a read
 * is either returned by that read or left for the next one. It is never returned twice.
 */
package com.garremex.pocket;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Receives text shared from another app via the Android share sheet.
 *
 * MainActivity hands launch and new intents to receive(), which extracts the
 * shared text into a single in-memory slot. The JS side drains it by calling
 * the "take" method; the slot is cleared on read.
 */
@CapacitorPlugin(name = "PocketShare")
public class PocketSharePlugin extends Plugin {

  // Hard cap on shared-text length. Oversized shares are clipped, not
  // rejected.
  private static final int LIMIT = 2000;

  // Pending shared text, awaiting the JS side. Single slot: only the most
  // recent share is kept.
  private static String waiting = null;

  /** Pull shared text out of a launch/new intent and stash it. */
  static synchronized boolean receive(Intent intent) {
    // Other actions, such as a normal launcher start, return false and leave any pending share
    // untouched.
    if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) return false;

    // Intents relaunched from the recents history carry their old extras;
    // ignore them so a past share isn't picked up again.
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      return false;
    }

    CharSequence shared = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
    // Consume the extra so it can't be re-read from the same Intent instance.
    intent.removeExtra(Intent.EXTRA_TEXT);

    // Missing or blank text returns false without clearing an earlier unread share.
    if (shared == null || shared.toString().trim().isEmpty()) return false;

    String s = shared.toString().trim();
    // Clipping happens after trimming, so a 2500-character share is stored as its first 2000
    // characters.
    if (s.length() > LIMIT) s = s.substring(0, LIMIT);
    waiting = s;
    return true;
  }

  /**
   * Hand pending shared text to JS and clear it. Resolves with an empty string
   * when nothing is pending.
   */
  @PluginMethod
  public void take(PluginCall call) {
    JSObject out = new JSObject();
    synchronized (PocketSharePlugin.class) {
      // receive never stores blank text, so an empty string here always means nothing is pending.
      out.put("text", waiting == null ? "" : waiting);
      waiting = null;
    }
    // The call is resolved outside the lock, so the lock is held only while the slot is read and
    // cleared.
    call.resolve(out);
  }
}
