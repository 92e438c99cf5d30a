/*
 * Gates app start on a Google license check, then on the APK expansion file being present, and
 * downloads that file when needed. API_StartLicenseCheck looks for an account of the configured
 * type, then either runs a LicenseChecker or reports error 7 straight to
 * GoogleLicenseCheckerCallback. An allowed license goes through marketValidationFinished to
 * ExpansionFileDownload on the UI thread. A denial or error goes through showDialog to
 * onCreateDialog, which builds a non-cancelable dialog whose Quit button calls TerminateApp.
 * ExpansionFileDownload calls LaunchW3 directly unless a download starts; in that case it shows a
 * progress screen that the downloader service updates through the IDownloaderClient callbacks
 * until STATE_COMPLETED calls LaunchW3.
 */
package com.aldelor.app.API_Interface_Implementation_Package;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.aldelor.app.GEDownloaderService;
import com.aldelor.app.R;
import com.aldelor.app.Logging.W3_Log;

/********************************************************************************************************************
 ********************************************************************************************************************
 ********************************************************************************************************************
 *
 * This class extends API_Google_Implementation and contains funcitonality to perform
 * the Google license check and the APK expansion file download.
 *
 ********************************************************************************************************************
 ********************************************************************************************************************
 ********************************************************************************************************************/
