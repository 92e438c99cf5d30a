/*
 * Hosts the game as a full-screen activity: it loads the native libraries, copies a bundled asset
 * folder to external storage for the native side, and, when LaunchW3 is called, builds a layout
 * holding the GL surface and a keyboard view on the UI thread. Lifecycle callbacks are passed on
 * to the GL view, the inherited API_ layer and the manager singletons, while battery broadcasts,
 * sign-in results and purchase events are forwarded to native methods. Static fields (App,
 * m_Views, m_GLView, m_KeyboardView, m_bActivityCreated) carry state between the activity, its
 * nested runnables and closeRunnable. onCreate must run before LaunchW3, because GameRunnable
 * reads m_metrics and Main.App. Shutdown goes through close, which tears the views down and ends
 * the process.
 */
package com.aldelor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.aldelor.app.API_Interface_Implementation_Package.API_Interface_Implementation;
import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Main extends API_Interface_Implementation
{
	
	static{
		// Runs once, when the class is initialised, so the libraries are loaded before any native
		// method declared below can be called.
		System.loadLibrary(gltxy.HNRSW(""));
		System.loadLibrary(gltxy.HNRSW(""));
		System.loadLibrary(gltxy.HNRSW(""));
	}

	public static final String PROPERTY_APP_VERSION = "";
	public static RelativeLayout 		m_Views = null;
	/**
	 * The views are static: GameRunnable creates them, and closeRunnable and onDestroy clear them,
	 * so null means the game view is not built or has been torn down.
	 */
	public static GEGLSurfaceView 		m_GLView = null;
	public static GEKeyboardView 		m_KeyboardView = null;
	
	public static final int	KEYBOARD_NORMAL = 0;
	public static final int KEYBOARD_NUMBERS = 1;
	public static final int KEYBOARD_EMAIL = 2;
	public static final int KEYBOARD_PHONE = 3;
	public static final int KEYBOARD_PASSWORD = 4;

	/**
	 * Cached result of GetAPKPathMain; it is reset to null at the start of each call.
	 */
	private String m_strAPKPath;	
    /**
     * Compared against physical width in inches (pixels divided by dpi) in LowResCompensate.
     */
    private final float LOW_RES_THRESHOLD = 4.0f;
    
    public static Main App = null;
    
    /**
     * Static, so it outlives a single activity instance; onDestroy sets it back to false so that
     * the next onCreate does the full setup again.
     */
    public static boolean m_bActivityCreated = false;
	 
	/**
	 * Filled in once by onCreate and read later by GameRunnable and LowResCompensate for the
	 * screen size and dpi.
	 */
	public DisplayMetrics m_metrics = new DisplayMetrics();
	 
	 // Temp storage for user info
	 String m_sCurrentUserIDNumber;
	 String m_sCurrentUserName;
	 String sCurrentEmail;
	 
	 /**
	  * Stays false until GameRunnable has built the views and managers; until then the back key
	  * moves the task to the background instead of reaching the game.
	  */
	 private boolean m_bInitialized = false;
	 public boolean m_bPaused = false;
	
	 /**
	  * Guards unregisterReceiver in onDestroy, since the receiver is only registered once
	  * GameRunnable has run.
	  */
	 private boolean m_bBatteryReceiverRegistered = false;
	 /**
	  * One shared setter instance is reused for every broadcast, so only the latest parameters are
	  * kept when posts overlap.
	  */
	 private BroadcastReceiver m_batteryReceiver = new BatteryReceiver(this);
	 private RunnableSetBattery m_batterySetter = new RunnableSetBattery(this);
	 private GameRunnable m_gameRunnable = new GameRunnable(this);
	 /**
	  * Static teardown posted by close; it works through the static fields and Main.App rather
	  * than through an instance.
	  */
	 private static final Runnable closeRunnable = new Runnable()
     {
         public void run() 
         {
        	W3_Log.Log(gltxy.HNRSW(""));
         	try
          	{
         		// Each view call is wrapped in its own try, so a null or already destroyed view
         		// does not stop the later steps that reset the statics and end the app.
         		m_Views.removeAllViews();
          	} catch (Exception e){}
         	
         	W3_Log.Log(gltxy.HNRSW(""));
         	try
          	{
         		m_GLView.onDestroy();
          	} catch (Exception e){}
         	
         	W3_Log.Log(gltxy.HNRSW(""));
         	m_GLView = null;
          	W3_Log.Log(gltxy.HNRSW(""));
         	m_KeyboardView = null;
          	W3_Log.Log(gltxy.HNRSW(""));
         	m_Views = null;
          	W3_Log.Log(gltxy.HNRSW(""));
         	// TerminateApp leads to EndApp, which finishes the activity and kills the process, so
         	// nothing after this runs any further teardown.
         	App.TerminateApp();
          	W3_Log.Log(gltxy.HNRSW(""));
         }
     };
	
	 // Get the string from the string table and return it.
    public static String GetLocalizedString(Context context, String Input)
    {
    	// Resolves a dotted key to a string resource; for example "menu.play" is looked up as
    	// "menu_play".
    	Resources r = context.getResources();
    	String Result = "";
    	int id = 0;
    	
    	try
    	{
    		// Resource names use '_' in place of '.'
    		String Name = Input.replace('.','_');
    		id = r.getIdentifier(Name, gltxy.HNRSW(""), context.getPackageName());
    		// An unknown name gives id 0, and getString then throws, so the catch returns the
    		// input key unchanged.
    		Result = r.getString(id);
    	}
    	catch (Exception e)
		{
    		W3_Log.Log(gltxy.HNRSW("")+e.toString());
    		Result = Input;
		}   		
    	
    	return Result;
    }
	
    public String GetAppVersion()
    {
    	String Result = gltxy.HNRSW("");
       
        PackageManager manager = getPackageManager();
        try 
        {
        	// The same lookup as GetAppVersionCode, but this one reads versionName; on any failure
        	// a fixed fallback string is returned instead.
        	PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            Result = info.versionName;
        } 
        catch (Exception e)
        {
        	W3_Log.Log(gltxy.HNRSW("")+e.toString());
            Result = gltxy.HNRSW("");
        }
        
        return Result;
    }
    
    public String GetAppVersionCode()
    {
    	String Result = gltxy.HNRSW("");
       
        PackageManager manager = getPackageManager();
        try 
        {
        	PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // versionCode is an int and is turned into its decimal text, so version 42 is returned
            // as "42".
            Result = Integer.toString(info.versionCode);
        } 
        catch (Exception e)
        {
        	W3_Log.Log(gltxy.HNRSW("")+e.toString());
            Result = gltxy.HNRSW("");
        }
        
        return Result;
    }
    
    public long GetDeviceMemorySize() {
		// -1 is returned whenever the file cannot be read or parsed, whether it is missing, has
		// fewer than two tokens or holds a non-integer.
		long size = -1;
		String path = gltxy.HNRSW("");
		FileReader fstream = null;
		try {
			fstream = new FileReader(path);
			BufferedReader in = new BufferedReader(fstream, 8192);
			// Only the first line is read; its second token is taken as a count of kilobytes.
			String buffer = in.readLine();
			in.close();
			String[] tokens = buffer.split(gltxy.HNRSW(""));
			for (String s : tokens) {
				W3_Log.Log(buffer, s + gltxy.HNRSW(""));
			}
			// The 1024L literal makes the product a long, so 8000000 kB gives 8192000000 bytes
			// without int overflow.
			size = 1024L * Integer.valueOf(tokens[1]);
		} catch (Exception e) {
			W3_Log.Log(gltxy.HNRSW("") + e.toString());
		}
		return size;
	}
     

    public String GetAPKPathMain()
    {
    	W3_Log.Log(gltxy.HNRSW(""));
        PackageManager packMgmr = Main.this.getPackageManager();
        m_strAPKPath = null;
        try 
        {
            // The lookup uses the Java package of this class as the application package name; if
            // no installed package matches, NameNotFoundException is turned into a
            // RuntimeException.
            ApplicationInfo applicationInfo = packMgmr.getApplicationInfo(this.getClass().getPackage().getName(), 0);
            m_strAPKPath = applicationInfo.sourceDir;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
            throw new RuntimeException( gltxy.HNRSW(""));
        }
    	W3_Log.Log(gltxy.HNRSW("")+m_strAPKPath);
        return m_strAPKPath;
    }
    
    public String GetExpansionPathMain()
    {
    	return API_GetExpansionPath();
    }
    
    public String GetPatchPathMain()
    {
    	return gltxy.HNRSW("");
    }
    
    public String GetInternalStoragePathMain()
    {
    	String storage_path = this.getFilesDir().getAbsolutePath();
        return storage_path;
    }
    
    public void ShowKeyboard(int nKeyboardType, boolean bLeadingCapital)
    {
    	W3_Log.Log(gltxy.HNRSW(""));
    	// CAPS is applied only to the email and default layouts; the number, phone and password
    	// types ignore bLeadingCapital.
    	int CAPS = 0;
		if (bLeadingCapital)
		{
			CAPS = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}

		// Any type not matched here, KEYBOARD_NORMAL included, falls through to the multi-line
		// text layout in the last branch.
		if (nKeyboardType == KEYBOARD_NUMBERS)
		{
			m_KeyboardView.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (nKeyboardType == KEYBOARD_EMAIL)
		{
			// For example, KEYBOARD_EMAIL with a leading capital ORs no-suggestions, the web-email
			// variation and TYPE_TEXT_FLAG_CAP_SENTENCES together.
			m_KeyboardView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | CAPS);
		}
		else if (nKeyboardType == KEYBOARD_PHONE)
		{
			m_KeyboardView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else if (nKeyboardType == KEYBOARD_PASSWORD)
		{
			m_KeyboardView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else
		{
			m_KeyboardView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | CAPS);
		}	
		
		// Requires m_KeyboardView, which exists only after GameRunnable has run; the result is
		// cast to InputMethodManager.
		InputMethodManager im = (InputMethodManager)getSystemService(gltxy.HNRSW("")); 
		im.showSoftInput(m_KeyboardView, InputMethodManager.SHOW_FORCED);
		// The keyboard view starts out INVISIBLE in GameRunnable and is only shown here.
		m_KeyboardView.setVisibility(View.VISIBLE);
    }
    
    public void HideKeyboard()
    {
    	W3_Log.Log(gltxy.HNRSW(""));
    	// Use a global input method manager to hide the keyboard
    	InputMethodManager im = (InputMethodManager)getSystemService(gltxy.HNRSW("")); 
		// The window token of the keyboard view is used to dismiss the soft input that
		// showSoftInput opened.
		im.hideSoftInputFromWindow(m_KeyboardView.getWindowToken(), 0);
		// Hide the keyboard view 
		m_KeyboardView.setVisibility(View.GONE);
		// Immersive flags are applied again once the soft input has been dismissed.
		EnterImmersiveMode();
    }
	
	 
	 @Override
	 public void TerminateApp()
	 {
		 EndApp();
	 }
	 
	 public void EndApp()
	    {
	        // finish runs first so the activity is closing when the process is killed; nothing
	        // after killProcess runs.
	        Main.App.finish();
	        android.os.Process.killProcess(android.os.Process.myPid());
	    }
    
	public void IAP_Init()
    {
    	IAPInit();
    }
   
    public void IAP_PurchaseItem(String sSku)
    {
    	IAPPurchaseItem(sSku);
    }
    
    public void IAP_ConsumeItem(String sSku, String token)
    {
    	IAPConsumeItem(sSku, token);
    }
    
	/**
	 * The IAP methods below only forward their arguments to matching native methods; the native
	 * side holds the item list and purchase state.
	 */
	public void IAPAddItem(String sSku, String sType, String sPrice, String sTitle, String sDescription, boolean bPurchased, String sPurchaseToken)
	{
		nativeIAPAddItem(sSku, sType, sPrice, sTitle, sDescription, bPurchased, sPurchaseToken);
	}

	public void IAPEditItem(String sSku, boolean bPurchased, String sPurchaseToken)
	{
		nativeIAPEditItem(sSku, bPurchased, sPurchaseToken);
	}

	public void IAPPurchaseComplete_CB(boolean bSuccess, String sPurchaseToken)
	{
		nativeIAPPurchaseCompleted(bSuccess, sPurchaseToken);
	}
	
	public void IAPPostInit()
	{
		nativeIAPPostInitialise();
	}
		
	public void IAPSetBindingStatus(boolean bStatus)
	{
		nativeIAPSetBindingStatus(bStatus);
	}	
	
	public ArrayList<String> IAPCreateProductList()
	{
		return nativeIAPCreateProductList();
	}
	
	public void IAPReset()
	{
		nativeIAPRestart();
	}
		 
	@Override
	protected void onCreate( Bundle savedInstanceState) 
	{
		// A second onCreate while the static flag is still set only calls super, skipping font
		// copying, native setup and API_Init.
		if (m_bActivityCreated)
		{
			super.onCreate( savedInstanceState );
			W3_Log.Log(gltxy.HNRSW(""));
		}
		else
		{	
			enableDebugLog(W3_Log.IsEnabled(), gltxy.HNRSW(""));
			// The asset folder is copied before the native callback so that native code receives a
			// path that is already filled.
			String ourFontPath = UnzipFontFile();
			nativeOnCreateCallback(ourFontPath);
			m_bActivityCreated = true;
			
			W3_Log.Log(gltxy.HNRSW(""));
			    
			// App must be set before LaunchW3, because GameRunnable and the manager initialisers
			// use Main.App.
			App = this;
	        // Window features have to be requested before any content is set, so this comes before
	        // super.onCreate and setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate( savedInstanceState );
	        
	        // recording screen size 
	        if (Build.VERSION.SDK_INT >= 19)
	        {
	        	// On API 19 and later, getRealMetrics includes the area under the system bars that
	        	// immersive mode hides; older versions only have getMetrics.
	        	EnterImmersiveMode();
	        	getWindowManager().getDefaultDisplay().getRealMetrics(m_metrics);
	        }
	        else
	        {
	        	getWindowManager().getDefaultDisplay().getMetrics(m_metrics);	   
	        } 
	        
	        // Run full screen
	        // Make sure the screen stays on
	        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN  );
	        // Both flags are set with the flag as mask, so other window flags are left as they
	        // are.
	        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	                              WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	        
	        // Logs width and height in inches, for example 1920 px at 480 dpi gives 4.0.
	        W3_Log.Log(gltxy.HNRSW("")+m_metrics.widthPixels/m_metrics.xdpi+gltxy.HNRSW("")+m_metrics.heightPixels/m_metrics.ydpi);
	        
	        // The API layer is set up before the license check starts.
	        API_Init();
	        API_StartLicenseCheck();
		}
	}
	
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	// Focus is often regained after dialogs or the soft keyboard, so the immersive flags are
    	// applied again each time.
    	if (hasFocus)
    	{
    		EnterImmersiveMode();
    	}
    }
    
    public void EnterImmersiveMode()
    {
    	if (Build.VERSION.SDK_INT >= 19)
        {
	    	// Sticky immersive mode hides both bars; a swipe shows them briefly, and then they
	    	// hide again without any app code.
	    	getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
	                                                          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
	                                                          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
	                                                          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
	                                                          View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
	                                                          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
	}
    
    private String UnzipFontFile(){
		AssetManager assetManager = getAssets();
		
		// The asset folder is copied to a folder named after the package on external storage, and
		// that folder path is what native code receives.
		String sFolderRelativePath = gltxy.HNRSW("");
		String sAbsoluteFolderPath =
			Environment.getExternalStorageDirectory()
			+ gltxy.HNRSW("")
			+ getPackageName()
			+ gltxy.HNRSW("");
		Log.w(gltxy.HNRSW(""),
				gltxy.HNRSW("")
				+ sFolderRelativePath
				+ gltxy.HNRSW("")
				+ sAbsoluteFolderPath);
		copyAssetFolder(assetManager, sFolderRelativePath, sAbsoluteFolderPath);
		
		return sAbsoluteFolderPath;
	}
	
	private boolean copyAssetFolder(
			AssetManager assetManager, String fromAssetPath, String toPath) {
		try {
			// An empty listing still creates the target folder and returns true.
			String[] files = assetManager.list(fromAssetPath);
			new File(toPath).mkdirs();
			// result is ANDed over every entry, so one failed copy gives false, but the remaining
			// entries are still copied.
			boolean result = true;
			
			// Entry names that contain the marker string are copied as files; all others are
			// treated as subfolders and recursed into.
			for (String file : files)
				if (file.contains(gltxy.HNRSW("")) == true)
				    result &= copyAsset(
				    		assetManager, 
				    		fromAssetPath + gltxy.HNRSW("") + file,
			    			toPath + gltxy.HNRSW("") + file);
				else 
				    result &= copyAssetFolder(
				    		assetManager, 
				    		fromAssetPath + gltxy.HNRSW("") + file,
				    		toPath + gltxy.HNRSW("") + file);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a listing or folder error, makes the whole subtree report
			// false.
			return false;
		}
	}
	
	private boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(fromAssetPath);
			// FileOutputStream truncates any existing file, so repeated launches overwrite earlier
			// copies.
			new File(toPath).createNewFile();
			out = new FileOutputStream(toPath);
			copyFile(in, out);
			// Streams are set to null after a clean close, so the finally block closes only what
			// an exception left open.
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; the streams are not closed here, the
		// caller owns them.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		  out.write(buffer, 0, read);
		}
	}
    
	 @Override
	public void LaunchW3( Context context )
	 {
		 LaunchGame( context );  
	 }
	 
	 @Override
	 public void onActivityResult( int requestCode, int resultCode, Intent data )
	 {
		 // The API layer sees every result first; codes at or above
		 // FacebookManager.ms_kRequestCode then go to that manager, and lower codes go to
		 // ViewManager.
		 API_OnActivityResult( requestCode, resultCode, data );  
		 //determine which code
		 //pass the result to the handlers
		 if( requestCode >= FacebookManager.ms_kRequestCode )
		 {
			FacebookManager facebookMan = FacebookManager.getInstance();
			facebookMan.onActivityResult( requestCode, resultCode, data );
		 }
		 else
		 {
			ViewManager viewMan = ViewManager.getInstance();
			viewMan.onActivityResult( requestCode, resultCode, data );
		 }
	 }	
	 
	 
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 // The cast makes this an AudioManager; it is null-checked before each volume change.
		 AudioManager audioman = (AudioManager)getSystemService(gltxy.HNRSW(""));
		 
		 switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        {
	        	// an ad on screen takes the back press first, as in onBackPressed
	        	if (API_OnBackpress())
	        	{
	        		break;
	        	}
	        	// When the game view exists, its onBack decides: a return of 1 closes the app, any
	        	// other value leaves it running.
	        	if (m_GLView != null)
	        	{
	        		if (m_GLView.onBack() == 1)
	        		{
	        			close();
	        		}
	        	}
	        	else if (!m_bInitialized)
	        	{
	        		// Before GameRunnable has run, back sends the task to the background rather
	        		// than ending it.
	        		moveTaskToBack(true);
	        	}
	        	break;
	        }
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        {
	        	if (audioman != null)
		        {
		        	audioman.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		        }
	        	break;
	        }
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        {
	        	if (audioman != null)
		        {
		        	audioman.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		        }
	        	break;
	        }
	        default:
	        	return super.onKeyDown(keyCode, event);
        }
        // Returning true marks back and both volume keys as consumed; every other key goes to
        // super.
        return (true);
	} 
	 
	private void LaunchGame( Context context )
    {
		W3_Log.Log(gltxy.HNRSW(""));
		// Building the views must happen on the UI thread, so the runnable is posted there.
		runOnUiThread(m_gameRunnable);
    }
	
	@Override
    public void onBackPressed() 
	{
		// Default back handling runs only when the API layer does not take the press.
		if( !API_OnBackpress() )
		{
			super.onBackPressed();
		}
    }
	 
	 @Override 
	 protected void onResume() 
	 {
		 super.onResume();
		 // m_GLView is null until GameRunnable has run, so early lifecycle calls skip the view.
		 if (m_GLView != null)
		 {
		 	m_GLView.onResume();
		 }
		 
		 API_OnResume();
		 // Pushes the current service availability to native code on every resume.
		 UpdateServiceAvailability();
		 m_bPaused = false;
	 }
	 
	 @Override
	 protected void onStart() 
	 {
		 super.onStart(); 
		 
		 API_OnStart();
	 }
	 
	   
	 boolean ShowChartboostMoreApps()
	 {
		 return DisplayMoreApps();
	 }
	 
	 boolean IsChartboostMoreAppsCached()
	 {
		 return IsMoreAppsCached();
	 }
	 
	 void DisplayChartboostInterstitial(int locationEnumeration)
	 {
		 DisplayInterstitial(locationEnumeration);
	 }
	 
	 @Override 
	 protected void onStop() 
	 {
		super.onStop();
		
		if (m_GLView != null)
		{
			 m_GLView.onStop();
		}
		
		API_OnStop();
	 }	 
	 
	 @Override 
	 protected void onPause() 
	 {
		super.onPause();
		
		if (m_GLView != null)
		{
			 m_GLView.onPause();
		}
		
		// m_bPaused is set after the GL view has paused, and onResume clears it again.
		m_bPaused = true;
		API_OnPause();
	 }	 
	 

	 
    @Override
    protected void onDestroy() 
    {
    	try
    	{
    		W3_Log.Log(gltxy.HNRSW(""));
        super.onDestroy();
    	 	// The static view is cleared here so that a later activity instance does not reuse a
    	 	// destroyed surface.
    	 	if (m_GLView != null)
    	 	{
    	 		m_GLView.onDestroy();
            m_GLView = null;
    	 	}
    	 	
         // Resetting the static flags lets a new instance take the full onCreate path.
         m_bActivityCreated = false;
         App = null;
    	     	
	    	// unregisterReceiver throws for a receiver that was never registered, so the flag set
	    	// in GameRunnable is checked first.
	    	if (m_batteryReceiver != null && m_bBatteryReceiverRegistered)
	    	{
	            unregisterReceiver(m_batteryReceiver);
	            m_bBatteryReceiverRegistered = false;
	         }
	    	
	    	// Manager singletons are deinitialised in the same order GameRunnable initialised
	    	// them.
	    	FacebookManager facebookMan = FacebookManager.getInstance();
	    	facebookMan.deinitialize();
	    	
	    	NetworkManager networkMan = NetworkManager.getInstance();
	    	networkMan.deinitialize();
	    	
	    	ViewManager viewMan = ViewManager.getInstance();
	    	viewMan.deinitialize();
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
    
    
    public void close() 
	{
        // closeRunnable touches views, so it must run on the UI thread.
        runOnUiThread(closeRunnable);
	}
	 
	public void UpdateServiceAvailability()
	{
		// The availability is read once, logged, and the same value is passed to native code.
		boolean bService = IsServiceAvailable();
		if (bService)
        {
        	W3_Log.Log(gltxy.HNRSW(""));
        }
        else
        {
        	W3_Log.Log(gltxy.HNRSW(""));
        }
    	nativeIsAvailable(bService);   
	}
	
	// Unlocks the achievement with the given ID.
	public boolean unlockAchievement(String _ID, int _iIndex)
	{
		return UnlockAchievement(_ID, _iIndex);
	}
	
	// After a score has been submitted, the current index is returned so that native code
	// can keep track of what score has finished uploading by whatever means it likes.
	public int getSubmittedScoreIndex()
	{
		return GetCurrentUploadIndex();			
	}
	
	// After a score has been submitted, the current state of the upload can be checked
	// to see whether it is still in progress, or finished.
	public int getSubmittedScoreStatus()
	{
		return GetCurrentUploadState();
	}
	
	// Returns the current state of the achievement update.
	public int getSubmittedAchievementStatus()
	{
		return GetCurrentAchievementState();
	}
	
	// After an achievement has been modified, if there was any change, an index is returned
	// referring to what achievement has been updated.
	public int getCurrentAchievementIndex()
	{
		return GetCurrentAchievementIndex();
	}
		
	// Submit the game score with whatever ID is being used by the application.
	public void submitScore(String _ID, int _iScore, int _index)
	{
		SubmitScoreToLeaderboard(_ID, _iScore, _index);
	}
	
	// Display the leaderboard with the corresponding ID.
	public void ShowLeaderboard(String ID)
	{
		ShowLeaderboardViaID(ID);
	}
	
	// Display the entire list of leaderboards.
	public void ShowAllLeaderboards()
	{
		ShowLeaderboardsSelect();
	}
	
	// Signs in to the game service. Will call the corresponding method in the class 
	// once completed.
	public void SignIn()
	{
		// Sign-in starts only when not already signed in; GERenderer.m_PopUpVisible is set before
		// the service call.
		if (!IsSignedInToService())
		{
			GERenderer.m_PopUpVisible = true;
			SignInToService();
		}
	}
	
	public void SignOut()
	{
		SignOutOfService();
	}
	
	// Native call to the autointegration wrapper that sign in was successful
	public void SignInSucceeded_CB()
	{
		W3_Log.Log(gltxy.HNRSW(""));
		nativeSignInSucceeded();
			
		// User info is fetched after native code is told of the sign-in; if it is incomplete,
		// GetUserInfo reports a sign-out straight after.
		GetUserInfo();
	}
	
	// Native call to the autointegration wrapper that sign out was successful
	public void SignOutSucceeded_CB()
	{
		W3_Log.Log(gltxy.HNRSW(""));
		ClearUserInfo();
		nativeSignOutSucceeded();
	}
	
	public void UpdateServiceAvailability_CB(boolean bService)
	{		
		nativeIsAvailable(bService);
	}
	
	public void ShowAchievements()
	{
		ShowAchievementsScreen();
	}
	
	String GetCurrentEmail()
	{
		// The email is looked up again on each call, and the cached field is overwritten.
		sCurrentEmail = GetCurrentAccountEmail();
		return sCurrentEmail;
	}
	
	public void GetUserInfo()
	{
		m_sCurrentUserIDNumber = GetCurrentAccountID();
		m_sCurrentUserName = GetCurrentAccountUsername();
		
		// A missing ID or a missing name is handled as a sign-out, which clears both fields and
		// notifies native code.
		if (m_sCurrentUserIDNumber == null)
		{			
			SignOutSucceeded_CB();
		}
		else if (m_sCurrentUserName == null)
		{			
			SignOutSucceeded_CB();
		}
	}
	
	String GetCurrentUserID()
	{
		W3_Log.Log(gltxy.HNRSW("")+m_sCurrentUserIDNumber);
		return m_sCurrentUserIDNumber;
	}
	
	String GetCurrentUserName()
	{
		W3_Log.Log(gltxy.HNRSW("")+m_sCurrentUserName);
		return m_sCurrentUserName;
	}
	
	void ClearUserInfo()
	{
		m_sCurrentUserIDNumber = null;
		m_sCurrentUserName = null;
	}
	
	public boolean LowResCompensate()
	{
		W3_Log.Log(gltxy.HNRSW("")+m_metrics.widthPixels/m_metrics.xdpi+gltxy.HNRSW("")+m_metrics.heightPixels/m_metrics.ydpi);
		// Width in inches decides the result: 1080 px at 420 dpi is about 2.57 in, below 4.0, so
		// true; 2560 px at 320 dpi is 8.0 in, so false.
		boolean bLowRes = (m_metrics.widthPixels/m_metrics.xdpi < LOW_RES_THRESHOLD) ? true : false;
		W3_Log.Log(gltxy.HNRSW("")+bLowRes);
		return bLowRes;
	}
	
	public void SetAchievementSubmitted(String sID)
	{	
		nativeSetAchievementSubmitted(sID);
	}
	
	/**
	 * These methods are bound to the libraries loaded in the static block.
	 */
	native public void nativeSetAchievementSubmitted(String sID);
	native public void nativeSignInSucceeded();
	native public void nativeSignOutSucceeded();
	native private void nativeIsAvailable(boolean bService);
	native private void nativeGotDetailsCallback();
	native private void nativeAchievementPostResult(boolean bSuccess);
	native private void nativeSetBatteryStatus(float fBatteryPct, boolean bIsUsbCharging, boolean bIsAcCharging);
	native private void nativeOnCreateCallback(String fontPath);
	native private void nativeIAPAddItem(String sSku, String sType, String sPrice, String sTitle, String sDescription, boolean bPurchased, String sPurchaseToken);
	native private void nativeIAPEditItem(String sSku, boolean bPurchased, String sPurchaseToken);
	native private void nativeIAPPurchaseCompleted(boolean bSuccess, String sPurchaseToken);
	native private void nativeIAPPostInitialise();
	native private void nativeIAPSetBindingStatus(boolean bStatus);
	native private void nativeIAPRestart();
	native private ArrayList<String> nativeIAPCreateProductList();
	 
		
		// Receives battery status broadcasts and hands them to the battery setter.
		private static class BatteryReceiver extends BroadcastReceiver 
		{
		    /**
		     * A weak reference, so a registered receiver does not keep a destroyed activity alive;
		     * broadcasts after it is collected are ignored.
		     */
		    private final WeakReference<Main> mActivity; 

		    public BatteryReceiver(Main activity) 
		    {
		        mActivity = new WeakReference<Main>(activity);
		    }

		    @Override
		    public void onReceive(Context pContext, Intent intent)
		    {
		    	Main activity = mActivity.get();
		        if (activity != null)
		        {
			        // Status, plug type, level and scale are read from the broadcast extras, with
			        // 0 as the default for the first three.
			        int status = intent.getIntExtra(gltxy.HNRSW(""), 0);
			        int chargePlug = intent.getIntExtra(gltxy.HNRSW(""), 0);
			        int level = intent.getIntExtra(gltxy.HNRSW(""), 0);
			        // scale defaults to 1, so a missing extra cannot divide by zero.
			        int scale = intent.getIntExtra(gltxy.HNRSW(""), 1);
			        // Float division gives a fraction: level 45 with scale 100 gives 0.45, not a
			        // percentage.
			        float batteryPct = (float)level / scale;
			       
			        
			        // A full battery counts as charging, so a device that is full and plugged in
			        // still reports its plug type.
			        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
			        boolean acCharge =  chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
			        
			        // Parameters are stored on the shared setter before posting, so native code is
			        // only called on the UI thread.
			        activity.m_batterySetter.SetParam(batteryPct, isCharging, usbCharge, acCharge);
			        activity.runOnUiThread(activity.m_batterySetter);
		        }
		    }

			              	
		};
		
		
		// Passes the battery status to native code on the UI thread.
		private static class RunnableSetBattery implements Runnable 
	    {
	        /**
	         * Weakly held, like the receiver, so a pending post does not keep the activity alive.
	         */
	        private final WeakReference<Main> mActivity; 
	        private float fBatteryPct;
	        private boolean bIsCharging;
	        private boolean bUsbCharge;
	        private boolean bAcCharge;

	        public RunnableSetBattery(Main activity)
	        {
	            mActivity = new WeakReference<Main>(activity);
	        }
	        
	        /**
	         * Called from the receiver before each post; a later call overwrites values not yet
	         * sent.
	         */
	        private void SetParam(float bat, boolean charging, boolean usbcharge, boolean accharge)
	        {
	        	fBatteryPct = bat;
	    		bIsCharging = charging;
	    		bUsbCharge = usbcharge;
	    		bAcCharge = accharge;
	        }

	        @Override
	        public void run() 
	        {
	        	Main activity = mActivity.get();
		        if (activity != null)
		        {
		        	// USB and AC flags are reported only when also charging: plugged into USB but
		        	// discharging sends false for both.
		        	activity.nativeSetBatteryStatus(fBatteryPct, bIsCharging && bUsbCharge, bIsCharging && bAcCharge);
		        }
	        }
	    };
	    
	    // Causes the GEGLSurfaceView to be built, with variables such as screen dimensions and screen rotation,
	    // then sets m_bInitialized.
	    private static class GameRunnable implements Runnable 
	    {
	        /**
	         * Weakly held; if the activity has been collected before the post runs, nothing is
	         * built.
	         */
	        private final WeakReference<Main> mActivity; 

	        public GameRunnable(Main activity)
	        {
	            mActivity = new WeakReference<Main>(activity);
	        }
		   
	        @Override
	        public void run() 
	        {
	        	Main activity = mActivity.get();
		        if (activity != null)
		        {
		        	// The larger dimension is always passed first: a 1080 x 1920 portrait screen
		        	// builds the view with 1920, 1080.
		        	if(activity.m_metrics.widthPixels > activity.m_metrics.heightPixels)
					{
			            m_GLView = new GEGLSurfaceView( activity, 
		                		activity.m_metrics.widthPixels,
		                		activity.m_metrics.heightPixels);
					}
					else
					{
			            m_GLView = new GEGLSurfaceView( activity, 
		                		activity.m_metrics.heightPixels,
		                		activity.m_metrics.widthPixels);
					}
					
					// The renderer receives the display rotation at creation time.
					m_GLView.m_Renderer.m_DisplayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					m_GLView.setId(229446304);
					W3_Log.Log(gltxy.HNRSW(""));
		            // The renderer is marked to resume before the view is attached.
		            m_GLView.m_Renderer.SetToResume();
		            
		            if ( Build.VERSION.SDK_INT >= 11 ) 
		            {
		                m_GLView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE );
		            }
					// The keyboard view is created with the GL view it belongs to, and both share
					// one RelativeLayout.
					m_KeyboardView = new GEKeyboardView( activity, m_GLView );
					m_KeyboardView.setId(-625958611);
					
					m_Views = new RelativeLayout(activity);
					m_Views.setId(24500765);
					m_Views.addView(m_GLView);
					m_Views.addView(m_KeyboardView);
					// Hidden until ShowKeyboard sets it to VISIBLE.
					m_KeyboardView.setVisibility( View.INVISIBLE );
					
					// The layout replaces any earlier content of the activity.
					activity.setContentView( m_Views );

					// Battery logic //////////////////////////////
			        IntentFilter ifilter = new IntentFilter(gltxy.HNRSW(""));
			        // Registered through Main.App, and the flag set on the next line tells
			        // onDestroy to unregister it.
			        Main.App.registerReceiver(activity.m_batteryReceiver, ifilter);
			        activity.m_bBatteryReceiverRegistered = true;
					// END Battery logic //////////////////////////
			    	
			    	// Initialise the facebook manager with the Activity ref
			    	W3_Log.Log(gltxy.HNRSW(""));
			    	// The managers get Main.App, so App must be non-null when this runs; onDestroy
			    	// deinitialises them.
			    	FacebookManager facebookMan = FacebookManager.getInstance();
			    	facebookMan.initialize(Main.App);
			    	W3_Log.Log(gltxy.HNRSW(""));
			    	
			    	NetworkManager networkMan = NetworkManager.getInstance();
			    	networkMan.initialize(Main.App);
			    	W3_Log.Log(gltxy.HNRSW(""));
					
			    	ViewManager viewMan = ViewManager.getInstance();
			    	viewMan.initialize(Main.App);
			    	
					// Set last, after the views, receiver and managers are all in place, which
					// switches the back key to game handling.
					activity.m_bInitialized = true;	

		        }
	        }
	    }
}
