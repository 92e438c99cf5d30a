/*
 * Connects an Android GLSurfaceView to a native engine. The GL callbacks are passed on to native
 * init, resize and render calls. Lifecycle, focus, back, touch and sensor events from the activity
 * are stored in flags and passed down as well. onDrawFrame renders only while the view has focus
 * and is not paused, or while a pop-up is showing. After a resume it counts frames before clearing
 * the resume flag. The other public methods reach into the hosting Main activity for text drawing,
 * assets, paths, memory and screen queries, analytics, leaderboards and the keyboard, and view
 * work is posted as runnables that hold this renderer only weakly.
 */
package com.aldelor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GERenderer implements GLSurfaceView.Renderer 
{
	/**
	 * Static, so it is shared by every instance. onCreate3GWarning sets it, and the dialog button
	 * or SetFocus clears it. While it is true, onDrawFrame keeps rendering even without focus.
	 */
	public static boolean m_PopUpVisible = false;
		
	private Context m_context = null;
	/**
	 * Stored as given by SetRPY and copied out by GetRPY; nothing else in this class reads it.
	 */
	private float m_fRPY[] = new float[3];
	/**
	 * Written only by SetAccelerometer, already remapped to the current m_DisplayRotation.
	 */
	private float m_fAccel[] = new float[3];
	private int m_nPressesToProcess = 0;
	private String m_strAPKPath = new String();
	/**
	 * False until the first onSurfaceCreated. It chooses between nativeInit and
	 * nativeOnSurfaceCreated, and OnInput drops events while it is false.
	 */
	private boolean m_bInitialized = false;
	/**
	 * Starts true, and SetFocus assigns it only when focus is gained, so within this class it
	 * never becomes false.
	 */
	private boolean m_bHasFocus = true;
	private boolean m_bPaused = false;
	/**
	 * Set by OnResume, SetToResume and SetFocus. onDrawFrame counts frames in m_nResumeCounter and
	 * clears this flag once the count passes 100.
	 */
	private boolean m_bResume = false;
	private int     m_nResumeCounter = 0;
	private String m_strLocale = gltxy.HNRSW("");
	private Typeface m_gameFont = null;
	private Paint m_gameFontPaint = null;
	private Paint m_gameFontStrokePaint = null;
	private Canvas m_gameFontCanvas = null;
	
	
	
	
	/**
	 * Codes accepted by ExecuteVoidFunction; any other value falls through the switch and does
	 * nothing.
	 */
	private final int kFunction_GPGS_SignIn = 1;
	private final int kFunction_GPGS_ShowAllLeaderboards = 2;
	private final int kFunction_GPGS_ShowAchievements = 3;
	private final int kFunction_GPGS_ResetAchievements = 4;
	/**
	 * Records that the keyboard was open at pause time, so OnResume can reopen it with
	 * sKeyboardText, iKeyboardMode and bKeyboardCap.
	 */
	private boolean m_bKeyboardVisible = false;
	
	private String sKeyboardText = gltxy.HNRSW("");
	private int iKeyboardMode = 0;
	private boolean bKeyboardCap =false;
	private final ExtStorageCheckerReceiver m_extStorageRec = new ExtStorageCheckerReceiver(this);
	/**
	 * Each runnable is created once and reused. SetParam overwrites its fields, so two posts made
	 * before the first runs both use the latest parameters.
	 */
	private final RunnableHideKeyboard m_hideKeyboardRunnable = new RunnableHideKeyboard(this);
	private final RunnableShowKeyboard m_showKeyboardRunnable = new RunnableShowKeyboard(this);
	private final RunnableSetKeyboardText m_setKeyboardTextRunnable = new RunnableSetKeyboardText(this);
	private final Runnable3GWarning m_on3GWarningRunnable = new Runnable3GWarning(this);
	
 
	
	 
	/**
	 * Taken from the constructor and passed to nativeInit. onSurfaceChanged does not update them,
	 * so the getters keep returning the constructor values.
	 */
	private int m_nScreenWidth = 0;
	private int m_nScreenHeight = 0;
	
	/**
	 * Holds one of the Surface.ROTATION_* constants. It is public and set from outside, and 0
	 * equals ROTATION_0.
	 */
	public int m_DisplayRotation = 0;
	
	private String m_strDeviceID;
	private String m_strDeviceModel;
	

	/**
	 * Reads the locale, device ID and model and passes the ID and model to native code before
	 * nativeInit, which waits for the first surface. It then registers a receiver for two
	 * broadcast actions and pushes the current storage state at once, so native code has a value
	 * before any broadcast arrives.
	 */
	public GERenderer( Context _context, int _nWidth, int _nHeight )
	{
		m_context = _context;
		
		m_nScreenWidth = _nWidth;
		m_nScreenHeight = _nHeight;

		m_DisplayRotation = 0;
					
		m_strLocale = Locale.getDefault().toString();

		m_strDeviceID = Settings.Secure.getString(m_context.getContentResolver(), gltxy.HNRSW(""));
		m_strDeviceModel = Build.MODEL;		
		
		nativeSetDeviceID( m_strDeviceID, m_strDeviceModel );
		
		// Kept in this field so that Destroy can unregister it.
		m_externalStorageChecker = new ExtStorageCheckerReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(gltxy.HNRSW(""));
		filter.addAction(gltxy.HNRSW(""));
		m_context.registerReceiver(m_externalStorageChecker, filter);
		UpdateExternalStorageState();

		m_gameFont = Typeface.DEFAULT;
		m_gameFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_gameFontPaint.setTypeface(m_gameFont);
		// The stroke paint is copied from the fill paint before its style is changed, so it
		// inherits anti-aliasing and the typeface.
		m_gameFontStrokePaint = new Paint(m_gameFontPaint);
		m_gameFontStrokePaint.setStyle(Paint.Style.STROKE);
		m_gameFontCanvas = new Canvas();
	}
	
	/**
	 * Measures with the stroke paint. The bounds are relative to the baseline origin, so top is
	 * usually negative. The stroke paint's text size is left at nFontSize after the call.
	 */
	public void GetTextSizeWithFont( String strText, int nFontSize, Rect rTextSize ) {
		
		m_gameFontStrokePaint.setTextSize(nFontSize);
		m_gameFontStrokePaint.getTextBounds(strText, 0, strText.length(), rTextSize);
	}
	
	/**
	 * Clears the bitmap, then draws the text twice at the same origin: first filled with a
	 * gradient, then outlined with the stroke paint. The baseline is centred vertically from the
	 * font metrics; for example, height 64, ascent -40 and descent 10 give 0.5 * (64 - (-30)) =
	 * 47. X is shifted by -r.left so the first inked pixel lands at column 0.
	 */
	public void DrawText(Bitmap bitmap, String strText, int nFontSize, int nStrokeThickness, float fGradientXStart, float fGradientXEnd, float fGradientYStart, float fGradientYEnd) {
		// Offsets along the gradient line, from 0 to 1, at which the colour stops sit.
		float[] pos = {0.0f, 0.5f, 0.94f, 1.0f};
        int[] col = {};

        
        float fXOffset = 0;
        
        Rect r = new Rect();
		
		 // The gradient runs between the two given points, and MIRROR reflects it beyond them.
		 LinearGradient shader = new LinearGradient(fGradientXStart,  fGradientYStart, fGradientXEnd, fGradientYEnd,
                col, pos,  
                Shader.TileMode.MIRROR);
		 
		 GetTextSizeWithFont( strText, nFontSize, r );
		 
		m_gameFontStrokePaint.setTextSize(nFontSize);
		 
		 // The shader stays set on m_gameFontPaint after this call returns, so the next text drawn
		 // with that paint keeps this gradient until it is replaced.
		 m_gameFontPaint.setShader(shader);
		 m_gameFontPaint.setTextSize(nFontSize);
		 m_gameFontPaint.setStrokeWidth(nStrokeThickness);  
		 m_gameFontStrokePaint.setStrokeWidth(nStrokeThickness);
		 
		Paint.FontMetrics fm = m_gameFontStrokePaint.getFontMetrics();
		 float textOffsetY = 0.5f * ( bitmap.getHeight() - (fm.descent + fm.ascent));
		fXOffset -= r.left;
		 
		 // One Canvas is reused and rebound to each target bitmap.
		 m_gameFontCanvas.setBitmap( bitmap );
		 // CLEAR mode zeroes every pixel, alpha included, whatever was drawn before.
		 m_gameFontCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		 m_gameFontCanvas.drawText( strText, fXOffset, textOffsetY, m_gameFontPaint);
		 m_gameFontCanvas.drawText( strText, fXOffset, textOffsetY, m_gameFontStrokePaint);		 
	}

	/**
	 * Decodes encoded image bytes into a Bitmap. It returns null for null input, and also when
	 * BitmapFactory cannot decode the data.
	 */
	public Bitmap DrawFileToImage( byte[] _Data ) {
		
		Bitmap Image = null;
		
		if( _Data != null ) {
			try {
	            ByteArrayInputStream imageStream = new ByteArrayInputStream(_Data);
	            Image = BitmapFactory.decodeStream(imageStream);
	            imageStream.close();
	        } catch (IOException e) { 
				W3_Log.Log(gltxy.HNRSW("")+e.toString()); 
	        }
		}
		
		return Image;
	}
	
		
	/**
	 * Turns the storage state string into two flags. The first matching state sets both flags, the
	 * second sets only available (a read-only state), and any other state reports neither. It runs
	 * from the constructor and from each broadcast the receiver gets.
	 */
	public void UpdateExternalStorageState() {
		String extstorage = Environment.getExternalStorageState();
		boolean available = false;
		boolean writable = false;
		if (extstorage.equals(gltxy.HNRSW(""))) {
			available = writable = true;
		} else if (extstorage.equals(gltxy.HNRSW(""))) {
			available = true;
		}
		nativeSetExternalStorageState(available, writable);
	};
	
	/**
	 * Sets the paused flag and cancels any pending resume count. If the keyboard view is showing,
	 * it saves the text and a reopen flag, then posts the delayed hide before calling nativePause.
	 */
	public void OnPause() {
		W3_Log.Log( gltxy.HNRSW("") );
		m_bPaused = true;
		m_bResume = false;
		
		if (Main.m_KeyboardView.isShown()) {
			sKeyboardText = Main.m_KeyboardView.getText().toString();
			m_bKeyboardVisible = true;
			hideKeyboard();
		}
		
		 
		nativePause();
		

	}
	
	/**
	 * nativeResume and the resume counter run only when m_bHasFocus is set. Without focus, this
	 * method only clears m_bPaused.
	 */
	public void OnResume() {
		W3_Log.Log( gltxy.HNRSW("") );
		m_bPaused = false;
		
		if(m_bHasFocus) {
			W3_Log.Log( gltxy.HNRSW("") );
			 
			m_bResume = true;
			m_nResumeCounter = 0;
			nativeResume();
			
			// The flag is cleared before reopening, so a later resume without a pause does not
			// reopen the keyboard again.
			if (m_bKeyboardVisible) {
				m_bKeyboardVisible = false;
				showKeyboard(sKeyboardText, iKeyboardMode, bKeyboardCap);
			}
		}
	}
	
	/**
	 * Restarts the frame count without touching m_bPaused or calling native code.
	 */
	public void SetToResume() {
		W3_Log.Log( gltxy.HNRSW("") );
		m_bResume = true;
		m_nResumeCounter = 0;
	}
	
	/**
	 * Always returns 0, whatever the native side does with the back press.
	 */
	public int OnBack() {
		nativeBackPressed();
		return 0;
		
	}
	
	/**
	 * Always clears the pop-up flag and passes focus to native code. Only a change to focused
	 * updates m_bHasFocus and drops the native finger state. If the renderer is not also paused,
	 * the resume frame count is restarted.
	 */
	public void SetFocus( boolean bFocus )
	{
		m_PopUpVisible = false;
 
		W3_Log.Log( gltxy.HNRSW("")+bFocus+gltxy.HNRSW("") );
		nativeSetFocus(bFocus);
		if ( bFocus && m_bHasFocus != bFocus ) {
			m_bHasFocus = bFocus;
			
			nativeClearFingerInput();
			
			if( !m_bPaused ) {
			W3_Log.Log( gltxy.HNRSW("") );
			m_bResume = true;
			m_nResumeCounter = 0;
			}
		}
	}
	
	public void Destroy()
	{
		
		if(m_externalStorageChecker != null) {
			m_context.unregisterReceiver(m_externalStorageChecker);
		}
		
		nativeDone();
	}
	
	
	
	/**
	 * Remaps the device axes to the display rotation and always negates z. For example,
	 * ROTATION_90 with (1, 2, 3) stores (2, -1, -3). Any value outside the four constants leaves
	 * the previous reading in place.
	 */
	public void SetAccelerometer( float _x, float _y, float _z )
	{
		switch( m_DisplayRotation ) {
		case Surface.ROTATION_0:
			m_fAccel[0] =-_x;
			m_fAccel[1] =-_y;
			m_fAccel[2] =-_z;	
        	break;
        
		case Surface.ROTATION_90:
			m_fAccel[0] =_y;
			m_fAccel[1] =-_x;
			m_fAccel[2] =-_z;	
			break;
        case Surface.ROTATION_180:
        	m_fAccel[0] =_x;
			m_fAccel[1] =_y;
			m_fAccel[2] =-_z;	
			break;
        case Surface.ROTATION_270:
        	m_fAccel[0] =-_y;
			m_fAccel[1] =_x;
			m_fAccel[2] =-_z;	
			break;
		}
	}
	
	/**
	 * Unlike SetAccelerometer, the values are stored without any rotation remapping.
	 */
	public void SetRPY( float _x, float _y, float _z )
	{
		
		m_fRPY[0] = _x;
		m_fRPY[1] = _y;
		m_fRPY[2] = _z;
	}
	
	/**
	 * The caller's array needs at least three elements; otherwise arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	public void GetRPY( float[] _x )
	{
		System.arraycopy( m_fRPY, 0, _x, 0, 3 );
	}
	
	/**
	 * Shows a modal alert with one neutral button. SetParam must fill the title, message and
	 * button text before the runnable is posted.
	 */
	private static class Runnable3GWarning implements Runnable {
        private final WeakReference<GERenderer> mRenderer;
        private String m_sTitle;
        private String m_sMessage;
        private String m_sOK;
        
        public Runnable3GWarning(GERenderer renderer) {
            mRenderer = new WeakReference<GERenderer>(renderer);
        }
        
        public  void 	SetParam(String title, String message, String ok)
        {
        	m_sTitle = title;
        	m_sMessage = message;
        	m_sOK = ok;
        	
        }
       
        public void run() {
            // If the renderer has already been collected, no dialog is shown.
            GERenderer renderer = mRenderer.get();
            if (renderer != null)
            {
            	AlertDialog.Builder warningDialogBuilder = new AlertDialog.Builder( renderer.m_context );
                warningDialogBuilder.setTitle( m_sTitle );
                // Because the dialog is not cancelable, only its button closes it, and the button
                // is the place that clears m_PopUpVisible.
                warningDialogBuilder.setMessage( m_sMessage ).setCancelable(false).setNeutralButton(m_sOK, dialogOnClickListener);
                AlertDialog warningDialog = warningDialogBuilder.create();
                
                warningDialog.show();
            }
            
            }
        
        /**
         * One static listener is shared by every dialog. It can touch only the static pop-up flag.
         */
        private static final DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                m_PopUpVisible = false;
            }
        };
        
        
        
    }
	
	  /**
	   * The first call runs full native init with the constructor size. Later calls, made when the
	   * GL context is recreated, only notify native code. The flag is set last, so the first call
	   * still sees false.
	   */
	  public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	  {
	
			W3_Log.Log( gltxy.HNRSW("") );
			
			if(!m_bInitialized)
			{
				nativeInit(m_strLocale, m_nScreenWidth, m_nScreenHeight);
			}
			else
			{
				nativeOnSurfaceCreated();
			}
					
			W3_Log.Log( gl.glGetString( GL10.GL_EXTENSIONS ) );
			
			m_bInitialized = true;
			W3_Log.Log( gltxy.HNRSW("") );
	  }
	 
	  /**
	   * The new size goes only to native code; m_nScreenWidth and m_nScreenHeight are left
	   * unchanged.
	   */
	  public void onSurfaceChanged( GL10 gl, int _w, int _h)
	  {
		  nativeResize( _w, _h );
	  }
		
		public void onDrawFrame(GL10 gl) 
		{
			// A visible pop-up keeps frames rendering even while the view is unfocused or paused.
			if((m_bHasFocus && !m_bPaused) || m_PopUpVisible)
			{
				
				if (m_bResume && !m_bPaused) {
					W3_Log.Log( gltxy.HNRSW("")+m_nResumeCounter );
					m_nResumeCounter++;
					// Because the test is greater than 100, the flag clears on the 101st counted
					// frame.
					if ( m_nResumeCounter > 100 ) { 
						m_bResume = false;
					}
				}
 
		
				nativeRender();
			}
		}
	 
	 public int GetScreenWidth()
	 {
		 return m_nScreenWidth;
	 }
	 
	 public int GetScreenHeight()
	 {
		 return m_nScreenHeight;
	 }
	 
	 /**
	  * m_context must be the Main activity; otherwise the cast throws ClassCastException.
	  */
	 public void ExecuteVoidFunction( int kFunction ) {
		Main activity = (Main) m_context;
		switch( kFunction ) {
			case kFunction_GPGS_SignIn:
				activity.SignIn();
				break;
			case kFunction_GPGS_ShowAllLeaderboards:
				activity.ShowAllLeaderboards();
				break;
			case kFunction_GPGS_ShowAchievements:
				activity.ShowAchievements();
				break;
			case kFunction_GPGS_ResetAchievements:
				activity.ResetAllAchievements();
				break;
		}
	}
	 
	 public boolean LowResCompensate() {
		Main activity = (Main) m_context;
		return activity.LowResCompensate();
	}
		
	 /**
	  * Returns a random (version 4) UUID in its 36-character text form.
	  */
	 public String GenerateUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	 }
	 
	 /**
	  * Deletes count buffer names read from offset 0 of buffers. Like any GLES20 call, it needs
	  * the GL thread with a current context.
	  */
	 public void GLES2_DeleteBuffers(int count, int buffers[]) {
		GLES20.glDeleteBuffers(count, buffers, 0);
	}
	 
	 /**
	  * When both key and value are empty, the event is logged without parameters. Otherwise a
	  * one-entry map is sent, even if only one of the two is empty.
	  */
	 public void	Flurry_LogEvent (String eventName, String keyName, String keyValue, boolean timed) {
		 
		if (keyName.isEmpty() && keyValue.isEmpty()) {
			FlurryAgent.logEvent(eventName, timed);
		} else
		{
			 Map<String, String> parameters = new HashMap<String, String>();
			 parameters.put(keyName, keyValue);
			 FlurryAgent.logEvent(eventName, parameters, timed);
		}		
	}
	
	 public void Flurry_EndTimedEvent(String eventName) {
		 FlurryAgent.endTimedEvent(eventName);
	}
	 
	 /**
	  * Returns total RAM in bytes. From API 16 it uses MemoryInfo.totalMem. Below that, it reads
	  * one line from a file and parses the regex's last group 1 match as kilobytes.
	  */
	 public long GetSystemMemorySize() {
		long totalRam;
		if (Build.VERSION.SDK_INT >= 16) {
			ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager) m_context.getSystemService(gltxy.HNRSW(""));
			am.getMemoryInfo(mem);
			totalRam = mem.totalMem;
		} else {
			String statusFile = null;
			// Fallback of 655360 bytes. It survives only if an IOException occurs before the
			// parse.
			totalRam = 640 * 1024;
			try {
				RandomAccessFile amemFile = new RandomAccessFile(gltxy.HNRSW(""),
						gltxy.HNRSW(""));
				if (amemFile != null) {
					statusFile = amemFile.readLine(); 
					amemFile.close();
				}

				Pattern totalRamPattern = Pattern.compile(gltxy.HNRSW(""));
				Matcher totalRamMatcher = totalRamPattern
						.matcher(statusFile);
				String foundTotalRamSize = gltxy.HNRSW("");
				// Only the last match is kept.
				while (totalRamMatcher.find()) {
					foundTotalRamSize = totalRamMatcher.group(1);
				}
				W3_Log.Log(gltxy.HNRSW("")+statusFile);
				
				// Parsing through a double drops any fraction, and the result is scaled from KB to
				// bytes; for example, 1024000 becomes 1048576000. A NumberFormatException is not
				// caught here and propagates.
				totalRam = (long)Double.parseDouble(foundTotalRamSize);
				totalRam *= 1024; 
				W3_Log.Log(gltxy.HNRSW("")+totalRam);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return totalRam;
	}
	
	 public int GetSystemCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}
	 
	 /**
	  * Computes the diagonal in inches by Pythagoras on the physical width and height. For
	  * example, 1080 px at 480 dpi is 2.25 in and 1920 px is 4 in, and sqrt(5.0625 + 16) gives
	  * about 4.59.
	  */
	 public float GeDiagonalScreenSize() {
		Main activity = (Main) m_context;
		double xSize = Math.pow(activity.m_metrics .widthPixels / activity.m_metrics .xdpi, 2);
		double ySize = Math.pow(activity.m_metrics .heightPixels / activity.m_metrics .ydpi, 2);
		double screenInches = Math.sqrt(xSize + ySize);
		return (float)screenInches;
	}
		
	public boolean unlockAchievement(String _ID, int _iIndex) {
		Main activity = (Main) m_context;
		return 	activity.unlockAchievement(_ID, _iIndex);
	}
	
	 public int getSubmittedScoreIndex() {
		Main activity = (Main) m_context;
		return 	activity.getSubmittedScoreIndex();
	}
	 public int getSubmittedScoreStatus() {
		Main activity = (Main) m_context;
		return 	activity.getSubmittedScoreStatus();
	}
	 public int getSubmittedAchievementStatus() {
		Main activity = (Main) m_context;
		return 	activity.getSubmittedAchievementStatus();
	}
	 public int getCurrentAchievementIndex() {
		Main activity = (Main) m_context;
		return 	activity.getCurrentAchievementIndex();
	}
	 public void submitScore(String _ID, int _iScore, int index) {
		Main activity = (Main) m_context;
		activity.submitScore(_ID, _iScore, index);
	}
	 public void ShowLeaderboard(String ID){
		Main activity = (Main) m_context;
		activity.ShowLeaderboard(ID);
	}
	 /**
	  * Returns the asset's length, or 0 when openFd fails, for example for an asset stored
	  * compressed.
	  */
	 long FileSize(String strFilename)
	 {
		 AssetManager assman = m_context.getAssets();
		 AssetFileDescriptor assdesc;
		 long length = 0;

		 try {
			 assdesc = assman.openFd(strFilename);

			 length = assdesc.getLength();
			 assdesc.close();

		 } catch (IOException e) {
		 }

		 return length;

	 }


	/**
	 * Makes one read call. It returns that call's byte count, which may be less than both the file
	 * and the array, -1 for an empty asset, or 0 if the asset cannot be opened.
	 */
	int LoadFile(String strFilename, byte[] data)
	{
	     AssetManager assman = m_context.getAssets();
	     InputStream instr = null;
	     int bytesread = 0;
	     try {
	       instr = assman.open(strFilename, AssetManager.ACCESS_BUFFER);
	       bytesread = instr.read(data);
	       instr.close();

	     } catch (IOException e) {
	       e.printStackTrace();

	     }

	     return bytesread;

	}
	
	public String GetExternalStoragePath() {
		return m_context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	/**
	 * Returns the same internal files directory as GetAppPath, and also logs it.
	 */
	public String GetSDCardPath()
	{
		W3_Log.Log( gltxy.HNRSW("") + m_context.getFilesDir().toString() );
		return m_context.getFilesDir().toString();
				
	}
	
	
	public String GetAppPath()
	{
		return m_context.getFilesDir().toString();
	}
	
	/**
	 * Starts an activity for the parsed URI with the intent action given by the string.
	 */
	public void LaunchBrowser(String url){
	    Uri uriUrl = Uri.parse(url);
	    Intent launchBrowser = new Intent(gltxy.HNRSW(""), uriUrl);
	    m_context.startActivity(launchBrowser);
	}
	
	public void OnInput( int nCmd, int nButton, float fX, float fY, float fPressure )
	{
		// Input is ignored until the native side has been initialised
		if( m_bInitialized ) {
			nativeOnInput( nCmd, nButton, fX, fY, fPressure );
		}
	}
	
	private native void nativeInit( String _strLocale, int _w, int _h);
	private native void nativeResize( int _w, int _h);
	private native void nativePause();
	private native void nativeResume();
	private native void nativeDone();
	private native void nativeRender();
	
	public native void nativeOnInput( final int _nCmd, final int _nButton, final float _x, final float _y, final float _press );
	public native void nativeBackPressed();
	public native void nativeSetFocus( boolean bFocus );
	public native void nativeClearFingerInput();	 
	private native void nativeHandleKeyboard();	
	private native void nativeSetExternalStorageState(boolean isSDcardAvailable, boolean isSDcardWritable);
	public native void nativeOnSurfaceCreated();
	public native void nativeSetDeviceID( String _strDeviceID, String _strDeviceModel );
	public native void nativeSetKeyboardText(String strText, boolean bEnter, boolean bBack);
	
	/**
	 * Re-reads the storage state on every registered broadcast. The weak reference lets the
	 * renderer be collected while the receiver is still registered.
	 */
	private static class ExtStorageCheckerReceiver extends BroadcastReceiver {

		private final WeakReference<GERenderer> mRenderer;

		public ExtStorageCheckerReceiver(GERenderer renderer) {
			mRenderer = new WeakReference<GERenderer>(renderer);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			GERenderer renderer = mRenderer.get();
			if (renderer != null)
			{
				renderer.UpdateExternalStorageState();
            }
		}
	}
	
	private static class RunnableHideKeyboard implements Runnable {
        private final WeakReference<GERenderer> mRenderer;

        public RunnableHideKeyboard(GERenderer renderer) {
            mRenderer = new WeakReference<GERenderer>(renderer);
        }

        public void run() {
            GERenderer renderer = mRenderer.get();
            if (renderer != null)
            {
            	Main main = (Main)renderer.m_context;
            	main.HideKeyboard();
            }
        }
    }
    
     /**
      * Posts the hide through the keyboard view with a 100 ms delay, so it runs on the UI thread.
      */
     public void hideKeyboard() {
    	 W3_Log.Log( gltxy.HNRSW("") );
 		Main.m_KeyboardView.postDelayed(m_hideKeyboardRunnable, 100);		
 	}
     
     private static class RunnableShowKeyboard implements Runnable {
         private final WeakReference<GERenderer> mRenderer;
         private String m_sText;
         private int m_iMode;
         private boolean m_bLeadingCapital;

         public RunnableShowKeyboard(GERenderer renderer) {
             mRenderer = new WeakReference<GERenderer>(renderer);
             m_iMode = 0;
             m_bLeadingCapital = false;
         }
         
         public  void 	SetParam(String text, int mode, boolean capital_char)
         {
         	m_sText = text;
         	m_iMode = mode;
         	m_bLeadingCapital = capital_char;
         	
         }

         public void run() {
             GERenderer renderer = mRenderer.get();
             if (renderer != null)
             {
            	 Main main = (Main)renderer.m_context;
            	 Main.m_KeyboardView.setVisibility(View.VISIBLE);
            	 
            	 
            	 // The text is set while the watcher is switched off, then fully selected so the
            	 // first keystroke replaces it.
            	 Main.m_KeyboardView.SetTextWatcherActive(false);
            	 Main.m_KeyboardView.setText(m_sText);
            	 Main.m_KeyboardView.SetTextWatcherActive(true);
  				 Main.m_KeyboardView.selectAll();
   				
  				 Main.m_KeyboardView.requestFocus();
   				
  				 main.ShowKeyboard(m_iMode, m_bLeadingCapital);
              
             }
         }
     }
      
     /**
      * Mode and capitalisation are saved for OnResume. The text is not saved here; OnPause reads
      * it back from the view.
      */
     public void showKeyboard(String text, int mode, boolean capital_char) {
    	 iKeyboardMode = mode;
    	 bKeyboardCap = capital_char;
         
         m_showKeyboardRunnable.SetParam(text, mode, capital_char); 
    	 Main.m_KeyboardView.postDelayed(m_showKeyboardRunnable, 100);
               
 	}
     
     private static class RunnableSetKeyboardText implements Runnable {
         private final WeakReference<GERenderer> mRenderer;
         private String m_sText;
         
         public RunnableSetKeyboardText(GERenderer renderer) {
             mRenderer = new WeakReference<GERenderer>(renderer);
         }

         public  void 	SetParam(String text)
         {
         	m_sText = text;
         }
         
         public void run() {
             GERenderer renderer = mRenderer.get();
             if (renderer != null)
             {
            	 GEKeyboardView keyboard = Main.m_KeyboardView;
            	 keyboard.SetTextWatcherActive(false);
            	 keyboard.setText(m_sText);
            	 // Places the caret after the new text.
            	 keyboard.setSelection(m_sText.length());
            	 keyboard.SetTextWatcherActive(true);
              
             }
         }
     }
 
     
     public void setKeyboardText(String text) {
    	
    	Main main = (Main)m_context;
        
        m_setKeyboardTextRunnable.SetParam(text);
        // runOnUiThread runs the runnable immediately when already on the UI thread, and queues it
        // otherwise.
        main.runOnUiThread(m_setKeyboardTextRunnable);
        
  	}
     
     private void exitGame() {
         final Main main = (Main) m_context;
         main.close();
  	}
     

     
     /**
      * The flag is set before the dialog is posted, so onDrawFrame keeps rendering until the
      * dialog's button clears it.
      */
     private void onCreate3GWarning(String title, String message, String ok)
     {
    	 Activity activity = (Activity) m_context;
    	 m_PopUpVisible = true;
    	 
    	 m_on3GWarningRunnable.SetParam( title,  message,  ok);
    	 activity.runOnUiThread(m_on3GWarningRunnable);
    	 

     }
 	
 	/**
 	 * Assigned in the constructor and checked by Destroy before unregistering.
 	 */
 	private BroadcastReceiver m_externalStorageChecker; 
 	
}
