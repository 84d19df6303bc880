// Stand-in for Play Billing's BillingClient (obfuscated as a_2, builder a_2.Builder): connects at once; product details come
// from the JSON data file named by system property billing.products; a purchase flow answers unpaid (USER_CANCELED); owned
// purchases are none unless a test sets them with setPurchasesForTest. Answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.AcknowledgeParams;
import billing.BillingStateListener;
import billing.ConsumeParams;
import billing.PurchaseQueryParams;
import billing.PurchasesUpdateListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    /** Purchases the account owns: none, unless a test sets them. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdateListener purchasesListener;
    private boolean ready;

    private a_2(PurchasesUpdateListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Only tests call this: the purchases the account owns from now on. */
    public static void setPurchasesForTest(Purchase... purchases) {
        ownedPurchases.clear();
        ownedPurchases.addAll(Arrays.asList(purchases));
    }

    /** newBuilder(Context) */
    public static Builder f(Context context) {
        // Ignores the context and makes a fresh builder, whereas Play Billing's builder keeps the
        // context and its build throws on a null one.
        return new Builder();
    }

    /** acknowledgePurchase(params, listener) */
    public void a(AcknowledgeParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ready ? findOwned(params.getPurchaseToken()) : null;
        if (purchase != null) {
            purchase.acknowledge();
        }
        d_2 result = answer(purchase != null);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** consumeAsync(params, listener) */
    public void b(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ready ? findOwned(params.getPurchaseToken()) : null;
        ownedPurchases.remove(purchase);
        d_2 result = answer(purchase != null);
        mainHandler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    /** endConnection() */
    public void c() {
        // A later startConnection makes this client ready again, whereas a closed Play Billing
        // client refuses to reconnect and must be replaced.
        ready = false;
    }

    /** isReady() */
    public boolean d() {
        return ready;
    }

    /** launchBillingFlow(activity, params): the flow opens, and ends unpaid. */
    public d_2 e(Activity activity, c_2 params) {
        if (!ready) {
            return new d_2(SERVICE_DISCONNECTED, "Billing service is not connected");
        }
        if (activity == null || params.skuDetails == null) {
            return new d_2(DEVELOPER_ERROR, "No activity or product details");
        }
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                new d_2(USER_CANCELED, "The purchase was not paid"), null));
        return new d_2(OK, "");
    }

    /** queryPurchasesAsync(params, listener) */
    public void g(PurchaseQueryParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        // Subscriptions are never owned here, so any type but inapp gives an empty list, whereas
        // Play Billing returns the account's subscriptions.
        if ("inapp".equals(params.getProductType())) {
            purchases.addAll(ownedPurchases);
        }
        d_2 result = ready ? new d_2(OK, "") : new d_2(SERVICE_DISCONNECTED, "Billing service is not connected");
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, ready ? purchases : new ArrayList<>()));
    }

    /** querySkuDetailsAsync(params, listener) */
    public void h(f_2 params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        d_2 result;
        if (!ready) {
            result = new d_2(SERVICE_DISCONNECTED, "Billing service is not connected");
        } else {
            try {
                for (SkuDetails details : loadProducts()) {
                    // Matches on product id alone and ignores the requested type, whereas Play
                    // Billing returns only products of that type.
                    if (params.skus.contains(details.e())) {
                        found.add(details);
                    }
                }
                result = new d_2(OK, "");
            } catch (IOException | JSONException e) {
                result = new d_2(ERROR, "Cannot read the product details: " + e.getMessage());
            }
        }
        d_2 answer = result;
        mainHandler.post(() -> listener.onSkuDetailsResponse(answer, found));
    }

    /** startConnection(listener) */
    public void i(BillingStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new d_2(OK, ""));
        });
    }

    private static List<SkuDetails> loadProducts() throws IOException, JSONException {
        List<SkuDetails> products = new ArrayList<>();
        String path = System.getProperty("billing.products");
        if (path == null || path.isEmpty()) {
            return products;
        }
        JSONArray entries = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (int i = 0; i < entries.length(); i++) {
            products.add(new SkuDetails(entries.getJSONObject(i).toString()));
        }
        return products;
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.d().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private d_2 answer(boolean owned) {
        if (!ready) {
            return new d_2(SERVICE_DISCONNECTED, "Billing service is not connected");
        }
        return owned ? new d_2(OK, "") : new d_2(ITEM_NOT_OWNED, "The purchase is not owned");
    }

    public static class Builder {
        private PurchasesUpdateListener listener;

        /** build() */
        public a_2 a() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new a_2(listener);
        }

        /** enablePendingPurchases() */
        public Builder b() {
            // Does nothing, and build never checks for it, whereas Play Billing's build throws
            // IllegalArgumentException when pending purchases were not enabled.
            return this;
        }

        /** setListener(listener) */
        public Builder d(PurchasesUpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
