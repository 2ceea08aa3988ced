/*
 * Forwards Activity lifecycle states to the page of the one WebView held in a static field; each
 * setWebView call replaces that view.
 */
package fun.enza.webview;

import android.app.Activity;
import android.webkit.WebView;

import fun.enza.webview.event.Event;

public class LifecycleBridge {
  private static WebView webView;

  public enum LifecycleState {
    UNKNOWN(-1),
    CREATE(1),
    DESTROY(2),
    START(3),
    STOP(4),
    SUSPENDED(5),
    RESUMED(6);

    public final int code;

    LifecycleState(int code) {
      this.code = code;
    }

  }

  public static void setWebView(WebView webView) {
    LifecycleBridge.webView = webView;
  }

  /**
   * Does nothing until setWebView has run. Unlike JsBridge.dispatch, it skips the handler check
   * and calls the function directly.
   */
  public static void dispatchLifecycle(Activity activity, LifecycleState state) {
    if (LifecycleBridge.webView == null) return;

    Event e = new fun.enza.webview.event.LifecycleEvent(state);
    JsBridge.evaluate(activity, LifecycleBridge.webView, e.toString(), null);
  }

}
