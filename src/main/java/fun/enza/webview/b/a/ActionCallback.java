/*
 * Callback contract that hands implementers a ResponseAction together with its request string.
 */
package fun.enza.webview.b.a;

import fun.enza.webview.payment.PaymentController.ResponseAction;

public interface ActionCallback {
    public void onAction(ResponseAction action, String request) ;
}
