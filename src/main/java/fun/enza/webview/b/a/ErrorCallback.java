/*
 * Callback that reports a failure message for a given ResponseAction.
 */
package fun.enza.webview.b.a;

import fun.enza.webview.payment.PaymentController.ResponseAction;

public interface ErrorCallback {
    public void onError(ResponseAction action, String msg);
}
