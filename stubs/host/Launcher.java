/*
 * Stand-in for the phone's launcher and share sheet, for the README's start command: starts
 * MainActivity, or shares the text of -Dshare to it, and prints what its WebView and bridge hold.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garremex.pocket.MainActivity;
import com.getcapacitor.Bridge;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

  @Test
  public void start() throws Exception {
    String share = System.getProperty("share");
    Intent intent = share == null
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
    Bridge bridge = Robolectric.buildActivity(MainActivity.class, intent).setup().get().getBridge();
    ShadowWebView webView = shadowOf(bridge.getWebView());
    Field plugins = Bridge.class.getDeclaredField("plugins");
    plugins.setAccessible(true);
    System.out.println("started by: " + intent);
    System.out.println("page loaded: " + webView.getLastLoadedUrl());
    System.out.println("last JavaScript sent: " + webView.getLastEvaluatedJavascript());
    System.out.println("plugins: " + new TreeSet<>(((Map<?, ?>) plugins.get(bridge)).keySet()));
  }
}
