/*
 * Stand-in for the game engine, the native library that is not here: Robolectric shadows for the
 * engine's native methods that the Java layer calls. Each call is recorded in order, with its
 * arguments, in one engine log. nativeGetRegistrationID gives back the ID that the engine was last
 * handed; nativeHttpsRequestGetDate the current time as an HTTP date; the Facebook app ID, the
 * HTTPS authorization and the product list are what a test or try set here (null or empty until
 * then); JAudioUpdate leaves the audio buffer silent.
 */
package com.aldelor.app;

import com.aldelor.app.GCM.GoogleCloudMessagingIntentService;
import com.aldelor.app.GCM.GoogleCloudMessagingManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowIntentService;

public class Engine
{
    private static final List<String> s_log = new ArrayList<String>();
    private static String s_registrationID = null;

    public static String facebookAppID = null;
    public static String httpsAuthorization = null;
    public static ArrayList<String> productList = new ArrayList<String>();

    /** The engine log so far, one "name(arguments)" entry per call. */
    public static synchronized List<String> log()
    {
        return new ArrayList<String>(s_log);
    }

    public static synchronized void reset()
    {
        s_log.clear();
        s_registrationID = null;
        facebookAppID = null;
        httpsAuthorization = null;
        productList = new ArrayList<String>();
    }

