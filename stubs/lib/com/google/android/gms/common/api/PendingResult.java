/*
 * Stand-in for Google Play services: a result of the in-memory games service, handed to its
 * callback as soon as one is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R>
{
    private final R m_result;

    public PendingResult(R result)
    {
        m_result = result;
    }

    public void setResultCallback(ResultCallback<R> callback)
    {
        callback.onResult(m_result);
    }
}
