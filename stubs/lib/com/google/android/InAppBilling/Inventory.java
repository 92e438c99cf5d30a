/*
 * Stand-in for the in-app billing helper: the store's item details and the player's purchases.
 */
package com.google.android.InAppBilling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory
{
    private final List<SkuDetails> m_details;
    private final Map<String, Purchase> m_purchases;

    Inventory(List<SkuDetails> details, Map<String, Purchase> purchases)
    {
        m_details = details;
        m_purchases = purchases;
    }

    public List<SkuDetails> getAllSkuDetails()
    {
        return new ArrayList<SkuDetails>(m_details);
    }

    public Purchase getPurchase(String sku)
    {
        return m_purchases.get(sku);
    }
}