public abstract class API_Interface_Implementation extends API_Google_Implementation
    		implements IDownloaderClient {


private final String LogTag = garrira.gltxy.HNRSW("");



public API_Interface_Implementation() 
{
	W3_Log.Log(
			garrira.gltxy.HNRSW("")
			,
			garrira.gltxy.HNRSW(""));
}



/**
 * Adds nothing of its own; initialisation is left entirely to the superclass.
 */
@Override
public void API_Init() 
{
	super.API_Init();
}



    /**
     * Entry point of the license flow. Every outcome arrives at m_GoogleLicenseCheckerCallback:
     * either later from the LicenseChecker, or at once through applicationError(7) when no
     * matching account exists.
     */
    @Override
    public void API_StartLicenseCheck()
    {
    	boolean bIsGoogleAccountConfigured = false;
       	
  	  	//************************************************************************************
  	  	//We need to check to see if the device has an associated google account, which is the 
  	  	//  other required component, besides signing an APK, for using the google license verification service.
  	  	AccountManager accMan = AccountManager.get(this);
  		Account[] accArray = accMan.getAccountsByType(garrira.gltxy.HNRSW(""));
  		// A single account of the requested type is enough; the accounts themselves are not
  		// inspected further.
  		if(accArray.length > 0)
  	  	{
  	  		bIsGoogleAccountConfigured = true;
  	  	}
  	  	//************************************************************************************

  		W3_Log.Log(
  				garrira.gltxy.HNRSW("")
  				,
  				garrira.gltxy.HNRSW(""));
  		      
        m_AndroidHandler = new Handler();
        
        String deviceId = Settings.Secure.getString(getContentResolver(), garrira.gltxy.HNRSW(""));

        // Library calls this when it's done.
        m_GoogleLicenseCheckerCallback = new GoogleLicenseCheckerCallback(this);
        
      	// The callback is created before this branch because both branches report through it.
      	if(bIsGoogleAccountConfigured == true)
      	{
      		W3_Log.Log(
      				garrira.gltxy.HNRSW("")
      				,
      				garrira.gltxy.HNRSW(""));
      		
            // Construct the LicenseChecker with a policy.
            m_GoogleLicenseChecker = new LicenseChecker(
                this,
                new ServerManagedPolicy(this,
                        new AESObfuscator(SALT, getPackageName(), deviceId)),
                garrira.gltxy.HNRSW("")		//LICENSING_KEY
                );
            // The result comes back asynchronously through allow, dontAllow or applicationError.
            // The checker is kept in a field so API_OnDestroy can release it.
            m_GoogleLicenseChecker.checkAccess(m_GoogleLicenseCheckerCallback);

      	}
      	else
      	{
      		W3_Log.Log(
      				garrira.gltxy.HNRSW("")
      				,
      				garrira.gltxy.HNRSW(""));
      		
      		// 7: no Google account on the device
      		m_GoogleLicenseCheckerCallback.applicationError(7);
      	}
    }

	private LicenseCheckerCallback m_GoogleLicenseCheckerCallback = null;
    private LicenseChecker m_GoogleLicenseChecker = null;
    // A handler on the UI thread.
    private Handler m_AndroidHandler = null;
    /**
     * Set by onCreateDialog for license-denied dialogs 1 and 999. API_OnPause and API_OnStop then
     * end the app instead of letting it go to the background.
     */
    private boolean m_bShowingUnlicensedDialog = false;
 
    /**
     * Guards LaunchW3 so that repeated STATE_COMPLETED reports start it only once.
     */
    private boolean m_bDownloadCompleted = false;


    @Override
    public void API_OnStart() 
    {
    	super.API_OnStart();

    }

    @Override
    public void API_OnStop() 
    {
    	super.API_OnStop();
        
        // Once a denial dialog has been shown, stopping the activity terminates the app rather
        // than leaving it running behind the dialog.
        if ( m_bShowingUnlicensedDialog )
        {
        	TerminateApp();
        }
        
    }

    @Override
    public void API_OnDestroy() 
    {
    	W3_Log.Log(
    			garrira.gltxy.HNRSW("")
    			,
    			garrira.gltxy.HNRSW(""));
        super.API_OnDestroy();

        // Each resource is released only if its flow got far enough to create it. The checker
        // exists only when an account was found; the stub exists only when a download was started.
        if (m_GoogleLicenseChecker != null)
        {
            m_GoogleLicenseChecker.onDestroy();
        }

        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.disconnect(this);
        }
    }

    @Override
    public void API_OnResume() 
    {
    	super.API_OnResume();
    	
    }

    @Override
    public void API_OnPause() 
    {
    	super.API_OnPause();
    	 // Same rule as in API_OnStop, applied earlier in the lifecycle, so that even a partial
    	 // leave such as another activity covering this one ends the app.
    	 if ( m_bShowingUnlicensedDialog )
         {
         	TerminateApp();
         }

    }

	/**
	 * 	Returns the absolute path on the filesystem where a file received from
	 * 	expansion should be saved.
	 **/
	@Override
	public String API_GetExpansionPath()
	{
		// The result is the external storage root with a fixed suffix appended by string
		// concatenation.
		return Environment.getExternalStorageDirectory() + garrira.gltxy.HNRSW("");
	}

    /**
     * Receives the LicenseChecker results. Each handler returns early if the activity is already
     * finishing, so no dialog or download starts on an activity that is going away.
     */
    class GoogleLicenseCheckerCallback implements LicenseCheckerCallback 
    {
    	/**
    	 * Holds the enclosing activity, passed in as this by API_StartLicenseCheck; allow relies
    	 * on that when it casts the field to Activity.
    	 */
    	private Context m_context = null;

        public GoogleLicenseCheckerCallback(Context context)
        {
        	m_context = context;
        }
        
        @Override
        public void allow(int policyReason) 
        {
        	W3_Log.Log(
        			garrira.gltxy.HNRSW("")
        			, 
        			garrira.gltxy.HNRSW(""));
        	
            if (isFinishing()) 
            {
                return;
            }
            // Should allow user access.
            Activity main = ((Activity)m_context);
            // The cast succeeds only because the stored context is the activity itself.
            marketValidationFinished(main);
        }

        @Override
        public void dontAllow(int policyReason) 
        {
        	W3_Log.Log(
        			garrira.gltxy.HNRSW("")
        			, 
        			garrira.gltxy.HNRSW(""));
        	
           if (isFinishing()) 
           {
                return;
            }
			// The two outcomes differ only in the dialog message: id 1 shows the plain unlicensed
			// text, while id 999 covers every other denial reason, such as a retry response.
			if (policyReason == Policy.NOT_LICENSED) 
            {
                showDialog(1);
            } else
            {
                showDialog(999);
            }


        }

        @Override
        public void applicationError(int errorCode) 
        {
        	W3_Log.Log(
        			garrira.gltxy.HNRSW("")
        			,garrira.gltxy.HNRSW(""));
        	
            if (isFinishing()) 
            {
            	return;
            }
            
            W3_Log.Log(
            		garrira.gltxy.HNRSW("")
            		,
            		garrira.gltxy.HNRSW(""));

            // The application encountered an error. Attempt to present a reasonable message:
            int nError = R.string.error_body_UNKNOWN;
            switch ( errorCode )
            {

            case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:	nError = R.string.error_body_INVALID_PACKAGE_NAME;	break;
            case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:		nError = R.string.error_body_NON_MATCHING_UID;		break;
            case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:		nError = R.string.error_body_NOT_MARKET_MANAGED;	break;
            case LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS:		nError = R.string.error_body_CHECK_IN_PROGRESS;		break;
            case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:		nError = R.string.error_body_INVALID_PUBLIC_KEY;	break;
            case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:		nError = R.string.error_body_MISSING_PERMISSION;	break;
            case 7:				nError = R.string.error_body_NOT_SIGNED_IN;			break;
            }

            // The dialog id passed here is the string resource id itself. onCreateDialog treats
            // any id other than 1 and 999 as a message resource to look up.
            showDialog(nError);
        }
    }

    /**
     * The license callbacks may run off the UI thread. The download step is posted to the UI
     * thread because it may call setContentView and touch views.
     */
    private void marketValidationFinished( Activity context )
    {
    	W3_Log.Log(
    			garrira.gltxy.HNRSW("")
    			,
    			garrira.gltxy.HNRSW(""));

        runOnUiThread( new Runnable()
        {

            @Override
            public void run()
            {
                ExpansionFileDownload();
            }
        });
    }

    /**
     * Called by the platform's managed-dialog mechanism for each showDialog id. Ids 1 and 999 are
     * fixed license cases, and every other id is read as a string resource id.
     * setCancelable(false) means the back key cannot close the dialog, so the Quit button is the
     * way out.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	AlertDialog.Builder alrtDialog = new AlertDialog.Builder(this);
        
        alrtDialog.setCancelable(false);
        boolean bHasQuitButton = false;    	
        boolean bDissmissEndsApp = false;

        String errorMessage = null;
        switch (id) 
        {
        	//Unlicensed
            case 1: 
            {
            	W3_Log.Log(
            			garrira.gltxy.HNRSW("")
            			,
            			garrira.gltxy.HNRSW(""));
            	
            	// Recorded at dialog creation so the lifecycle handlers can terminate the app from
            	// now on.
            	m_bShowingUnlicensedDialog = true;   

            	alrtDialog.setTitle(R.string.unlicensed_dialog_title);
                alrtDialog.setMessage(R.string.unlicensed_dialog_body);

                bHasQuitButton = true;
                bDissmissEndsApp = false;
                break;
            }
            
            //License denied for another reason
            case 999:
            {
            	W3_Log.Log(
            			garrira.gltxy.HNRSW("")
            			,
            			garrira.gltxy.HNRSW(""));
            	
            	m_bShowingUnlicensedDialog = true;   

            	alrtDialog.setTitle(R.string.unlicensed_dialog_title);
                alrtDialog.setMessage(R.string.unlicensed_dialog_body_alt);

                bHasQuitButton = true;
                bDissmissEndsApp = false;
                break;
            }

            default:
            {
            	W3_Log.Log(
            			garrira.gltxy.HNRSW("")
            			,
            			garrira.gltxy.HNRSW(""));

                alrtDialog.setTitle(R.string.error_title);

                // The id is the string resource of the error message
                try
                {
                	// getString throws if the id is not a string resource. The catch below then
                	// falls back to the generic unlicensed body, so a dialog is still built.
                	errorMessage = this.getString(id);
                	alrtDialog.setMessage(errorMessage);
				} catch (Exception e) 
				{
                	W3_Log.Log(
                			garrira.gltxy.HNRSW("")
                			,
                			garrira.gltxy.HNRSW("")
                			+ e);
                	alrtDialog.setMessage(R.string.unlicensed_dialog_body);
				}
                bHasQuitButton = true;
                bDissmissEndsApp = false;
                break;
            }
        }

        // When this flag is set, any dismissal of the dialog, not only the Quit button, calls
        // TerminateApp.
        if(bDissmissEndsApp)
        {
        	try 
        	{
        		alrtDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						TerminateApp();
					}
        		});
			} catch (Exception e) 
			{
				// If attaching the dismiss listener fails, a Quit button is forced instead and the
				// dialog stays non-cancelable, so the user still has a way to end the app.
				bHasQuitButton = true;
				alrtDialog.setCancelable(false);
	        	W3_Log.Log(
	        			garrira.gltxy.HNRSW("")
	        			,
	        			garrira.gltxy.HNRSW("")
	        			+ e);
			}
        }
        if(bHasQuitButton)
        {
            alrtDialog.setNegativeButton(R.string.quit_button,
                    new DialogInterface.OnClickListener() 
            		{
		        		@Override
		        		public void onClick(DialogInterface dialogInterface, int i) 
		        		{
		        			TerminateApp();
		        		}
		        	}
		        );

        }

        // The platform caches the returned dialog per id. Later showDialog calls with the same id
        // reuse it, and this method does not run again for that id.
        return alrtDialog.create();
    }

    /**
     * Describes one required expansion file. The main flag and version decide the file name, and
     * the byte size is the exact length the file on disk must have.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * A single main file is expected, version 4, of 88632898 bytes. Helpers builds its name from
     * the main flag, the version and the package name, in the form main.4.<package>.obb.
     */
    private static final XAPKFile[] xAPKS = {
        new XAPKFile(
            true, // true signifies a main file
            4, // the version of the APK that the file was uploaded against
            88632898L // the length of the file in bytes
        ),
    };

    /**
     * Go through each of the APK Expansion files defined in the structure above
     * and determine if the files are present and match the required size.
     *
     * @return true if they are present.
     */
    boolean expansionFilesDelivered() {
        // Starts false, so an empty xAPKS array would report the files as missing.
        boolean bResult = false;
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            // The final false tells the helper not to delete a file whose size does not match. A
            // mismatch simply counts as not delivered.
            bResult = Helpers.doesFileExist(this, fileName, xf.mFileSize, false);
            // Stops at the first missing or wrongly sized file. With one entry, the result is that
            // file's check.
            if (!bResult)
                return bResult;
        }
        return bResult;
    }

    // User Interface
    /** Stub that interfaces with the downloader service */
    private IStub mDownloaderClientStub;
    
    /** The text views that display the download status to the user */
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    
    /** The progress bar that displays the status visually to the user */
    private ProgressBar mPB;
    
    /** The service that manages the download */
    private IDownloaderService mRemoteService;
    private View mDashboard;
    /** The view to show when the download has paused for cellular connections */
    private View mCellMessage;
    
    /** The buttons for controlling the downloader */
    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    private int mState;
    private boolean mStatePaused;

    /**
     * Runs on the UI thread after the license is allowed. The only path that skips LaunchW3 is a
     * started download: then the progress UI takes over, and onDownloadStateChanged launches
     * later.
     */
    private void ExpansionFileDownload() 
    {
    	W3_Log.Log(
    			garrira.gltxy.HNRSW(""));
        // Check if expansion files are available before going any further
        if (!expansionFilesDelivered()) 
        {
            try
            {
            	W3_Log.Log(
            			garrira.gltxy.HNRSW(""));
                Intent launchIntent = getIntent();

                // The notification's intent copies this activity's class, action and categories.
                // Tapping the download notification therefore reopens this same entry point;
                // CLEAR_TOP reuses an existing instance instead of stacking a new one.
                Intent intentToLaunchThisActivityFromNotification = new Intent( this, getClass() );
                intentToLaunchThisActivityFromNotification.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intentToLaunchThisActivityFromNotification.setAction( launchIntent.getAction() );

                if ( launchIntent.getCategories() != null )
                {
                    for (String category : launchIntent.getCategories())
                    {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from
                // Notification
                PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT );
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, GEDownloaderService.class);
                // Any result other than NO_DOWNLOAD_REQUIRED means the service is now downloading.
                // The method returns here, and LaunchW3 is left to the STATE_COMPLETED callback.
                if ( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED )
                {
                	W3_Log.Log(
                			garrira.gltxy.HNRSW(""));
                    // The DownloaderService has started downloading the files,
                    // show progress
                    initializeDownloadUI();
                    return;
                } // otherwise, download not needed so we fall through to
                // launching the game
                else
                {
                	W3_Log.Log(
                			garrira.gltxy.HNRSW(""));
                }
            }
            catch (Exception e)
            {
                // A failure while starting the download is logged, and control falls through to
                // LaunchW3 as if no download were needed.
                e.printStackTrace();
                W3_Log.Log(
                		garrira.gltxy.HNRSW("")
                		+ e);
            }
        } 
        else
        {
        	W3_Log.Log(
        			garrira.gltxy.HNRSW(""));
        }

        LaunchW3(this);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
        // Called by the downloader service through the client stub, and only after
        // initializeDownloadUI has created the views it writes to.
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted right by 8, that is divided by 256, so byte counts fit the int
        // range of ProgressBar. For 88632898 bytes, the maximum becomes 346222.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // An integer percentage truncated toward zero. For example, 44316449 of 88632898 bytes
        // gives 4431644900 / 88632898 = 50.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + garrira.gltxy.HNRSW(""));
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    /**
     * Shows the download progress layout and connects to the downloader service.
     */
    private void initializeDownloadUI() 
    {
        // The stub is created first so that onServiceConnected can hand the service its messenger.
        // connect is deferred to the end, after all views exist, because the callbacks it triggers
        // write to those views.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,     GEDownloaderService.class);
        setContentView(R.layout.main);

        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

        mPauseButton
                .setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View view) 
                    {
                        // The request sent depends on the locally tracked mStatePaused. The label
                        // is flipped at once, and onDownloadStateChanged later resets it from the
                        // state the service reports.
                        if ( mStatePaused )
                            mRemoteService.requestContinueDownload();
                        else
                            mRemoteService.requestPauseDownload();
                        setButtonPausedState(!mStatePaused);
                    }
                });
        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                startActivity(new Intent(garrira.gltxy.HNRSW("")));
            }
        });

        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() 
            {
              @Override
              public void onClick(View view) 
              {
                  // The flag is granted before continuing; otherwise the service would pause again
                  // waiting for cellular permission. The cellular message is then hidden by hand.
                  mRemoteService .setDownloadFlags( IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR );
                  mRemoteService.requestContinueDownload();
                  mCellMessage.setVisibility(View.GONE);
              }
          });

        mDownloaderClientStub.connect(this);
    }

    /**
     * The status text is rewritten only on a real change of state, and mState starts at 0.
     */
    private void setState(int newState) 
    {
        if (mState != newState) 
        {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    private void setButtonPausedState(boolean paused) 
    {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume
                : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    @Override
    public void onServiceConnected(Messenger m) 
    {
        // mRemoteService is assigned only here, and the button handlers call through it.
        // Registering the stub's messenger lets the service send progress and state changes back
        // to this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService .onClientUpdated(mDownloaderClientStub.getMessenger());
    }
    /**
     * Maps each downloader state to four display settings: dashboard visible, cellular message
     * visible, pause label and indeterminate progress bar. The settings are applied together after
     * the switch.
     */
    @Override
    public void onDownloadStateChanged(int newState) 
    {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) 
        {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            // Both cellular-permission states swap the dashboard for the message view holding the
            // resume-over-cellular button.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                paused = true;
                indeterminate = false;
                showDashboard = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Returns before the visibility updates, since LaunchW3 takes over. The flag makes
            // repeated completion reports start it only once.
            case IDownloaderClient.STATE_COMPLETED:
            {
                if ( m_bDownloadCompleted == false )
                {
                    m_bDownloadCompleted = true;
                    LaunchW3(this);
                }
                return;
            }
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // States not listed above are shown as paused with an indeterminate bar, keeping the
            // dashboard visible.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is written only when it actually changes.
        if (mDashboard.getVisibility() != newDashboardVisibility) 
        {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) 
        {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        mPB.setIndeterminate(indeterminate);
        // The pause button label follows the reported state. In a paused state, the next click
        // sends requestContinueDownload.
        setButtonPausedState(paused);
    }
    
}
