package fun.enza.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The WebView's chrome client; the platform's defaults serve the page.
 */
public class EnzaWebChromeClient extends WebChromeClient {
    public EnzaWebChromeClient(Activity activity) {
        super();
    }
}
