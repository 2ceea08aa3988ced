/*
 * Callback that is notified with a ResponseAction and its associated URL string.
 */
package fun.enza.webview.b.a;

import fun.enza.webview.payment.PaymentController.ResponseAction;

public interface LoadCallback {
    public void onLoad(ResponseAction action, String url);
}
