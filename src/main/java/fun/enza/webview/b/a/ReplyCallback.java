/*
 * Callback that receives the response string for a given ResponseAction.
 */
package fun.enza.webview.b.a;

import fun.enza.webview.payment.PaymentController.ResponseAction;

public interface ReplyCallback {
    public void onReply(ResponseAction action, String response);
}
