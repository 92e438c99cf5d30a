/*
 * Stand-in for BaseGameUtils' BaseGameActivity (Google's sample code, served by no registry): a
 * FragmentActivity that signs in to the games service through its GameHelper.
 */
package com.google.example.games.basegameutils;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener
{
    protected GameHelper mHelper = new GameHelper(this, this);

    protected void enableDebugLog(boolean enabled, String tag)
    {
        mHelper.enableDebugLog(enabled, tag);
    }

    protected GoogleApiClient getApiClient()
    {
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn()
    {
        return mHelper.isSignedIn();
    }

    public void beginUserInitiatedSignIn()
    {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut()
    {
        mHelper.signOut();
    }
}
