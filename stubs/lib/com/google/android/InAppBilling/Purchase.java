/*
 * Stand-in for the in-app billing helper: a paid purchase.
 */
package com.google.android.InAppBilling;

public class Purchase
{
    private final String m_sku;
    private final String m_token;
    private final long m_purchaseTime;
    private final String m_developerPayload;

    Purchase(String sku, String token, long purchaseTime)
    {
        this(sku, token, purchaseTime, "");
    }

    private Purchase(String sku, String token, long purchaseTime, String developerPayload)
    {
        m_sku = sku;
        m_token = token;
        m_purchaseTime = purchaseTime;
        m_developerPayload = developerPayload;
    }

    Purchase withPayload(String developerPayload)
    {
        return new Purchase(m_sku, m_token, m_purchaseTime, developerPayload);
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getToken()
    {
        return m_token;
    }

    public String getOrderId()
    {
        return "order." + m_token;
    }

    public long getPurchaseTime()
    {
        return m_purchaseTime;
    }

    public int getPurchaseState()
    {
        return 0;
    }

    public String getDeveloperPayload()
    {
        return m_developerPayload;
    }

    @Override
    public String toString()
    {
        return "Purchase(" + m_sku + ", " + m_token + ")";
    }
}
