package com.aldelor.app.API_Interface_Package;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The platform services the game's activity offers: licence check and expansion file, lifecycle,
 * game service (sign-in, achievements, leaderboards), analytics, ads and in-app purchases, and the
 * callbacks through which the implementations hand results back to the activity.
 */
public interface API_Interface
{
	// Start-up, licence check and expansion file
	void API_Init();
	void API_StartLicenseCheck();
	String API_GetExpansionPath();
	void LaunchW3(Context context);
	void TerminateApp();

	// Activity lifecycle
	void API_OnStart();
	void API_OnStop();
	void API_OnDestroy();
	void API_OnResume();
	void API_OnPause();
	void API_WindowFocusChanged(boolean bFocus);
	boolean API_OnBackpress();
	void API_OnActivityResult(int requestCode, int responseCode, Intent intent);

	// Game service
	void SignInToService();
	void SignOutOfService();
	boolean IsSignedInToService();
	boolean IsServiceAvailable();
	String GetCurrentAccountEmail();
	String GetCurrentAccountUsername();
	String GetCurrentAccountID();
	void ShowAchievementsScreen();
	boolean UnlockAchievement(String sID, int _index);
	void ResetAllAchievements();
	int GetCurrentAchievementIndex();
	int GetCurrentAchievementState();
	void ShowLeaderboardsSelect();
	void ShowLeaderboardViaID(String ID);
	void SubmitScoreToLeaderboard(String _ID, int _iScore, int _index);
	int GetCurrentUploadIndex();
	int GetCurrentUploadState();
	void SignInSucceeded_CB();
	void SignOutSucceeded_CB();
	void SetAchievementSubmitted(String sID);

	// Analytics
	void AnalyticsRegisterEvent(String sEvent);
	void AnalyticsRegisterEvent3(String sEvent, String param_name, String param_value);
	void AnalyticsUpdateCurrency(int currency_ID, int new_count);
	int AnalyticsGetValue(String value_name);
	float AnalyticsGetValueF(String value_name);
	boolean AnalyticsGetValueB(String value_name);
	String AnalyticsGetString(String value_name);
	void AnalyticsDisplayNotification();
	void AnalyticsPrintDictionary();

	// Ads
	boolean DisplayMoreApps();
	boolean IsMoreAppsCached();
	void DisplayInterstitial(int locationEnumeration);

	// In-app purchases
	void IAPInit();
	void IAPPurchaseItem(String sSku);
	void IAPConsumeItem(String sSku, String token);
	void IAPReset();
	void IAPSetBindingStatus(boolean bStatus);
	ArrayList<String> IAPCreateProductList();
	void IAPAddItem(String sSku, String sType, String sPrice, String sTitle, String sDescription, boolean bPurchased, String sPurchaseToken);
	void IAPPostInit();
	void IAPPurchaseComplete_CB(boolean bSuccess, String sPurchaseToken);
}
