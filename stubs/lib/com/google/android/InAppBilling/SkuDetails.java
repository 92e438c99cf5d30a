/*
 * Stand-in for the in-app billing helper: the store's details of one item.
 */
package com.google.android.InAppBilling;

public class SkuDetails
{
    private final String m_sku;
    private final String m_type;
    private final String m_price;
    private final String m_title;
    private final String m_description;

    public SkuDetails(String sku, String type, String price, String title, String description)
    {
        m_sku = sku;
        m_type = type;
        m_price = price;
        m_title = title;
        m_description = description;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getType()
    {
        return m_type;
    }

    public String getPrice()
    {
        return m_price;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getDescription()
    {
        return m_description;
    }
}
