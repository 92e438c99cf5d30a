/*
 * Connects a game's platform interface to Google Play Games sign-in, achievements and
 * leaderboards, Chartboost interstitial and more-apps ads, Google Play in-app billing and cloud
 * messaging, as an abstract activity that game activities extend. API_Init sets up ads, a crash
 * logger and messaging, the API_On* methods pass activity lifecycle events to Chartboost, and
 * IAPInit binds billing and reports the store inventory. Most results arrive later through
 * callbacks such as SignInSucceeded_CB or IAPPurchaseComplete_CB rather than as return values.
 * Achievement and score uploads store their index and status in fields that callers poll through
 * the GetCurrent* methods, and API_OnActivityResult must receive every activity result so both the
 * games helper and the billing helper see theirs.
 */
package com.aldelor.app.API_Interface_Implementation_Package;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.InAppBilling.IabHelper;
import com.google.android.InAppBilling.IabResult;
import com.google.android.InAppBilling.Inventory;
import com.google.android.InAppBilling.Purchase;
import com.google.android.InAppBilling.SkuDetails;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.aldelor.app.API_Interface_Package.API_Interface;
import com.aldelor.app.GCM.GoogleCloudMessagingManager;
import com.aldelor.app.LeaderboardUploadStatus.LeaderboardUploadStatus;
import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The games helper (mHelper, getApiClient, sign-in and sign-out) is inherited from
 * BaseGameActivity, and the callbacks called here, such as SignInSucceeded_CB,
 * SetAchievementSubmitted and IAPAddItem, are not implemented in this class.
 */
public abstract class API_Google_Implementation extends BaseGameActivity implements API_Interface {

	private final String 	LogTag = gltxy.HNRSW("");
	private final int		RC_RESOLVE			= 5000;
	private final int		RC_UNUSED			= 5001;
	/**
	 * Request codes for the achievements and leaderboards screens, which API_OnActivityResult
	 * compares against to recognise their results.
	 */
	private final int 		RC_Achievements     = 1024;
	private final int 		RC_Leaderboards     = 2048;

	/**
	 * Index last passed to UnlockAchievement, read back by GetCurrentAchievementIndex; it stays -1
	 * until the first call.
	 */
	private int m_iCurrentAchievementIndex = -1;
	private String	m_sCurrentAchievement = gltxy.HNRSW("");
	private LeaderboardUploadStatus m_eAchievementUploadStatus = LeaderboardUploadStatus.kFailure;
	/**
	 * Leaderboard upload tracking: SubmitScoreToLeaderboard sets the index and a pending status,
	 * and the submit callback later replaces the status with success or failure.
	 */
	private int m_nLeaderboardUploadIndex = -1;
	private LeaderboardUploadStatus m_eLeaderboardUploadStatus = LeaderboardUploadStatus.kFailure;

	protected static final byte[] SALT = new byte[] {};

	// multiplayer location identifiers
	static final String LOCATION_POST_MULTIPLAYER = "";

