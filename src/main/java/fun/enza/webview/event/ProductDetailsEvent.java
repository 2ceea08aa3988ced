/*
 * Reports the outcome of a product list query: toJson combines a response code, the store's raw
 * response and one text entry per product under fixed keys, which the base class then prefixes
 * with the event name.
 */
package fun.enza.webview.event;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetailsEvent extends Event {
    private final int responseCode;
    private final JSONObject androidStoreResponse;
    private final List<SkuDetails> productDetails;

    public ProductDetailsEvent(int responseCode, JSONObject androidStoreResponse, List<SkuDetails> productDetails, String urlSchemeParameter) {
        super("onProductDetailsResponse", urlSchemeParameter);
        this.responseCode = responseCode;
        this.androidStoreResponse = androidStoreResponse;
        this.productDetails = productDetails;
    }

    @Override
    protected JSONObject toJson() {
        /* Each entry is the product's text form without its "SkuDetails: " prefix */
        List<String> details = new ArrayList<>();

        // A null list, as sent for failed queries and duplicate requests, still yields an empty
        // productDetailList array.
        if (productDetails != null) {
            for (SkuDetails product : productDetails) {
                // replaceFirst takes a regular expression; this pattern has no special characters,
                // so it matches the literal text.
                details.add(product.toString().replaceFirst("SkuDetails: ", ""));
            }
        }

        JSONObject json = new JSONObject();

        try {
            json.put("responseCode", responseCode);
            json.put("androidStoreResponse", androidStoreResponse);
            json.put("productDetailList", details);
        } catch (Exception e) {
            return null;
        }

        return json;
    }
}
