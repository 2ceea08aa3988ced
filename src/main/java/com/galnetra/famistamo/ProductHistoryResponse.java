/*
 * Event named onProductHistoryResponse whose JSON gives response code 0 and a receiptHistoryList
 * object copied entry by entry from the stored purchases.
 */
package com.galnetra.famistamo;

import java.util.Map;

import org.json.JSONObject;

public class ProductHistoryResponse extends fun.enza.webview.event.Event {
    private final Map<String, ?> history;
    private final int responseCode = 0;
    public ProductHistoryResponse(Map<String, ?> history, String urlSchemeParameter) {
        super("onProductHistoryResponse", urlSchemeParameter);
        this.history = history;
    }

    @Override
    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject itemKeys = new JSONObject();
        try {
            json.put("responseCode", responseCode);
            if (history.size() > 0) {
                for (Map.Entry<String, ?> entry : history.entrySet()) {
                    // Values stay strings, so each SKU maps to its stored JSON text rather than a
                    // nested object; an empty map yields an empty list object.
                    itemKeys.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("receiptHistoryList", itemKeys);
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
