/*
 * Declares the calls of an in-app billing service (support check, product details, buy intent,
 * purchase list, consumption) with no behaviour behind them, so results carry no billing data and
 * callers must cope with zero and null.
 */
package com.android.classes;

import android.os.Bundle;
import android.os.IBinder;

// Placeholder for the in-app billing service; every call returns a default value
public class IInAppBillingService {
    protected static final String Stub = null;

    public int isBillingSupported(int apiVersion, String packageName, String type){
        return 0;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle){
        return null;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName,
                               String sku, String type, String developerPayload){
        return null;
    }

    public Bundle getPurchases(int apiVersion, String packageName,
                               String type, String continuationToken){
        return null;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken){
        return 0;
    }

    /**
     * Returns null for any binder, so code that converts a bound service through this method gets
     * no object and has to check for null before calling any method on it.
     */
    public static IInAppBillingService asInterface(IBinder binder) {
        return null;
    }
}
