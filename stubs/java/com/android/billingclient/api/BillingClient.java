// Stand-in for Play Billing 1.x (a billing service; not served here). A store with the catalogue in
// catalogue.json beside this file, whose user pays for nothing: every purchase flow is closed
// unpaid, unless a test's own call to payNextFlow() pays the next one. Owned purchases are kept for
// the process, as the store keeps them for the account. Listeners are called on the main looper
// after the call returns. Status codes: 0 OK, 1 user cancelled, 4 item unavailable, 7 item already
// owned, 8 item not owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /** Purchases bought and not consumed, by product id. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNext = false;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Pays the next purchase flow; for tests only. */
    public static synchronized void payNextFlow() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the client. */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(0));
    }

    /** Whether the client is connected. */
    public boolean a() {
        return ready;
    }

    /** Ends the connection. */
    public void b() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            JSONObject product = catalogue().get(sku);
            if (product != null && product.optString("type").equals(params.skuType)) {
                details.add(new SkuDetails(product.toString()));
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(0, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!catalogue().containsKey(params.sku)) {
            return 4;
        }
        synchronized (BillingClient.class) {
            if (owned.containsKey(params.sku)) {
                return 7;
            }
            if (!payNext) {
                main.post(() -> listener.onPurchasesUpdated(1, null));
                return 0;
            }
            payNext = false;
            Purchase purchase = newPurchase(params);
            owned.put(params.sku, purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(0, purchases));
            return 0;
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        int code = 8;
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                if (entry.getValue().b().equals(purchaseToken)) {
                    owned.remove(entry.getKey());
                    code = 0;
                    break;
                }
            }
        }
        final int responseCode = code;
        main.post(() -> consumeListener.onConsumeResponse(responseCode, purchaseToken));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                if (catalogue().get(purchase.a()).optString("type").equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(0, purchases));
    }

    private static Purchase newPurchase(BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", params.sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            // The stand-in holds no signing key, so the signature is empty.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, JSONObject> catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray products = new JSONArray(scanner.useDelimiter("\\A").next());
            Map<String, JSONObject> byId = new LinkedHashMap<>();
            for (int i = 0; i < products.length(); i++) {
                byId.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
            }
            return byId;
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json unreadable", e);
        }
    }
}
