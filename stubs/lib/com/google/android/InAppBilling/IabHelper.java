/*
 * Stand-in for the in-app billing helper and Google Play's billing service, which can't be had
 * here. Setup succeeds. The inventory holds the details of the asked-for SKUs that are in the
 * store's catalogue (addToCatalogue), and the purchases that are paid. A purchase is answered
 * unpaid unless a test's own call to setPaid made it paid; consuming takes a paid purchase away.
 */
package com.google.android.InAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static final Map<String, SkuDetails> s_catalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> s_paid = new HashMap<String, Purchase>();

    private boolean m_bDebugLog = false;

    public static synchronized void addToCatalogue(SkuDetails details)
    {
        s_catalogue.put(details.getSku(), details);
    }

    public static synchronized void setPaid(String sku, String token)
    {
        s_paid.put(sku, new Purchase(sku, token, System.currentTimeMillis()));
    }

    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
        m_bDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        debugLog("setup");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
    {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        Map<String, Purchase> purchases = new HashMap<String, Purchase>();
        synchronized (IabHelper.class)
        {
            for (String sku : moreSkus)
            {
                if (querySkuDetails && s_catalogue.containsKey(sku))
                {
                    details.add(s_catalogue.get(sku));
                }
            }
            purchases.putAll(s_paid);
        }
        debugLog("inventory: " + details.size() + " items, " + purchases.size() + " purchases");
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(details, purchases));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
    {
        Purchase paid;
        synchronized (IabHelper.class)
        {
            paid = s_paid.get(sku);
        }
        if (paid == null)
        {
            debugLog("purchase of " + sku + " not paid");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid"), null);
        }
        else
        {
            debugLog("purchase of " + sku + " paid");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), paid.withPayload(extraData));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void consume(String sku, String token)
    {
        synchronized (IabHelper.class)
        {
            Purchase paid = s_paid.get(sku);
            if (paid == null || !paid.getToken().equals(token))
            {
                throw new IllegalStateException(new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + sku).toString());
            }
            s_paid.remove(sku);
        }
        debugLog("consumed " + sku);
    }

    private void debugLog(String message)
    {
        if (m_bDebugLog)
        {
            Log.d("IabHelper", message);
        }
    }
}
