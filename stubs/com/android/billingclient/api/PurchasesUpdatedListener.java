/* Stand-in for the Google Play Billing Library 3, which no registry here serves: only the members this SDK calls. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
