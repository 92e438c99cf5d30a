/*
 * Stand-in for the in-app billing helper: the answer of the billing service.
 */
package com.google.android.InAppBilling;

public class IabResult
{
    private final int m_response;
    private final String m_message;

    public IabResult(int response, String message)
    {
        m_response = response;
        m_message = message;
    }

    public int getResponse()
    {
        return m_response;
    }

    public boolean isSuccess()
    {
        return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + m_message + " (response: " + m_response + ")";
    }
}
