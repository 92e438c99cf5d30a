/*
 * Stand-in for BaseGameUtils' GameHelper (Google's sample code, served by no registry): signs in to
 * the games-service stand-in with the first Google account on the device, and fails without one.
 */
package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper
{
    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Activity m_activity;
    private final GameHelperListener m_listener;
    private final GoogleApiClient m_client = new GoogleApiClient();
    private boolean m_bDebugLog = false;
    private String m_debugTag = "GameHelper";

    public GameHelper(Activity activity, GameHelperListener listener)
    {
        m_activity = activity;
        m_listener = listener;
    }

    public void enableDebugLog(boolean enabled, String tag)
    {
        m_bDebugLog = enabled;
        m_debugTag = tag;
    }

    public GoogleApiClient getApiClient()
    {
        return m_client;
    }

    public boolean isSignedIn()
    {
        return m_client.isConnected();
    }

    public void beginUserInitiatedSignIn()
    {
        Account[] accounts = AccountManager.get(m_activity).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0)
        {
            debugLog("signed in as " + accounts[0].name);
            m_client.connect(accounts[0].name);
            m_listener.onSignInSucceeded();
        }
        else
        {
            debugLog("sign-in failed: no Google account on the device");
            m_listener.onSignInFailed();
        }
    }

    public void signOut()
    {
        debugLog("signed out");
        m_client.disconnect();
    }

    public void disconnect()
    {
        m_client.disconnect();
    }

    private void debugLog(String message)
    {
        if (m_bDebugLog)
        {
            Log.d(m_debugTag, message);
        }
    }
}
