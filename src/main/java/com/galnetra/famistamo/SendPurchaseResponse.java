/*
 * Event named onSendPurchase that hands one billing purchase to the page.
 */
package com.galnetra.famistamo;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

public class SendPurchaseResponse extends fun.enza.webview.event.Event {
    private final int responseCode;
    private final Purchase purchase;

    public SendPurchaseResponse(String urlSchemeParameter, int responseCode, Purchase purchase) {
        super("onSendPurchase", urlSchemeParameter);
        this.responseCode = responseCode;
        this.purchase = purchase;
    }

    @Override
    protected JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("responseCode", responseCode);
            // The original JSON goes in as a string, not as a parsed object as in the stored copy;
            // a null purchase throws here and toJson returns null.
            json.put("purchase", purchase.getOriginalJson());
            json.put("signature", purchase.getSignature());
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