    static synchronized void call(String name, Object... args)
    {
        StringBuilder entry = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            Object arg = args[i];
            if (arg instanceof byte[])
            {
                arg = new String((byte[]) arg, java.nio.charset.StandardCharsets.UTF_8);
            }
            else if (arg instanceof Object[])
            {
                arg = Arrays.toString((Object[]) arg);
            }
            entry.append(i > 0 ? ", " : "").append(arg);
        }
        s_log.add(entry.append(')').toString());
    }

    @Implements(Main.class)
    public static class ShadowMain extends ShadowActivity
    {
        @Implementation protected void nativeSetAchievementSubmitted(String sID) { call("nativeSetAchievementSubmitted", sID); }
        @Implementation protected void nativeSignInSucceeded() { call("nativeSignInSucceeded"); }
        @Implementation protected void nativeSignOutSucceeded() { call("nativeSignOutSucceeded"); }
        @Implementation protected void nativeIsAvailable(boolean bService) { call("nativeIsAvailable", bService); }
        @Implementation protected void nativeSetBatteryStatus(float fBatteryPct, boolean bUsb, boolean bAc) { call("nativeSetBatteryStatus", fBatteryPct, bUsb, bAc); }
        @Implementation protected void nativeOnCreateCallback(String fontPath) { call("nativeOnCreateCallback", fontPath); }
        @Implementation protected void nativeIAPAddItem(String sSku, String sType, String sPrice, String sTitle, String sDescription, boolean bPurchased, String sPurchaseToken) { call("nativeIAPAddItem", sSku, sType, sPrice, sTitle, sDescription, bPurchased, sPurchaseToken); }
        @Implementation protected void nativeIAPEditItem(String sSku, boolean bPurchased, String sPurchaseToken) { call("nativeIAPEditItem", sSku, bPurchased, sPurchaseToken); }
        @Implementation protected void nativeIAPPurchaseCompleted(boolean bSuccess, String sPurchaseToken) { call("nativeIAPPurchaseCompleted", bSuccess, sPurchaseToken); }
        @Implementation protected void nativeIAPPostInitialise() { call("nativeIAPPostInitialise"); }
        @Implementation protected void nativeIAPSetBindingStatus(boolean bStatus) { call("nativeIAPSetBindingStatus", bStatus); }
        @Implementation protected void nativeIAPRestart() { call("nativeIAPRestart"); }

        @Implementation
        protected ArrayList<String> nativeIAPCreateProductList()
        {
            call("nativeIAPCreateProductList");
            return new ArrayList<String>(productList);
        }
    }

    @Implements(GERenderer.class)
    public static class ShadowGERenderer
    {
        @Implementation protected void nativeInit(String _strLocale, int _w, int _h) { call("nativeInit", _strLocale, _w, _h); }
        @Implementation protected void nativeResize(int _w, int _h) { call("nativeResize", _w, _h); }
        @Implementation protected void nativePause() { call("nativePause"); }
        @Implementation protected void nativeResume() { call("nativeResume"); }
        @Implementation protected void nativeDone() { call("nativeDone"); }
        @Implementation protected void nativeRender() { call("nativeRender"); }
        @Implementation protected void nativeOnInput(int _nCmd, int _nButton, float _x, float _y, float _press) { call("nativeOnInput", _nCmd, _nButton, _x, _y, _press); }
        @Implementation protected void nativeBackPressed() { call("nativeBackPressed"); }
        @Implementation protected void nativeSetFocus(boolean bFocus) { call("nativeSetFocus", bFocus); }
        @Implementation protected void nativeClearFingerInput() { call("nativeClearFingerInput"); }
        @Implementation protected void nativeSetExternalStorageState(boolean bAvailable, boolean bWritable) { call("nativeSetExternalStorageState", bAvailable, bWritable); }
        @Implementation protected void nativeOnSurfaceCreated() { call("nativeOnSurfaceCreated"); }
        @Implementation protected void nativeSetDeviceID(String _strDeviceID, String _strDeviceModel) { call("nativeSetDeviceID", _strDeviceID, _strDeviceModel); }
        @Implementation protected void nativeSetKeyboardText(String strText, boolean bEnter, boolean bBack) { call("nativeSetKeyboardText", strText, bEnter, bBack); }
    }

    @Implements(NetworkManager.class)
    public static class ShadowNetworkManager
    {
        @Implementation protected void nativeUpdateNetworkState(int netType) { call("nativeUpdateNetworkState", netType); }
        @Implementation protected void nativeHttpRequestCompleted(int requestID, boolean bSuccess, byte[] data) { call("nativeHttpRequestCompleted", requestID, bSuccess, data); }

        @Implementation
        protected String nativeHttpsRequestGetAuthorization(int requestID)
        {
            call("nativeHttpsRequestGetAuthorization", requestID);
            return httpsAuthorization;
        }

        @Implementation
        protected String nativeHttpsRequestGetDate(int requestID)
        {
            call("nativeHttpsRequestGetDate", requestID);
            return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        }
    }

    @Implements(FacebookManager.class)
    public static class ShadowFacebookManager
    {
        @Implementation
        protected static String nativeGetFacebookAppID()
        {
            call("nativeGetFacebookAppID");
            return facebookAppID;
        }

        @Implementation protected void nativeFacebookLoginFailed() { call("nativeFacebookLoginFailed"); }
        @Implementation protected void nativeConfirmFacebookLogin() { call("nativeConfirmFacebookLogin"); }
        @Implementation protected void nativeConfirmFacebookLogout() { call("nativeConfirmFacebookLogout"); }
        @Implementation protected void nativeSetUserDetails(String webID, String name, String appID, String trueName) { call("nativeSetUserDetails", webID, name, appID, trueName); }
        @Implementation protected void nativeAddFriend(String id, String name, String fname, String pictureUrl, boolean bAppUser) { call("nativeAddFriend", id, name, fname, pictureUrl, bAppUser); }
        @Implementation protected void nativeRetrieveInvitableFriendsDone() { call("nativeRetrieveInvitableFriendsDone"); }
        @Implementation protected void nativePostSuccess() { call("nativePostSuccess"); }
        @Implementation protected void nativePostFailure() { call("nativePostFailure"); }
        @Implementation protected void nativeFriendSelected(String name, String facebookID) { call("nativeFriendSelected", name, facebookID); }
        @Implementation protected void nativeCancelFriendSelection() { call("nativeCancelFriendSelection"); }
        @Implementation protected void nativeInviteSuccess() { call("nativeInviteSuccess"); }
        @Implementation protected void nativeInviteFailure() { call("nativeInviteFailure"); }
    }

    @Implements(ViewManager.class)
    public static class ShadowViewManager
    {
        @Implementation protected void nativeContactSelected(String[] emails, String[] phones) { call("nativeContactSelected", emails, phones); }
        @Implementation protected void nativeContactPickerCancelled() { call("nativeContactPickerCancelled"); }
    }

    @Implements(GoogleCloudMessagingManager.class)
    public static class ShadowGoogleCloudMessagingManager
    {
        @Implementation
        protected String nativeGetRegistrationID()
        {
            call("nativeGetRegistrationID");
            synchronized (Engine.class)
            {
                return s_registrationID;
            }
        }

        @Implementation
        protected void nativeSetRegistrationID(String registrationID)
        {
            call("nativeSetRegistrationID", registrationID);
            synchronized (Engine.class)
            {
                s_registrationID = registrationID;
            }
        }
    }

    @Implements(GoogleCloudMessagingIntentService.class)
    public static class ShadowGoogleCloudMessagingIntentService extends ShadowIntentService
    {
        @Implementation protected void nativePushNotification(int badge, int type, String message, String parameters) { call("nativePushNotification", badge, type, message, parameters); }
    }

    @Implements(TTAudioThread.class)
    public static class ShadowTTAudioThread
    {
        @Implementation
        protected void JAudioUpdate(byte[] buffer, int nSize)
        {
            call("JAudioUpdate", nSize);
            Arrays.fill(buffer, 0, nSize, (byte) 0);
        }
    }
}
