package com.aldelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends AppTest
{
    private FacebookManager facebook;

    @Before
    public void launch()
    {
        launchGame();
        facebook = FacebookManager.getInstance();
        Session.setActiveSession(null);
        Engine.reset();
    }

    /** One of the manager's own session callbacks, as the SDK calls it. */
    private Session.StatusCallback callback(String name) throws Exception
    {
        Field field = FacebookManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Session.StatusCallback) field.get(facebook);
    }

    /** A session opened from a token that the test gives, in place of the sign-in. */
    private Session openSession(String... permissions) throws Exception
    {
        Session session = new Session.Builder(main).setApplicationId("123456").build();
        Session.setActiveSession(session);
        List<String> granted = new ArrayList<>(List.of(permissions));
        granted.add("public_profile");
        session.open(AccessToken.createFromExistingAccessToken("token", new Date(System.currentTimeMillis() + 3600000),
                new Date(), AccessTokenSource.TEST_USER, granted), callback("m_sessionStatusCallback"));
        return session;
    }

    @Test
    public void connectWithoutAnAppIdStopsWhereTheSdkRefuses()
    {
        facebook.connect();
        idle();

        assertEquals(List.of("nativeGetFacebookAppID()"), Engine.log());
        assertNull(Session.getActiveSession());
    }

    @Test
    public void connectAsksForTheLoginActivityWhoseCancelledResultFailsTheLogin()
    {
        Engine.facebookAppID = "123456";
        facebook.connect();
        idle();

        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(FacebookManager.ms_kRequestCode, login.requestCode);
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

        main.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(Engine.log().contains("nativeFacebookLoginFailed()"));
    }

    @Test
    public void anOpenedSessionAsksForTheUserAndFailsAtTheUnreachableServer() throws Exception
    {
        openSession();

        waitForEngine("nativeFacebookLoginFailed()");

        assertTrue(Engine.log().contains("nativeFacebookLoginFailed()"));
    }

    @Test
    public void disconnectClosesTheSessionAndTellsTheEngine() throws Exception
    {
        Session session = openSession();
        Engine.reset();

        facebook.disconnect();
        idle();

        assertTrue(session.isClosed());
        assertTrue(Engine.log().contains("nativeConfirmFacebookLogout()"));
    }

    @Test
    public void postToWallShowsTheFeedDialogWhoseCancelIsAFailure() throws Exception
    {
        openSession();

        facebook.postToWall("Title", "Message", "http://localhost/picture.png", "http://localhost/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        dialog.cancel();
        idle();

        assertTrue(Engine.log().contains("nativePostFailure()"));
    }

    @Test
    public void appRequestsAndInvitesShowTheRequestsDialogWhoseCancelledInviteIsAFailure() throws Exception
    {
        openSession();

        facebook.sendAppRequest("Play with me", "42", "http://localhost/");
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request instanceof WebDialog);
        facebook.InviteFriends("Worms", "Join", "42,43");
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof WebDialog && invite != request);
        invite.cancel();
        idle();
        assertTrue(!Engine.log().contains("nativeInviteSuccess()") && Engine.log().contains("nativeInviteFailure()"));
    }

    @Test
    public void graphActionsAskForThePublishPermissionAndReplayOnTheTokenUpdate() throws Exception
    {
        Session session = openSession();

        facebook.graphAction("me/feed", new String[] {"message"}, new String[] {"hi"}, "POST");
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Its method is hidden too: the request that needs the publish permission.
        facebook.graphAction("me/feed", new String[] {"message"}, new String[] {"hi"}, "");
        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookManager.ms_kRequestCode, permission.requestCode);

        // The stored request is replayed when the token is updated, and stops at its hidden method.
        assertThrows(IllegalArgumentException.class, () -> callback("m_sessionStatusCallback").call(session, SessionState.OPENED_TOKEN_UPDATED, null));
    }

    @Test
    public void friendsAndInvitableFriendsEndEmptyAtTheUnreachableServer() throws Exception
    {
        openSession();

        facebook.selectFriends(true);
        facebook.RetrieveInvitableFriends("", 10);
        // The session's own user request fails the same way, and ends the login.
        for (String end : new String[] {"nativeFacebookLoginFailed()", "nativeCancelFriendSelection()", "nativeRetrieveInvitableFriendsDone()"})
        {
            waitForEngine(end);
            assertTrue(Engine.log().contains(end));
        }
    }

    @Test
    public void withTheFriendsPermissionThePickerOpensAsAFragmentThatAndroidCanCreateAgain() throws Exception
    {
        // The friends permission's name is hidden: blank.
        Session session = openSession("");
        Field userID = FacebookManager.class.getDeclaredField("m_userID");
        userID.setAccessible(true);
        userID.set(facebook, "42");
        // The game's view has the focus, as on a device.
        shadowOf(main).setCurrentFocus(Main.m_GLView);

        callback("m_FriendPermissionRequestCallback").call(session, SessionState.OPENED_TOKEN_UPDATED, null);
        main.getSupportFragmentManager().executePendingTransactions();

        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(picker instanceof FriendPickerFragment);
        // As Android creates it again when the activity is recreated.
        assertTrue(Fragment.instantiate(main, picker.getClass().getName()) instanceof FriendPickerFragment);
    }
}