	/**
	 * Passed to launchPurchaseFlow, and also compared with the response code in
	 * API_OnActivityResult.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code for the	purchase activity
	protected static final String BASE64_PUBLIC_KEY = "";

	public API_Google_Implementation()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
	}

	@Override
	public void API_Init()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		String appId = gltxy.HNRSW("");
		String appSignature = gltxy.HNRSW("");
		// Chartboost is started with the app credentials before the delegate is set and onCreate
		// is forwarded, so later cache and show calls have a started session.
		Chartboost.startWithAppId(this, appId, appSignature);
		Chartboost.setDelegate(chartBoostDelegate);
		Chartboost.onCreate(this);
		Chartboost.setShouldRequestInterstitialsInFirstSession(false);
		Chartboost.setShouldDisplayLoadingViewForMoreApps(true);
		// The handler only writes the stack trace to W3_Log; it does not pass the exception on to
		// any handler that was installed earlier.
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				// The empty catch keeps a failure while logging from throwing out of the
				// uncaught-exception handler itself.
				try {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					W3_Log.Log(gltxy.HNRSW("") + sw.toString());
				} catch (Exception ex2) {
				}
			}
		};

		W3_Log.Log(gltxy.HNRSW(""));
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

		// GCM Activation
		GoogleCloudMessagingManager gcmMan = GoogleCloudMessagingManager.getInstance();
		// The messaging manager is a shared singleton bound to this activity here and released
		// again in API_OnDestroy.
		gcmMan.initialize(this);

	}


	/**
	 * Interactive sign-in starts only when the device has at least one account of the queried
	 * type; with none, sign-out is reported at once so the caller is not left waiting. The outcome
	 * of a started sign-in arrives through onSignInSucceeded or onSignInFailed.
	 */
	@Override
	public void SignInToService()
	{
		AccountManager accMan = AccountManager.get(this);
		Account[] accArray = accMan.getAccountsByType(gltxy.HNRSW(""));
		if (accArray.length > 0) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
			beginUserInitiatedSignIn();
		} else {
			SignOutSucceeded_CB();
		}
	}

	/**
	 * SignOutSucceeded_CB is called even when the user was not signed in, so every caller receives
	 * the callback.
	 */
	@Override
	public void SignOutOfService()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		// sign out.
		if (IsSignedInToService())
			signOut();

		SignOutSucceeded_CB();
	}

	/**
	 * Sign-in is not reported to the game straight away: AchievementLoader first registers each
	 * achievement that is already unlocked and then calls SignInSucceeded_CB.
	 */
	@Override
	public void onSignInSucceeded()
	{

		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

		// return the achievements
		PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements
				.load(getApiClient(), false);
		// The false argument to load lets Play Games answer from cached data rather than forcing a
		// server reload.
		pendingResult.setResultCallback(new AchievementLoader());
		return;
	}

	@Override
	public void onSignInFailed()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		SignOutSucceeded_CB();
	}

	@Override
	public boolean IsSignedInToService()
	{
		return isSignedIn();
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS; every other status, such as services missing
	 * or needing an update, gives false.
	 */
	@Override
	public boolean IsServiceAvailable()
	{
		//TODO: do more checking.
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

		int nResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return (nResult == ConnectionResult.SUCCESS);
	}

	/**
	 * Returns null when not signed in or when the Plus call throws; the finally block logs
	 * whichever value results.
	 */
	@Override
	public String GetCurrentAccountEmail()
	{
		String sCurrentEmail = null;
		try {
			if (IsSignedInToService())
			{
				sCurrentEmail = Plus.AccountApi.getAccountName(getApiClient());
			}
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e);
		} finally {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sCurrentEmail);
		}
		return sCurrentEmail;
	}


	/**
	 * Same pattern as GetCurrentAccountEmail: null when signed out or on an exception, otherwise
	 * the Plus display name.
	 */
	@Override
	public String GetCurrentAccountUsername()
	{
		String sAccountName = null;
		try {
			if (IsSignedInToService())
			{
				sAccountName = Plus.PeopleApi.getCurrentPerson(getApiClient()).getDisplayName();
			}
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e);
		} finally {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sAccountName);
		}
		return sAccountName;
	}

	/**
	 * Same pattern again, returning the Plus person id or null.
	 */
	@Override
	public String GetCurrentAccountID()
	{
		String sAccountID = null;
		try {
			if (IsSignedInToService())
			{
				sAccountID = Plus.PeopleApi.getCurrentPerson(getApiClient()).getId();
			}
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e);
		} finally {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sAccountID);
		}
		return sAccountID;
	}

	/**
	 * When not signed in, starts sign-in instead of opening the screen, so the caller has to call
	 * again after sign-in succeeds. Exceptions are logged and swallowed.
	 */
	@Override
	public void ShowAchievementsScreen()
	{
		try {
			if (IsSignedInToService())
			{
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
				startActivityForResult(Games.Achievements
						.getAchievementsIntent(getApiClient()), RC_Achievements);
			}
			else
			{
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
				SignInToService();
			}
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e);
		}
	}

	/**
	 * sID is the name of a string resource, not a Play Games id: the runnable looks it up by name
	 * in this package and submits that resource's text as the achievement id. Index and id are
	 * recorded before the sign-in check, so they reflect this call even when nothing is sent.
	 */
	@Override
	public boolean UnlockAchievement(final String sID, int _index)
	{
		m_sCurrentAchievement = sID;
		m_iCurrentAchievementIndex = _index;
		m_eAchievementUploadStatus = LeaderboardUploadStatus.kSuccess;
		boolean bCurrentlySignedIn = IsSignedInToService();
		if (bCurrentlySignedIn)
		{
			// The lookup and unlockImmediate run as a posted UI-thread task, so this method can
			// return before the unlock has been sent.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sID + gltxy.HNRSW("") + getPackageName());
					int resID = getResources().getIdentifier(sID, gltxy.HNRSW(""), getPackageName());
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + resID);
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + getString(resID));
					Games.Achievements.unlockImmediate(getApiClient(), getString(resID));
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sID);
				}
			});

		}
		// The return value reflects only whether the user was signed in at the time of the call,
		// not whether the unlock succeeded.
		return bCurrentlySignedIn;
	}

	/**
	 * Reads the account name through the Plus client, so it needs a connected games client.
	 * ResetterTask then obtains a token off the main thread, sends the reset request and reopens
	 * the achievements screen.
	 */
	@Override
	public void ResetAllAchievements()
	{
		String name = Plus.AccountApi.getAccountName(getApiClient());
		String scope = gltxy.HNRSW("");
		ResetterTask resetter = new ResetterTask(this, name, scope);
		resetter.execute((Void) null);
	}

	@Override
	public int GetCurrentAchievementIndex()
	{
		return m_iCurrentAchievementIndex;
	}

	@Override
	public int GetCurrentAchievementState()
	{
		return m_eAchievementUploadStatus.getCode();
	}

	/**
	 * Walks the loaded achievements and marks each unlocked one as submitted, so the game does not
	 * upload it again. The buffer is closed only after the loop, and sign-in success is reported
	 * last.
	 */
	class AchievementLoader implements ResultCallback<Achievements.LoadAchievementsResult> {

		public AchievementLoader()
		{
		}

		@Override
		public void onResult(Achievements.LoadAchievementsResult result)
		{

			AchievementBuffer aBuffer = result.getAchievements();
			Iterator<Achievement> aIterator = aBuffer.iterator();

			while (aIterator.hasNext()) {
				Achievement ach = aIterator.next();

				W3_Log.Log(gltxy.HNRSW(""), ach.getAchievementId() + gltxy.HNRSW("") + ach.getState());
				if (ach.getState() == Achievement.STATE_UNLOCKED)	// We register unlocked
				{
					SetAchievementSubmitted(ach.getAchievementId());
				}
			}

			// Closing releases the buffer's data, so Achievement objects taken from it must not be
			// used after this point.
			aBuffer.close();
			SignInSucceeded_CB();
		}

	}

	/**
	 * GoogleAuthUtil.getToken blocks and must not run on the main thread, which is why the token
	 * fetch and the HTTP post happen in doInBackground.
	 */
	private class ResetterTask extends AsyncTask<Void, Void, Void> {

		public Context m_Context;
		public String m_Scope;
		public String m_AccountName;
		public ResetterTask(Context _context, String _name, String _scope)
		{
			m_Context = _context;
			m_Scope = _scope;
			m_AccountName = _name;
		}

		@Override
		protected Void doInBackground(Void... _params)
		{
			try {
				String token = GoogleAuthUtil.getToken(m_Context,
						m_AccountName, m_Scope);
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
				HttpClient client = new DefaultHttpClient();
				// The token is appended directly to the request URL, and the POST is sent without
				// a body.
				HttpPost httpPost = new HttpPost(gltxy.HNRSW("") + token);
				client.execute(httpPost);
				client.getConnectionManager().shutdown();
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
			} catch (Exception e) {
				// Any failure, from the token request or from the post, is logged here, and
				// onPostExecute still runs afterwards.
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void _result)
		{
			// Runs on the main thread after the background work, opening the achievements screen
			// whether or not the reset succeeded.
			ShowAchievementsScreen();
		}
	}

	/**
	 * Follows the same pattern as ShowAchievementsScreen: show the screen when signed in,
	 * otherwise start sign-in.
	 */
	@Override
	public void ShowLeaderboardsSelect()
	{
		try {
			if (IsSignedInToService())
			{
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_Leaderboards);
			}
			else
			{
				SignInToService();
			}
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e);
		}
	}

	/**
	 * ID is a string-resource name resolved in the same way as in UnlockAchievement. No sign-in
	 * check is made here; any failure in the lookup or the intent is caught and logged.
	 */
	@Override
	public void ShowLeaderboardViaID(String ID)
	{
		try {
			int resID = getResources().getIdentifier(ID, gltxy.HNRSW(""), getPackageName());

			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + ID + gltxy.HNRSW("") + getString(resID));
			startActivityForResult(Games.Leaderboards		.getLeaderboardIntent(getApiClient(), getString(resID)),
					RC_Leaderboards);
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e);
		}
	}

	/**
	 * Unlike ShowLeaderboardViaID, _ID is passed straight through as the leaderboard id with no
	 * resource lookup. Only one upload is tracked, so a new call overwrites the index and status
	 * of an earlier one that is still in flight.
	 */
	@Override
	public void SubmitScoreToLeaderboard(final String _ID, final int _iScore, int _index)
	{
		m_nLeaderboardUploadIndex = _index;
		m_eLeaderboardUploadStatus = LeaderboardUploadStatus.kPending;
		boolean bCurrentlySignedIn = IsSignedInToService();
		if (bCurrentlySignedIn)
		{	
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + _ID + gltxy.HNRSW("") + _iScore);
			Games.Leaderboards.submitScoreImmediate(getApiClient(), _ID, _iScore).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() 
			{
				@Override
				public void onResult(Leaderboards.SubmitScoreResult result)
				{
					if (result.getStatus().isSuccess())
					{
						m_eLeaderboardUploadStatus = LeaderboardUploadStatus.kSuccess;
						W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + result);
					}
					else
					{
						m_eLeaderboardUploadStatus = LeaderboardUploadStatus.kFailure;
						W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + result);
					}
				}
			});
		}
		else
		{
			// When not signed in, failure is recorded at once, so a poller never sees this call
			// stay pending.
			m_eLeaderboardUploadStatus = LeaderboardUploadStatus.kFailure;
		}
	}

	@Override
	public int GetCurrentUploadIndex()
	{
		return m_nLeaderboardUploadIndex;
	}

	@Override
	public int GetCurrentUploadState()
	{
		return m_eLeaderboardUploadStatus.getCode();
	}

	/**
	 * Analytics entry points are no-ops here, and the getters return fixed defaults: -1, 0.0f,
	 * false and a default string.
	 */
	@Override
	public void AnalyticsRegisterEvent(String sEvent){}
	@Override
	public void AnalyticsRegisterEvent3(String sEvent, String param_name, String param_value){}
	@Override
	public void AnalyticsUpdateCurrency(int currency_ID, int new_count) {}
	@Override
	public int AnalyticsGetValue(String value_name){ return -1; }
	@Override
	public float AnalyticsGetValueF(String value_name) { return 0.0f; }
	@Override
	public boolean AnalyticsGetValueB(String value_name) { return false; }
	@Override
	public String AnalyticsGetString(String value_name) { return gltxy.HNRSW("");	}
	@Override
	public void AnalyticsDisplayNotification() {}
	@Override
	public void AnalyticsPrintDictionary() {}


	/**
	 * After forwarding onStart, requests the more-apps page and six interstitial locations up
	 * front so DisplayMoreApps and DisplayInterstitial are likely to find content ready.
	 */
	@Override
	public void API_OnStart()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		Chartboost.onStart(this);
		Chartboost.cacheMoreApps(gltxy.HNRSW(""));
		Chartboost.cacheInterstitial(gltxy.HNRSW(""));
		Chartboost.cacheInterstitial(gltxy.HNRSW(""));
		Chartboost.cacheInterstitial(gltxy.HNRSW(""));
		Chartboost.cacheInterstitial(gltxy.HNRSW(""));
		Chartboost.cacheInterstitial(gltxy.HNRSW(""));
		Chartboost.cacheInterstitial(gltxy.HNRSW(""));
	}

	@Override
	public void API_OnStop()
	{
		Chartboost.onStop(this);
	}

	@Override
	public void API_OnDestroy()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

		Chartboost.onDestroy(this);
		GoogleCloudMessagingManager gcmMan = GoogleCloudMessagingManager.getInstance();
		gcmMan.deinitialize();
	}

	@Override
	public void API_WindowFocusChanged(boolean bFocus)
	{
	}

	@Override
	public void API_OnResume()
	{
		Chartboost.onResume(this);
	}

	@Override
	public void API_OnPause()
	{
		Chartboost.onPause(this);
	}

	/**
	 * Returns Chartboost's answer for whether it handled the back press, so the caller can skip
	 * its own back handling.
	 */
	@Override
	public boolean API_OnBackpress()
	{
		return Chartboost.onBackPressed();
	}

	/**
	 * Results for the achievements or leaderboards screens whose response code equals RC_REQUEST
	 * disconnect the games helper and report sign-out. Every other result goes to the base
	 * activity's handler, and every result is also offered to the billing helper, which picks out
	 * its own purchase result.
	 */
	@Override
	public void API_OnActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (mHelper != null) {
			// pass on the activity result to the helper for handling
			if (!(requestCode == RC_Leaderboards || requestCode == RC_Achievements)
				|| responseCode != RC_REQUEST)
				super.onActivityResult(requestCode, responseCode, intent);
			else {
				mHelper.disconnect();
				SignOutSucceeded_CB();
			}
		}

		if (mIAPHelper != null)
		{
			mIAPHelper.handleActivityResult(requestCode, responseCode, intent);
		}
	}

	/**
	 * Shows the cached more-apps page and requests a fresh one for next time. If nothing is
	 * cached, it requests caching and checks again immediately; false is returned only when both
	 * checks find nothing, and in that case another cache request is made.
	 */
	@Override
	public boolean DisplayMoreApps()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		boolean bShownSuccessfully = true;
		if (Chartboost.hasMoreApps(gltxy.HNRSW("")) == true)
		{
			Chartboost.showMoreApps(gltxy.HNRSW(""));
			Chartboost.cacheMoreApps(gltxy.HNRSW(""));
		}
		else
		{
			Chartboost.cacheMoreApps(gltxy.HNRSW(""));		
			if (Chartboost.hasMoreApps(gltxy.HNRSW("")) == true)
			{
				Chartboost.showMoreApps(gltxy.HNRSW(""));
			}
			else
			{
				Chartboost.cacheMoreApps(gltxy.HNRSW(""));
				bShownSuccessfully = false;
			}
		}

		return bShownSuccessfully;
	}

	/**
	 * This check has a side effect: when nothing is cached, it requests caching before checking a
	 * second time.
	 */
	@Override
	public boolean IsMoreAppsCached()
	{
		if (Chartboost.hasMoreApps(gltxy.HNRSW("")) == true)
		{
			return true;
		}
		else
		{
			Chartboost.cacheMoreApps(gltxy.HNRSW(""));
			if (Chartboost.hasMoreApps(gltxy.HNRSW("")) == true)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps location numbers 1 to 5 to their own location strings, and any other value to a default
	 * location.
	 */
	@Override
	public void DisplayInterstitial(int locationEnumeration)
	{
		String sLocation = gltxy.HNRSW("");
		switch (locationEnumeration)
		{
			case 1:
				sLocation = gltxy.HNRSW("");
				break;
			case 2:
				sLocation = gltxy.HNRSW("");
				break;
			case 3:
				sLocation = gltxy.HNRSW("");
				break;
			case 4:
				sLocation = gltxy.HNRSW("");
				break;
			case 5:
				sLocation = gltxy.HNRSW("");
				break;
			default:
				sLocation = gltxy.HNRSW("");
				break;
		}

		// If the wanted location is cached, it is shown and re-cached; otherwise a general
		// fallback location is shown if cached. When neither is cached, both are requested and
		// nothing is shown on this call.
		if (Chartboost.hasInterstitial(sLocation))
		{
			Chartboost.showInterstitial(sLocation);
			Chartboost.cacheInterstitial(sLocation);
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sLocation);
		}
		else
		{
			if (Chartboost.hasInterstitial(gltxy.HNRSW("")))
			{
				// We cant find an ideal interstitial to display, therefore lets play a more generic one and cache the original one for later
				Chartboost.cacheInterstitial(sLocation);
				Chartboost.showInterstitial(gltxy.HNRSW(""));
				Chartboost.cacheInterstitial(gltxy.HNRSW(""));
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sLocation + gltxy.HNRSW(""));
			}
			else
			{
				// If no interstitial is available, we queue up the one we want to show, and the generic fail safe one
				Chartboost.cacheInterstitial(sLocation);
				Chartboost.cacheInterstitial(gltxy.HNRSW(""));
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sLocation + gltxy.HNRSW(""));
			}
		}
	}

	/////////////////////////////////////////////////////////////////
	//																//
	//						  IAP stuff								//
	//																//
	/////////////////////////////////////////////////////////////////
	private IabHelper mIAPHelper;

	/**
	 * mIAPHelper stays null until this method runs, and IAPPurchaseItem and API_OnActivityResult
	 * check for that. Setup runs asynchronously; on success the game's item list is reset, binding
	 * is marked, the product list is queried, and IAPPostInit is called only after the inventory
	 * arrives. A setup or query failure is only logged, so IAPPostInit is then never called.
	 */
	@Override
	public void IAPInit()
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		this.mIAPHelper = new IabHelper(this, gltxy.HNRSW(""));
		this.mIAPHelper.enableDebugLogging(W3_Log.IsEnabled());

		// Define callback of querying inventory method
		final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{

				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

				// If mIAPHelper is null when the query answers, the listener returns without
				// reporting anything.
				if (mIAPHelper == null)
					// helper is gone, nothing to do
					return;

				if (result.isFailure()) {
					// TODO handle error
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + result);
				} else {
					IAP_EnumerateAllItems(inventory);
					
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
					IAPPostInit();
				}
			}
		};

		// remember to init
		this.mIAPHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
				if (!result.isSuccess()) {
					// TODO handle error
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + result);
				} else if (mIAPHelper != null) {
					IAPReset();
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
					IAPSetBindingStatus(true);

					// cache the new products
					ArrayList<String> skuIDs = IAPCreateProductList();
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
					for (String s: skuIDs)
					{
						W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
						W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + s);
						W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
					}
					// The true argument asks for SKU details as well as purchases, which
					// IAP_EnumerateAllItems needs for the price, title and description.
					mIAPHelper.queryInventoryAsync(true, skuIDs,mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * Adds one item per SKU that has details, so an owned SKU without details is not reported. An
	 * item counts as purchased only when a purchase exists in state 0, the billing API's purchased
	 * state; its receipt is then the purchase token, and otherwise a default string.
	 */
	private void IAP_EnumerateAllItems(Inventory inventory)
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		List<SkuDetails> sList = inventory.getAllSkuDetails();
		for(SkuDetails s : sList)
		{
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + s.getSku());
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + s.getType());
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + s.getPrice());
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + s.getTitle());
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + s.getDescription());

			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

			// See if we have a purchase
			boolean bIsPurchased = false;
			Purchase purchase = inventory.getPurchase(s.getSku());
			if (purchase != null && purchase.getPurchaseState() == 0)
			{
				bIsPurchased = true;
			}
			String receipt = gltxy.HNRSW("");
			if (bIsPurchased)
				receipt = purchase.getToken();
			IAPAddItem(s.getSku(), s.getType(), s.getPrice(), s.getTitle(), s.getDescription(), bIsPurchased, receipt);
		}

		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
	}

	/**
	 * The purchase result comes back through API_OnActivityResult, then the helper's
	 * handleActivityResult, then mPurchaseFinishedListener. Without a helper, failure is reported
	 * at once with a null receipt.
	 */
	@Override
	public void IAPPurchaseItem(String sSku)
	{
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + sSku);
		String payload = gltxy.HNRSW("");
		if (mIAPHelper != null) {
			mIAPHelper.launchPurchaseFlow(this, sSku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
		} else {
			IAPPurchaseComplete_CB(false, null);
		}
	}

	/**
	 * consume is a blocking billing call, so it runs on its own thread and this method returns
	 * immediately. A null helper ends in an exception that the catch logs.
	 */
	@Override
	public void IAPConsumeItem(String sSku, String token)
	{
		final String _sku = sSku;
		final String _token = token;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					mIAPHelper.consume(_sku, _token);
				}
				catch (Exception e)
				{
					// Don't throw any real exceptions if we cant destroy a single iap, we can catch up with them later
					W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + e.toString());
				}
			}
		});
		t.start();
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Every branch calls IAPPurchaseComplete_CB exactly once: false with a default string when
		// mHelper is null, the purchase failed or the payload check rejects it, and true with the
		// purchase token otherwise.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + result + gltxy.HNRSW("") + purchase);
			if (mHelper == null) {
				IAPPurchaseComplete_CB(false, gltxy.HNRSW(""));
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
			}
			else if (result.isFailure()) {
				// handle error
				IAPPurchaseComplete_CB(false, gltxy.HNRSW(""));
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
			}
			else if (!IAP_verifyDeveloperPayload(purchase))
			{
				IAPPurchaseComplete_CB(false, gltxy.HNRSW(""));
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
			}
			else {
				String receipt = purchase.getToken();
				W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));

				IAPPurchaseComplete_CB(true, receipt);
				W3_Log.Log(gltxy.HNRSW("") + Integer.toString(purchase.getPurchaseState()) + gltxy.HNRSW("") + Integer.toString(result.getResponse()) + gltxy.HNRSW("") + purchase.getSku() + gltxy.HNRSW("") + purchase.getOrderId() + gltxy.HNRSW("") + purchase.getPurchaseTime() + gltxy.HNRSW("") + Long.toString(purchase.getPurchaseTime()) + gltxy.HNRSW("") + purchase.getDeveloperPayload());
			}
		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean IAP_verifyDeveloperPayload(Purchase p)
	{
		return true;
	}

	/**
	 * Allows every interstitial and more-apps request and display. It requests a location again
	 * after an interstitial is dismissed, or after the more-apps page is clicked, dismissed or
	 * closed, so the next show has content ready; interstitial close and click are ignored.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location)
		{
			return true;
		}

		@Override
		public void didCacheInterstitial(String location)
		{
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + location);
		}

		@Override
		public void didDismissInterstitial(String location)
		{
			Chartboost.cacheInterstitial(location);
		}

		@Override
		public void didCloseInterstitial(String location) {
		}

		@Override
		public void didClickInterstitial(String location) {
		}

		@Override
		public void didCacheMoreApps(String location) {
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + location);
		}

		@Override
		public boolean shouldDisplayMoreApps(String location)
		{
			return true;
		}

		@Override
		public void didClickMoreApps(String location)
		{
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + location);
			Chartboost.cacheMoreApps(location);
		}

		@Override
		public void didDismissMoreApps(String location)
		{
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + location);
			Chartboost.cacheMoreApps(location);
		}

		@Override
		public void didCloseMoreApps(String location)
		{
			W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW("") + location);
			Chartboost.cacheMoreApps(location);
		}

		@Override
		public boolean shouldRequestMoreApps(String location) {
			return true;
		}
	};
}
