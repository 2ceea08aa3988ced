/*
 * Connects web page payment requests to the billing client and reports results back as events.
 * invoke routes "requestProductList" and "startPurchase"; each opens or reuses a connection
 * through runWhenConnected, then chains asynchronous steps: a product details query, or a purchase
 * flow followed by acknowledgement, consumption and a reply, with the four abstract send*Event
 * hooks letting a subclass decide each step. Each callback downgrades Retry to Notification once
 * the shared, lock-guarded retry count runs out. The busy flag is set when a connection starts and
 * cleared by endConnection, so overlapping requests get code 16 duplicate events.
 */
package fun.enza.webview.payment;

import android.app.Activity;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.newrelic.agent.android.NewRelic;

import fun.enza.webview.JsBridge;
import fun.enza.webview.c.UrlController;
import fun.enza.webview.event.EndPurchaseEvent;
import fun.enza.webview.event.Event;
import fun.enza.webview.event.ProductDetailsEvent;
import fun.enza.webview.b.a.ActionCallback;
import fun.enza.webview.b.a.ErrorCallback;
import fun.enza.webview.b.a.LoadCallback;
import fun.enza.webview.b.a.ProgressListener;
import fun.enza.webview.b.a.ReplyCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class PaymentController implements UrlController {
    /**
     * invoke returns false only for Failed; a duplicate request still counts as accepted.
     */
    public enum PurchaseResult {
        Success,
        DuplicateExecuteFailure,
        Failed
    }

    /**
     * Continuation moves to the next step, Retry repeats the current one while retries remain,
     * Notification reports the failure, and Interruption means a handler already started another
     * path, so the caller does nothing more.
     */
    public enum ResponseAction {
        Continuation,
        Retry,
        Notification,
        Interruption
    }

    /**
     * Guarded by lock; set to maxRetries whenever invoke starts a request and lowered by
     * consumeRetry, never below zero.
     */
    private int retriesLeft;
    private final int maxRetries;
    /**
     * Null whenever no connection is held; isConnected and runWhenConnected rely on that to decide
     * whether to connect.
     */
    private BillingClient billingClient;

    protected final Activity activity;
    protected final WebView webView;
    /**
     * Set by startPurchase before connecting and cleared by reportPurchaseResult; the purchase
     * listeners compare each purchase's a() value against skuId.
     */
    protected String skuId;
    protected String skuType;
    /**
     * Read by every report when it builds an event, so results carry the payload of the request
     * that started them.
     */
    protected String developerPayload;

    /**
     * True from the start of a connection until endConnection clears it; while set, new requests
     * are rejected as duplicates.
     */
    private boolean busy = false;
    private Object lock = new Object();

    public PaymentController(Activity activity, WebView webView, int maxRetries) {
        this.activity = activity;
        this.webView = webView;
        this.maxRetries = maxRetries;
    }

    /**
     * Leaves a NewRelic breadcrumb such as "callOnStartPurchase: " followed by the event's
     * toString text.
     */
    private void logEvent(String action, Event event) {
        NewRelic.recordBreadcrumb(action + ": " + event.toString());
    }

    protected void resetRetries() {
        synchronized (lock) {
            retriesLeft = maxRetries;
        }
    }

    /**
     * Floors at zero; callers test hasRetries first, so maxRetries 2 allows two repeats (2 to 1, 1
     * to 0) and a third Retry becomes Notification.
     */
    protected void consumeRetry() {
        synchronized (lock) {
            if (retriesLeft > 0) {
                --retriesLeft;
            }
        }
    }

    protected final boolean hasRetries() {
        synchronized (lock) {
            return retriesLeft > 0;
        }
    }

    protected boolean isBusy() {
        return busy;
    }

    private void setBusy(boolean flag) {
        busy = flag;
    }

    private void markBusy() {
        setBusy(true);
    }

    private void markIdle() {
        setBusy(false);
    }

    @Override
    public boolean invoke(String actionName, String skuArgs, String developerPayload) {
        // The "Payment_" prefix matches getControllerName, e.g. "startPurchase" becomes
        // "Payment_startPurchase"; any other name leaves the result Failed and returns false.
        String method = "Payment_" + actionName;
        PurchaseResult result = PurchaseResult.Failed;

        switch (method) {
            case "Payment_requestProductList" -> result = queryProductList(skuArgs, developerPayload);
            case "Payment_startPurchase" -> result = startPurchase(skuArgs, developerPayload);
        }

        // Retries are reset and the payload stored only for a request that actually started, so a
        // duplicate never replaces the payload that the running request's later reports read from
        // the field.
        if (result == PurchaseResult.Success) {
            resetRetries();
            this.developerPayload = developerPayload;
        }

        return (result != PurchaseResult.Failed);
    }

    private final void connectAndRun(final ProgressListener operation) {
        // Any earlier client is ended and dropped first and, when one existed, busy is cleared
        // before markBusy below sets it again.
        endConnection();

        /* A new billing client is built for every connection */
        PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int statusCode, List<Purchase> purchases) {
                // handlePurchaseResponse returns Interruption for a cancel, which matches no
                // branch here because the cancel report is already under way.
                ResponseAction action = handlePurchaseResponse(statusCode, purchases);

                if (action == ResponseAction.Retry && !hasRetries()) {
                    action = ResponseAction.Notification;
                }

                if (action == ResponseAction.Continuation) {
                    handlePurchases(purchases);
                } else if (action == ResponseAction.Retry) {
                    // Retry and Notification both report through notifyRequestError, which ends
                    // the connection and sends an end-of-purchase event.
                    reportRequestError(statusCode);
                } else if (action == ResponseAction.Notification) {
                    reportRequestError(statusCode);
                }
            }

            // Only the first purchase matching skuId is acknowledged; later entries are ignored.
            private void handlePurchases(List<Purchase> listOfPurchases) {
                for (Purchase entry : listOfPurchases) {
                    /* The purchase has to match the queried product */
                    if (entry.a().equals(skuId)) {
                        acknowledgePurchase(entry);
                        break;
                    }
                }
            }
            private void reportRequestError(int errorCode) {
                notifyRequestError(errorCode);
            }
        };

        // The listener is attached at build time, so purchase updates for this client reach the
        // handler above.
        billingClient = BillingClient.newBuilder(activity).setListener(purchaseListener).a();

        BillingClientStateListener callbackListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int statusCode) {
                ResponseAction action = handleSetupResponse(statusCode);

                // A Notification hands the status to operation.onProgress; every operation in this
                // class answers with notifyBillingError, so even a product list query reports a
                // setup failure as an end-of-purchase event.
                if (action == ResponseAction.Retry && !hasRetries()) {
                    action = ResponseAction.Notification;
                }

                if (action == ResponseAction.Continuation) {
                    if (operation != null) {
                        operation.run();
                    }
                } else if (action == ResponseAction.Retry) {
                    // One retry is spent and the connection restarted with this same listener, so
                    // the operation still runs once setup succeeds.
                    consumeRetry();
                    billingClient.startConnection(this);
                } else if (action == ResponseAction.Notification) {
                    /* The default behavior should be to notify upper level of a "NOTIFICATION" failure */
                    operation.onProgress(statusCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Dropping the reference makes isConnected false, so the next request builds a new
                // client.
                billingClient = null;
            }
        };

        // Busy is set before connecting and stays set until endConnection, reached through
        // reportProductList or reportPurchaseResult once the request finishes.
        markBusy();
        billingClient.startConnection(callbackListener);
    }

    public final void endConnection() {
        // With no client held nothing is ended and busy is left unchanged.
        if (billingClient == null) {
            return;
        }

        billingClient.b();
        billingClient = null;
        markIdle();
    }

    protected final boolean isConnected() {
        // A null client counts as disconnected; otherwise the client's a() result decides.
        return billingClient == null ? false : billingClient.a();
    }

    protected PurchaseResult queryProductList(String skuArgs, String developerPayload) {
        // e.g. "gem_a,gem_b" gives two SKUs; null or empty text gives Failed without any event.
        List<String> skuList = splitSkus(skuArgs);

        if (skuList == null) {
            return PurchaseResult.Failed;
        }

        // The busy check follows argument parsing, so malformed input fails without an event even
        // while another request runs.
        if (isBusy()) {
            reportDuplicateRequest(developerPayload);
            return PurchaseResult.DuplicateExecuteFailure;
        }

        runWhenConnected(new ProgressListener() {
            @Override
            public void run() {
                SkuDetailsParams.Builder paramsBuilder =
                        SkuDetailsParams.c();

                // The product type is always "inapp"; the builder is kept so a retry can build the
                // same params again.
                paramsBuilder.setSkusList(skuList)
                        .setType("inapp");

                SkuDetailsResponseListener queryListener =
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int statusCode, List<SkuDetails> detailsList) {
                                ResponseAction action = handleProductListResponse(statusCode, detailsList);

                                if (action == ResponseAction.Retry && !hasRetries()) {
                                    action = ResponseAction.Notification;
                                }

                                if (action == ResponseAction.Continuation) {
                                    reportProductList(statusCode, detailsList);
                                } else if (action == ResponseAction.Retry) {
                                    consumeRetry();
                                    billingClient.querySkuDetailsAsync(paramsBuilder.a(), this);
                                } else if (action == ResponseAction.Notification) {
                                    // A failed query is still reported through reportProductList,
                                    // with an empty product list.
                                    reportProductList(statusCode, null);
                                }
                            }
                        };

                billingClient.querySkuDetailsAsync(paramsBuilder.a(), queryListener);
            }

            @Override
            public void onProgress(int statusCode) {
                notifyBillingError(statusCode);
            }
        });

        // Success means the work was started; the outcome arrives later as an event.
        return PurchaseResult.Success;
    }

    private List<String> splitSkus(String skuArgs) {
        // String.split drops trailing empty parts, so "a,b," yields [a, b]; Arrays.asList gives a
        // fixed-size list.
        if (skuArgs == null || skuArgs.isEmpty()) {
            return null;
        }
        try {
            return Arrays.asList(skuArgs.split(","));
        } catch(Exception e) {
            return null;
        }
    }

    protected final void reportProductList(int statusCode, List<SkuDetails> detailsList) {
        // Ending the connection first clears busy, so a next request is accepted once this event
        // is sent.
        endConnection();
        // The event carries the mapped code as responseCode and the raw status inside
        // androidStoreResponse, e.g. status 0 gives {"responseCode":0} beside whatever
        // ResponseCodes.map returns for 0.
        int code = ResponseCodes.map(statusCode);
        JSONObject json = new JSONObject();

        try {
            json.put("responseCode", statusCode);
        } catch (Exception e) {
        }

        Event event = new ProductDetailsEvent(code, json, detailsList, developerPayload);
        logEvent("onRequestProductList", event);
        JsBridge.dispatch(activity, webView, event);
    }

    private void reportDuplicateRequest(String developerPayload) {
        // The literal 16 is used unmapped, and the connection and busy flag are left to the
        // request already running.
        Event event = new ProductDetailsEvent(16, null, null, developerPayload);
        logEvent("onRequestProductListWithDuplicateExecuteFailure", event);
        JsBridge.dispatch(activity, webView, event);
    }

    protected PurchaseResult startPurchase(String skuArgs, String developerPayload) {
        /* Split the SKU arguments into skuId and skuType */
        Map<String, String> tokens = parseSkuArgs(skuArgs);

        if (tokens == null) {
            return PurchaseResult.Failed;
        }

        if (isBusy()) {
            reportDuplicatePurchase(developerPayload);
            return PurchaseResult.DuplicateExecuteFailure;
        }

        String id = tokens.get("skuId");
        String type = tokens.get("skuType");

        // Stored in fields before connecting because the purchase and history listeners read them
        // after this method returns.
        skuId = id;
        skuType = type;

        runWhenConnected(new ProgressListener() {
            @Override
            public void run() {
                LoadCallback callback =
                        new LoadCallback() {
                            @Override
                            public void onLoad(ResponseAction action, String message) {
                                if (action == ResponseAction.Retry && !hasRetries()) {
                                    action = ResponseAction.Notification;
                                }

                                // Continuation launches the billing flow; Notification ends the
                                // purchase with code 15 and the hook's message.
                                if (action == ResponseAction.Continuation) {
                                    launchFlow();
                                } else if (action == ResponseAction.Retry) {
                                    consumeRetry();
                                    sendStartPurchaseEvent(this);
                                } else if (action == ResponseAction.Notification) {
                                    reportPurchaseError(15, message);
                                }
                            }

                            private void launchFlow() {
                                /* Create parameters that define the user-selected product and the type */
                                BillingFlowParams flowParams =
                                        BillingFlowParams.h()
                                                .b(type).a(id).a();

                                // handleResponseCode starts a lookup of the owned purchase for
                                // status 7; the action it returns is not branched on.
                                int code = billingClient.launchBillingFlow(activity, flowParams);
                                handleResponseCode(code);
                            }
                        };

                // The subclass hook decides through onLoad whether the flow may start.
                sendStartPurchaseEvent(callback);
            }

            @Override
            public void onProgress(int statusCode) {
                notifyBillingError(statusCode);
            }
        });

        return PurchaseResult.Success;
    }

    /* Expects "skuId,skuType"; returns null when the arguments cannot be split into both parts */
    protected Map<String, String> parseSkuArgs(String skuArgs) {
        try {
            Map<String, String> tokens = new HashMap<>();
            String[] parts;
            if (skuArgs != null) {
                parts = skuArgs.split(",");
            } else {
                parts = null;
            }
            // e.g. "gem_a,inapp" gives skuId gem_a and skuType inapp; "gem_a" or null throws
            // inside the try and yields null, and parts after the second are ignored.
            tokens.put("skuId", parts[0]);
            tokens.put("skuType", parts[1]);
            return tokens;
        } catch (Exception e) {
            return null;
        }
    }

    private void reportDuplicatePurchase(String developerPayload) {
        // A duplicate purchase gets an end-of-purchase event with the literal 16 and no responses;
        // the running purchase's state is untouched.
        Event event = new EndPurchaseEvent(16, null, null, developerPayload);
        logEvent("onStartPurchaseWithDuplicateExecuteFailure", event);
        JsBridge.dispatch(activity, webView, event);
    }

    // Broadcast the result
    private void reportPurchaseResult(int code, JSONObject json, String gameServerResponse) {
        // Ending the connection first clears busy so the next request is accepted.
        endConnection();
        // Forget the data that has been sent
        skuId = null;
        skuType = null;

        // The developerPayload field is not cleared here; it stays until the next started request
        // replaces it.
        Event event = new EndPurchaseEvent(code, json, gameServerResponse, developerPayload);
        logEvent("callOnStartPurchase", event);
        JsBridge.dispatch(activity, webView, event);
    }

    protected final void notifyBillingError(int statusCode) {
        // The mapped code becomes responseCode and the raw status goes into androidStoreResponse;
        // the three notify methods below build the same event and differ only in which step calls
        // them.
        int code = ResponseCodes.map(statusCode);
        JSONObject json = new JSONObject();

        try {
            json.put("responseCode", statusCode);
        } catch (Exception e) {
        }

        reportPurchaseResult(code, json, null);
    }

    protected final void notifyRequestError(int statusCode) {
        int code = ResponseCodes.map(statusCode);
        JSONObject json = new JSONObject();

        try {
            json.put("responseCode", statusCode);
        } catch (Exception e) {
        }

        reportPurchaseResult(code, json, null);
    }

    protected final void notifyConsumeError(int statusCode) {
        int code = ResponseCodes.map(statusCode);
        JSONObject json = new JSONObject();

        try {
            json.put("responseCode", statusCode);
        } catch (Exception e) {
        }

        reportPurchaseResult(code, json, null);
    }

    protected final void notifyHistoryError(int statusCode) {
        int code = ResponseCodes.map(statusCode);
        JSONObject json = new JSONObject();

        try {
            json.put("responseCode", statusCode);
        } catch (Exception e) {
        }

        reportPurchaseResult(code, json, null);
    }

    protected final void reportPurchaseError(int statusCode, String serverResponse) {
        // The code is passed unmapped: callers use 0 for a confirmed reply, 1 for a cancel and 15
        // when a hook reports failure.
        reportPurchaseResult(statusCode, null, serverResponse);
    }

    // Consume the purchase with the given token, then report it
    protected void consumePurchase(String purchaseToken) {
        runWhenConnected(new ProgressListener() {
            @Override
            public void run() {
                // Consumption is followed by sendPurchaseEvent; a Continuation reply ends the
                // purchase with code 0 and the hook's message as gameServerResponse.
                ConsumeResponseListener purchasesListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int result, String token) {
                        ResponseAction action = handleConsumeResponse(result, token);

                        if (action == ResponseAction.Retry && !hasRetries()) {
                            action = ResponseAction.Notification;
                        }

                        if (action == ResponseAction.Continuation) {
                            sendPurchaseReply();
                        } else if (action == ResponseAction.Retry) {
                            consumeRetry();
                            // Retry consumes the same token again with this listener.
                            billingClient.consumeAsync(token, this);
                        } else if (action == ResponseAction.Notification) {
                            notifyConsumeError(result);
                        }
                    }

                    private void sendPurchaseReply() {
                        ReplyCallback replyCallback = new ReplyCallback() {
                            @Override
                            public void onReply(ResponseAction action, String message) {
                                if (action == ResponseAction.Retry && !hasRetries()) {
                                    action = ResponseAction.Notification;
                                }

                                if (action == ResponseAction.Continuation) {
                                    reportPurchaseError(0, message);
                                } else if (action == ResponseAction.Retry) {
                                    sendPurchaseEvent(this);
                                } else if (action == ResponseAction.Notification) {
                                    reportPurchaseError(15, message);
                                }
                            }
                        };

                        sendPurchaseEvent(replyCallback);
                    }
                };

                billingClient.consumeAsync(purchaseToken, purchasesListener);
            }

            @Override
            public void onProgress(int statusCode) {
                notifyBillingError(statusCode);
            }
        });
    }

    // Query SKU data to check for any previous purchases
    private void queryOwnedPurchases(String skuId, String skuType) {
        // The skuId and skuType parameters shadow the fields; the query uses the parameter
        // skuType, while the match below reads the field through PaymentController.this.
        PurchaseHistoryResponseListener historyListener =
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int statusCode, List<Purchase> purchasesList) {
                        ResponseAction action = handleQueryPurchasesResponse(statusCode, purchasesList);

                        if (action == ResponseAction.Retry && !hasRetries()) {
                            action = ResponseAction.Notification;
                        }

                        if (action == ResponseAction.Continuation) {
                            handlePurchases(purchasesList);
                        } else if (action == ResponseAction.Retry) {
                            consumeRetry();
                            // Retry repeats the history query with the same type and listener.
                            billingClient.queryPurchaseHistoryAsync(skuType, this);
                        } else if (action == ResponseAction.Notification) {
                            notifyHistoryError(statusCode);
                        }
                    }

                    private void handlePurchases(List<Purchase> listOfPurchases) {
                        for (Purchase entry : listOfPurchases) {
                            /* The purchase has to match the queried skuId */
                            if (entry.a().equals(PaymentController.this.skuId)) {
                                acknowledgePurchase(entry);
                                break;
                            }
                        }
                    }
                };

        runWhenConnected(new ProgressListener() {
            @Override
            public void run() {
                billingClient.queryPurchaseHistoryAsync(skuType, historyListener);
            }

            @Override
            public void onProgress(int statusCode) {
                notifyBillingError(statusCode);
            }
        });
    }

    /**
     * A subclass hook approves the purchase through onError; Continuation consumes it using
     * purchase.b() as the token, Retry spends a retry and resends the hook, and Notification
     * reports code 15.
     */
    private void acknowledgePurchase(Purchase purchase) {
        ErrorCallback callback = new ErrorCallback() {
            @Override
            public void onError(ResponseAction action, String message) {
                if (action == ResponseAction.Retry && !hasRetries()) {
                    action = ResponseAction.Notification;
                }

                if (action == ResponseAction.Continuation) {
                    consumePurchase(purchase.b());
                } else if (action == ResponseAction.Retry) {
                    consumeRetry();
                    sendConsumeEvent(this, purchase);
                } else if (action == ResponseAction.Notification) {
                    reportPurchaseError(15, message);
                }
            }
        };

        sendConsumeEvent(callback, purchase);
    }

    /**
     * The cancel is reported only after the cancel hook answers: Continuation sends code 1 with
     * the hook's message, Notification code 15.
     */
    private void reportCancelledPurchase() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(ResponseAction action, String message) {
                if (action == ResponseAction.Retry && !hasRetries()) {
                    action = ResponseAction.Notification;
                }

                if (action == ResponseAction.Continuation) {
                    reportPurchaseError(1, message);
                } else if (action == ResponseAction.Retry) {
                    consumeRetry();
                    sendCancelEvent(this);
                } else if (action == ResponseAction.Notification) {
                    reportPurchaseError(15, message);
                }
            }
        };

        sendCancelEvent(callback);
    }

    /**
     * A live client runs the operation at once; otherwise a new connection is made and the
     * operation runs after setup succeeds.
     */
    private void runWhenConnected(final ProgressListener operation) {
        if (isConnected()) {
            if (operation != null) {
                operation.run();
            }
        } else {
            connectAndRun(operation);
        }
    }

    protected ResponseAction handleResponseCode(int statusCode) {
        if (statusCode == 7) {
            /* Item already owned: look up the existing purchase */
            queryOwnedPurchases(skuId, skuType);
            // Interruption keeps the caller from acting further while the history lookup drives
            // the rest of the purchase.
            return ResponseAction.Interruption;
        }
        return mapResponseCode(statusCode);
    }

    protected ResponseAction handlePurchaseResponse(int statusCode, List<Purchase> purchasesList) {
        /* The user cancelled the purchase flow */
        if (statusCode == 1) {
            reportCancelledPurchase();
            // Interruption keeps onPurchasesUpdated from handling purchases or reporting an error,
            // since the cancel hook reports instead.
            return ResponseAction.Interruption;
        }

        return mapResponseCode(statusCode);
    }

    /**
     * These handlers are protected and non-final so a subclass can return other actions, such as
     * Retry, which mapResponseCode never produces.
     */
    protected ResponseAction handleSetupResponse(int statusCode) {
        return mapResponseCode(statusCode);
    }

    protected ResponseAction handleProductListResponse(int statusCode, List<SkuDetails> detailsList) {
        return mapResponseCode(statusCode);
    }

    protected ResponseAction handleConsumeResponse(int statusCode, String token) {
        return mapResponseCode(statusCode);
    }

    protected ResponseAction handleQueryPurchasesResponse(int statusCode, List<Purchase> purchasesList) {
        return mapResponseCode(statusCode);
    }

    protected final ResponseAction mapResponseCode(int statusCode) {
        // Only status 0 continues; any other status, e.g. 3, is reported, so Retry never comes
        // from this mapping.
        return (statusCode == 0) ? ResponseAction.Continuation : ResponseAction.Notification;
    }

    /**
     * Each hook must call its callback, whose action decides the next step; a hook that never
     * answers leaves the request unfinished and busy set.
     */
    protected abstract void sendCancelEvent(ActionCallback callback);
    protected abstract void sendPurchaseEvent(ReplyCallback callback);
    protected abstract void sendConsumeEvent(ErrorCallback callback, Purchase purchase);
    protected abstract void sendStartPurchaseEvent(LoadCallback callback);

    @Override
    public String getControllerName() {
        // Matches the "Payment_" prefix that invoke puts on action names.
        return "Payment";
    }
}
