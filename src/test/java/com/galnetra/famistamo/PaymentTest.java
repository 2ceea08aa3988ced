/*
 * Tests the Payment controller through the router and the page events. It covers the product list,
 * the busy code 16, cancelled and paid purchases, purchases kept in shared preferences until
 * SendPurchase consumes them, and a failed consume. BillingClient.payNextFlow makes the next
 * purchase flow pay; without it, a flow ends cancelled.
 */
package com.galnetra.famistamo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;

import fun.enza.webview.EnzaWebView;
import fun.enza.webview.c.UrlRouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PaymentTest extends AppHarness {
    private static final String PAYMENT = "famistamo://Payment/";

    /** The JSON of the last event named name that reached the page. */
    private JSONObject answer(String name) throws Exception {
        String event = pageGot(name);
        // An event reads like script: window.onEZNativeData("name",{...}). The JSON runs from
        // after the first comma to before the closing parenthesis, and this relies on the name
        // having no comma.
        return new JSONObject(event.substring(event.indexOf(',') + 1, event.length() - 1));
    }

    private SharedPreferences keptPurchases() {
        // Kept purchases are stored under their product id, each as JSON with a "purchase" object.
        return activity.getSharedPreferences("biloba_payment_fun.enza.webview", 0);
    }

    @Test
    public void productListAnswersWithTheCataloguesProductsInRequestOrder() throws Exception {
        assertTrue(navigate(PAYMENT + "requestProductList?argument=famistamo.gem.500,no.such.sku,famistamo.gem.100"));

        JSONObject answer = answer("onProductDetailsResponse");
        assertEquals(0, answer.getInt("responseCode"));
        assertEquals(0, answer.getJSONObject("androidStoreResponse").getInt("responseCode"));
        assertEquals("argument=famistamo.gem.500,no.such.sku,famistamo.gem.100", answer.getString("urlSchemeParameter"));
        JSONArray products = new JSONArray(answer.getString("productDetailList"));
        // The unknown SKU is dropped, and the two products that remain come back in the order they
        // were requested.
        assertEquals(2, products.length());
        assertEquals("famistamo.gem.500", products.getJSONObject(0).getString("productId"));
        assertEquals("famistamo.gem.100", products.getJSONObject(1).getString("productId"));
    }

    @Test
    public void requestsWhileBusyGetCode16AndRequestsWithoutArgumentsAreNotHandled() throws Exception {
        // Calling handleUrl directly skips navigate's idle, so the first request is still waiting
        // for the store when the next two arrive.
        UrlRouter router = ((EnzaWebView) webView).getRouter();
        assertTrue(router.handleUrl(PAYMENT + "requestProductList?argument=famistamo.gem.100"));
        assertTrue(router.handleUrl(PAYMENT + "requestProductList?argument=famistamo.gem.500"));
        // A second request while one is pending gets 16, and so does a purchase started at that
        // time.
        assertEquals(16, answer("onProductDetailsResponse").getInt("responseCode"));
        assertTrue(router.handleUrl(PAYMENT + "startPurchase?argument=famistamo.gem.500,inapp"));
        assertEquals(16, answer("onEndPurchase").getInt("responseCode"));

        // Idling delivers the first request's store answer with code 0, and that now becomes the
        // last onProductDetailsResponse.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, answer("onProductDetailsResponse").getInt("responseCode"));

        assertFalse(navigate(PAYMENT + "requestProductList"));
        // startPurchase needs both a product id and a type, so a single value is not handled.
        assertFalse(navigate(PAYMENT + "startPurchase?argument=famistamo.gem.100"));
    }

    @Test
    public void anUnpaidPurchaseEndsCancelled() throws Exception {
        assertTrue(navigate(PAYMENT + "startPurchase?argument=famistamo.gem.1200,inapp"));

        JSONObject answer = answer("onEndPurchase");
        // The store's cancel status 1 maps to 1 through ResponseCodes.
        assertEquals(1, answer.getInt("responseCode"));
        assertEquals("argument=famistamo.gem.1200,inapp", answer.getString("urlSchemeParameter"));
        assertTrue(keptPurchases().getAll().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsKeptListedAndConsumedWhenThePageSendsIt() throws Exception {
        BillingClient.payNextFlow();
        assertTrue(navigate(PAYMENT + "startPurchase?argument=famistamo.gem.100,inapp"));

        JSONObject purchase = new JSONObject(answer("onSendPurchase").getString("purchase"));
        assertEquals("famistamo.gem.100", purchase.getString("productId"));
        String token = purchase.getString("purchaseToken");
        // The kept entry holds the same token that the page received.
        JSONObject kept = new JSONObject(keptPurchases().getString("famistamo.gem.100", "{}"));
        assertEquals(token, kept.getJSONObject("purchase").getString("purchaseToken"));

        assertTrue(navigate(PAYMENT + "requestProductHistoryList"));
        JSONObject history = answer("onProductHistoryResponse").getJSONObject("receiptHistoryList");
        // History lists each kept entry's JSON text under its product id.
        assertEquals(kept.toString(), history.getString("famistamo.gem.100"));

        assertTrue(navigate(PAYMENT + "SendPurchase?argument=famistamo.gem.100,inapp," + token));
        assertEquals(0, answer("onEndPurchase").getInt("responseCode"));
        // A successful consume answers 0 and removes the kept entry.
        assertFalse(keptPurchases().contains("famistamo.gem.100"));
    }

    @Test
    public void anOwnedPurchaseComesFromTheHistoryAndATokenTheStoreDoesNotOwnFails() throws Exception {
        BillingClient.payNextFlow();
        navigate(PAYMENT + "startPurchase?argument=famistamo.gem.500,inapp");
        String token = new JSONObject(answer("onSendPurchase").getString("purchase")).getString("purchaseToken");
        PageWebView.events.clear();

        assertTrue(navigate(PAYMENT + "requestConnectionClose"));
        assertTrue(navigate(PAYMENT + "startPurchase?argument=famistamo.gem.500,inapp"));
        // The purchase was never consumed, so after a reconnect, starting the same product returns
        // the owned purchase with its old token.
        assertEquals(token, new JSONObject(answer("onSendPurchase").getString("purchase")).getString("purchaseToken"));

        assertTrue(navigate(PAYMENT + "SendPurchase?argument=famistamo.gem.500,inapp,not-owned"));
        JSONObject answer = answer("onEndPurchase");
        assertEquals(15, answer.getInt("responseCode"));
        // The store answers 8, which ResponseCodes sends to its default case, so the page gets 15.
        assertEquals(8, answer.getJSONObject("androidStoreResponse").getInt("responseCode"));
        assertFalse(keptPurchases().contains("famistamo.gem.500"));
    }
}
