/* Stand-in for the Google Play Billing Library 3, which no registry here serves: only the members this SDK calls. */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A local store that owns no purchase unless a test's own call adds one. Setup and consume answer on
 * the main looper; a client ended before its setup answers never hears it.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static BillingResult setupResult = new BillingResult(BillingResponseCode.OK, "");

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    /** Test hook: the store now owns this purchase. */
    public static synchronized void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test hook: the answer of the next setups; null restores success. */
    public static synchronized void setSetupResult(BillingResult result) {
        setupResult = result == null ? new BillingResult(BillingResponseCode.OK, "") : result;
    }

    /** Test hook: an empty store that sets up successfully. */
    public static synchronized void reset() {
        owned.clear();
        setSetupResult(null);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            result = setupResult;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ready = result.getResponseCode() == BillingResponseCode.OK;
                stateListener.onBillingSetupFinished(result);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        final BillingResult result = removed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    /** Purchase updates come only from a billing flow, which this stand-in never starts. */
    public static final class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
