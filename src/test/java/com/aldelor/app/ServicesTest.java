package com.aldelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Resources;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.google.android.InAppBilling.IabHelper;
import com.google.android.InAppBilling.SkuDetails;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ServicesTest extends AppTest
{
    private static final String PLAYER = "player@example.com";

    /** The player signs in through the sign-in service, with a Google account on the device. */
    private void signIn()
    {
        shadowOf(AccountManager.get(main)).addAccount(new Account(PLAYER, "com.google"));
        main.beginUserInitiatedSignIn();
        Engine.reset();
    }

    private ShadowActivity.IntentForResult nextScreen()
    {
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void signInLoadsAchievementsReportsTheUnlockedOnesAndTheUser()
    {
        Games.Achievements.define("first_win", Achievement.STATE_UNLOCKED);
        Games.Achievements.define("ten_wins", Achievement.STATE_REVEALED);
        shadowOf(AccountManager.get(main)).addAccount(new Account(PLAYER, "com.google"));

        main.beginUserInitiatedSignIn();

        assertEquals(List.of("nativeSetAchievementSubmitted(first_win)", "nativeSignInSucceeded()"), Engine.log().subList(2, 4));
        assertTrue(main.IsSignedInToService());
        assertEquals("player", main.GetCurrentUserName());
        assertEquals(PLAYER, main.GetCurrentEmail());
        assertEquals(Integer.toString(PLAYER.hashCode() & 0x7fffffff), main.GetCurrentUserID());
    }

    @Test
    public void signInWithoutAnAccountAndTheEnginesSignInBothSignOut()
    {
        assertTrue(main.IsServiceAvailable());

        main.beginUserInitiatedSignIn();
        assertEquals("nativeSignOutSucceeded()", Engine.log().get(Engine.log().size() - 1));

        // The account type that SignInToService asks for is hidden: it always signs out.
        launchGame();
        shadowOf(AccountManager.get(main)).addAccount(new Account(PLAYER, "com.google"));
        Engine.reset();
        Main.m_GLView.m_Renderer.ExecuteVoidFunction(1);
        assertTrue(GERenderer.m_PopUpVisible);
        assertEquals(List.of("nativeSignOutSucceeded()"), Engine.log());
        assertFalse(main.IsSignedInToService());
    }

    @Test
    public void signOut()
    {
        signIn();

        main.SignOut();

        assertFalse(main.IsSignedInToService());
        assertNull(main.GetCurrentUserName());
        assertEquals(List.of("nativeSignOutSucceeded()"), Engine.log());
    }

    @Test
    public void unlockRecordsTheIndexAndStopsAtTheHiddenResourceType()
    {
        assertFalse(main.unlockAchievement("first_win", 2));
        signIn();

        // The achievement's ID is looked up as a resource of a hidden type: there is none.
        assertThrows(Resources.NotFoundException.class, () -> main.unlockAchievement("first_win", 3));
        assertEquals(3, main.getCurrentAchievementIndex());
        assertEquals(0, main.getSubmittedAchievementStatus());
    }

    @Test
    public void screensShowWhenSignedInAndSignInFirstWhenNot()
    {
        launchGame();
        GERenderer renderer = Main.m_GLView.m_Renderer;
        renderer.ExecuteVoidFunction(3);
        renderer.ExecuteVoidFunction(2);
        assertEquals(List.of("nativeSignOutSucceeded()", "nativeSignOutSucceeded()"), Engine.log().subList(Engine.log().size() - 2, Engine.log().size()));
        assertNull(nextScreen());

        signIn();
        renderer.ExecuteVoidFunction(3);
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, nextScreen().intent.getAction());
        renderer.ExecuteVoidFunction(2);
        ShadowActivity.IntentForResult leaderboards = nextScreen();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARDS, leaderboards.intent.getAction());
        assertEquals(2048, leaderboards.requestCode);
        // One leaderboard's ID is looked up as a resource of a hidden type: nothing shows.
        renderer.ShowLeaderboard("high_scores");
        assertNull(nextScreen());
    }

    @Test
    public void aReconnectResultFromTheScreensSignsOut()
    {
        signIn();

        main.onActivityResult(2048, 10001, null);

        assertFalse(main.IsSignedInToService());
        assertEquals(List.of("nativeSignOutSucceeded()"), Engine.log());
        main.onActivityResult(1024, android.app.Activity.RESULT_OK, null);
        assertEquals(1, Engine.log().size());
    }

    @Test
    public void submittedScoresGiveTheirIndexAndState()
    {
        launchGame();
        GERenderer renderer = Main.m_GLView.m_Renderer;
        // Signed out, the score fails.
        renderer.submitScore("high_scores", 500, 7);
        assertEquals(7, renderer.getSubmittedScoreIndex());
        assertEquals(1, renderer.getSubmittedScoreStatus());

        signIn();
        renderer.submitScore("high_scores", 900, 8);
        assertEquals(8, renderer.getSubmittedScoreIndex());
        assertEquals(0, renderer.getSubmittedScoreStatus());
        assertEquals(Long.valueOf(900), Games.Leaderboards.getBestScore("high_scores"));
        renderer.submitScore("", 100, 9);
        assertEquals(1, renderer.getSubmittedScoreStatus());
    }

    @Test
    public void resetAchievementsShowsTheAchievementsAfterwards() throws Exception
    {
        launchGame();
        GERenderer renderer = Main.m_GLView.m_Renderer;
        assertThrows(IllegalStateException.class, () -> renderer.ExecuteVoidFunction(4));

        signIn();
        renderer.ExecuteVoidFunction(4);

        // The reset request goes to a hidden address and fails; the achievements show after it.
        ShadowActivity.IntentForResult screen = null;
        for (int i = 0; i < 100 && screen == null; i++)
        {
            Thread.sleep(50);
            idle();
            screen = nextScreen();
        }
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
    }

    @Test
    public void purchasesReachTheEngineUnpaidUnlessPaid() throws Exception
    {
        main.IAP_PurchaseItem("coins");
        assertEquals("nativeIAPPurchaseCompleted(false, null)", Engine.log().get(Engine.log().size() - 1));

        IabHelper.addToCatalogue(new SkuDetails("coins", "inapp", "$0.99", "Coins", "A bag of coins"));
        Engine.reset();
        Engine.productList.addAll(List.of("coins", "gems"));
        main.IAP_Init();
        assertEquals(List.of("nativeIAPRestart()", "nativeIAPSetBindingStatus(true)", "nativeIAPCreateProductList()",
                "nativeIAPAddItem(coins, inapp, $0.99, Coins, A bag of coins, false, )", "nativeIAPPostInitialise()"), Engine.log());

        Engine.reset();
        Engine.productList.add("coins");
        main.IAP_PurchaseItem("coins");
        IabHelper.setPaid("coins", "token-1");
        main.IAP_PurchaseItem("coins");
        main.IAP_Init();
        assertEquals(List.of("nativeIAPPurchaseCompleted(false, )", "nativeIAPPurchaseCompleted(true, token-1)"), Engine.log().subList(0, 2));
        assertTrue(Engine.log().contains("nativeIAPAddItem(coins, inapp, $0.99, Coins, A bag of coins, true, token-1)"));

        main.IAP_ConsumeItem("coins", "token-1");
        for (int i = 0; i < 100 && !Engine.log().get(Engine.log().size() - 1).equals("nativeIAPPurchaseCompleted(false, )"); i++)
        {
            Thread.sleep(20);
            main.IAP_PurchaseItem("coins");
        }
        assertEquals("nativeIAPPurchaseCompleted(false, )", Engine.log().get(Engine.log().size() - 1));
    }

    @Test
    public void interstitialsShowWhenCachedAndBackDismissesThem()
    {
        // Every location's name is the same hidden blank, so the generic fallback is the wanted ad.
        for (int location : new int[] {1, 2, 3, 4, 5, 0})
        {
            idle();
            main.DisplayChartboostInterstitial(location);
            assertEquals("interstitial:", Chartboost.shown.get(Chartboost.shown.size() - 1));
        }
        assertEquals(6, Chartboost.shown.size());
        // Shown again before the ad it cached anew has come: nothing shows, it is cached again.
        main.DisplayChartboostInterstitial(1);
        assertEquals(6, Chartboost.shown.size());
        idle();
        main.DisplayChartboostInterstitial(1);
        assertEquals(7, Chartboost.shown.size());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsShowWhenCachedElseOnlyCache()
    {
        idle();
        assertTrue(main.IsChartboostMoreAppsCached());
        assertTrue(main.ShowChartboostMoreApps());
        assertEquals(List.of("moreapps:"), Chartboost.shown);

        assertFalse(main.ShowChartboostMoreApps());
        assertFalse(main.IsChartboostMoreAppsCached());
        idle();
        assertTrue(main.IsChartboostMoreAppsCached());
    }

    @Test
    public void analyticsEventsWithAndWithoutParametersTimedAndEnded()
    {
        launchGame();
        GERenderer renderer = Main.m_GLView.m_Renderer;
        FlurryAgent.events.clear();

        renderer.Flurry_LogEvent("menu", "", "", false);
        renderer.Flurry_LogEvent("level", "world", "2", true);
        assertEquals(List.of("menu", "level {world=2}"), FlurryAgent.events);
        assertTrue(FlurryAgent.openTimedEvents.contains("level"));

        renderer.Flurry_EndTimedEvent("level");
        assertFalse(FlurryAgent.openTimedEvents.contains("level"));
    }
}
