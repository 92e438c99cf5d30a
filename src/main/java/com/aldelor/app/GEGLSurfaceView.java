/*
 * Hosts OpenGL ES 2.0 rendering in a view and forwards its lifecycle, focus, back-key and touch
 * events to a GERenderer that it creates and owns. The constructor installs a custom EGL context
 * factory and config chooser and then attaches the renderer, which GLSurfaceView requires in that
 * order. The config chooser queries every config the display offers and keeps the one with the
 * deepest depth buffer. Touch events are turned into per-pointer down, up and move calls on the
 * renderer, and a cancel clears all finger input.
 */
package com.aldelor.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class GEGLSurfaceView extends GLSurfaceView 
{
	public GERenderer m_Renderer = null;
	
	public GEGLSurfaceView(Context context, int nWidth, int nHeight)
	{
		super(context);

		W3_Log.Log(gltxy.HNRSW(""));
		
		//Create GL->EGL Context
		setEGLContextFactory(new ContextFactory());
		
		setEGLConfigChooser(new ConfigChooser());

		// The factory and chooser must be set before setRenderer, because GLSurfaceView rejects
		// them once a renderer is attached.
		m_Renderer = new GERenderer(context, nWidth, nHeight);
		setRenderer(m_Renderer);
		
		//Focus Enable
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// Keep the EGL context alive while paused
		if(Build.VERSION.SDK_INT>=11)
			setPreserveEGLContextOnPause(true);
	}
	
	public void onStop()
	{
	}

	// ContextFactory
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory 
	{
		/**
		 * 0x3098 is the EGL attribute key that selects the client API version, paired below with
		 * the value 2.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
		{
			W3_Log.Log(gltxy.HNRSW(""));
			
			// Logging the chosen config drains any failed attribute queries, so the check that
			// follows only reports errors raised before or outside those queries.
			ConfigChooser.printConfig(egl, display, eglConfig);
			
			GEGLSurfaceView.checkEglError(gltxy.HNRSW(""), egl);
			
			int[] attrib_list = 
			{ 
				EGL_CONTEXT_CLIENT_VERSION, 2, 
				EGL10.EGL_NONE 
			};
			
			// The attribute list asks for an ES 2 context, and EGL_NO_CONTEXT means no objects are
			// shared with another context.
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			GEGLSurfaceView.checkEglError(gltxy.HNRSW(""), egl);
			return context;
		}
		
		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
		{
			egl.eglDestroyContext(display, context);
		}
	}

	// Logs and drains all pending EGL errors
	private static void checkEglError(String prompt, EGL10 egl) 
	{
		int error;
		// eglGetError returns one pending error and clears it, so looping until EGL_SUCCESS logs
		// every queued error and leaves none behind for the next check.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) { W3_Log.Log(String.format(gltxy.HNRSW(""), prompt, error));}
	}
	
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser 
	{
	    private static int EGL_OPENGL_ES2_BIT = 4;
	    private static int[] s_configAttribs2 = 
	    {
	    };
	    
	    /**
	     * This is a one-element out buffer reused by every findConfigAttrib call, so each query
	     * overwrites the previous value.
	     */
	    private int[] mValue = new int[1];

	    public ConfigChooser() 
	    {
	    }
	    
	    // Query all matching configs, then pick the best one
	    @Override
	    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
	    {
	        int[] num_config = new int[1];
	        // The first call passes a null array, so it only reports how many configs match.
	        egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

	        int numConfigs = num_config[0];

	        if (numConfigs <= 0) {
	        		throw new IllegalArgumentException(gltxy.HNRSW(""));
	        }

	        EGLConfig[] configs = new EGLConfig[numConfigs];
	        // The second call fills an array sized from the first count.
	        egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);
	        return chooseConfig(egl, display, configs);
	    }

	    // Prefers the deepest depth buffer; at equal depth the lowest packed color/buffer value wins
	    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) 
	    {
			int nBestConfig = -1;
			// The starting value has a depth byte of 0, so any config passes the first depth test.
			// One whose packed value is not below 0x0fffff00 while its depth is 0 is skipped.
			int nBestHash = 0x0fffff00;
			// Depth is stored in the low byte of the packed value
			int Mask = 0x000000ff;
			
	    		for(int i=0; i<configs.length; i++)
	    		{
	    			int f = findConfigAttrib(egl, display, configs[i], EGL10.EGL_BUFFER_SIZE, 0);
	    			int d = findConfigAttrib(egl, display, configs[i], EGL10.EGL_DEPTH_SIZE, 0);
	        		findConfigAttrib(egl, display, configs[i], EGL10.EGL_STENCIL_SIZE, 0);
	    			int r = findConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0);
	    			int g = findConfigAttrib(egl, display, configs[i], EGL10.EGL_GREEN_SIZE, 0);
	    			int b = findConfigAttrib(egl, display, configs[i], EGL10.EGL_BLUE_SIZE, 0);
	    			findConfigAttrib(egl, display, configs[i], EGL10.EGL_ALPHA_SIZE, 0);

	    			// For example, r=5, g=6, b=5, buffer=16, depth=24 packs to 0x05651018. With
	    			// all sizes at 8, buffer 32 and depth 24, it packs to 0x08882018. At equal
	    			// depth the first value is smaller and wins.
	    			int Hash = r<<24 | g<<20 | b<<16 | f<<8 | d;
	    			
	    			if(d >= (nBestHash&Mask))
	    			{
	    				// This skips only a candidate of the same depth whose packed value is not
	    				// smaller. Any greater depth always replaces the current best.
	    				if(Hash >= nBestHash && d <= (nBestHash&Mask)) continue;
	    				nBestHash = Hash;
	    				nBestConfig = i;
	    			}
	    		}
	    		
	    		W3_Log.Log(gltxy.HNRSW("")+ nBestConfig+ gltxy.HNRSW(""));

	    		// nBestConfig stays -1 only if no candidate was ever accepted.
	    		return configs[nBestConfig];
	    }
	    
	    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) 
	    {
			// If the query fails, the caller's default is returned instead of a stale mValue.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) 
			{
				return mValue[0];
			}
			return defaultValue;
	    }

        
        public static void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) 
        {
            // attributes and names are parallel arrays matched by index, so any entry added to one
            // must be added at the same position in the other.
            int[] attributes = 
            {
                EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
                    EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
                    EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID,
                    EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
                    EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID,
                    EGL10.EGL_NATIVE_VISUAL_TYPE, 0x3030, EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE,
                    EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE, 0x3039,
                    0x303A, 0x303B, 0x303C,
                    EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE,
                    EGL10.EGL_RENDERABLE_TYPE, 0x3042
            };
            String[] names = 
            {
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW(""), gltxy.HNRSW(""),
                	gltxy.HNRSW(""), gltxy.HNRSW("")
            };
            int[] value = new int[1];
            for (int i = 0; i < attributes.length; i++) 
            {
                int attribute = attributes[i];
                String name = names[i];
                if (egl.eglGetConfigAttrib(display, config, attribute, value)) 
                {
                    W3_Log.Log(String.format(gltxy.HNRSW(""), name, value[0]));
                }
                else 
                {
                    W3_Log.Log(String.format(gltxy.HNRSW(""), name));
                	while (egl.eglGetError() != EGL10.EGL_SUCCESS);
                }
            }
        }
 }

	public void onDestroy()
	{
		// The renderer is torn down before the app-level destroy hook runs. After m_Renderer is
		// nulled, the other methods of this view that dereference it must not be called.
		m_Renderer.Destroy();
		
		//GEApp API
		Main.App.API_OnDestroy();
		m_Renderer = null;
	}
	
	@Override
    public void onPause() 
	{
    		W3_Log.Log(gltxy.HNRSW(""));

    		// The renderer is told before super.onPause pauses the GL thread, so its pause
    		// handling runs while that thread is still active.
    		m_Renderer.OnPause();
        super.onPause();
    }
 
    @Override
    public void onResume() 
    {
    		W3_Log.Log(gltxy.HNRSW(""));

    		// The renderer is told before super.onResume restarts the GL thread.
    		m_Renderer.OnResume();
        super.onResume();
    }
    
    public GERenderer GetRenderer()
    {
		return m_Renderer;
    }
  
    public int onBack() 
    {
    		return m_Renderer.OnBack();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    		m_Renderer.SetFocus(hasFocus);

    		Main.App.API_WindowFocusChanged(hasFocus);
    }
    
	// Touch input, forwarded to the renderer
	public static final int enumPRESSTYPE_Down = 0;
	/**
	 * These codes are passed as the first argument of OnInput.
	 */
	public static final int enumPRESSTYPE_Up = 1;
	public static final int enumPRESSTYPE_Move = 2;
	public static final int enumPRESSTYPE_Accel = 3;
	/**
	 * This is synchronized on the view. The loop visits every pointer index, but down and up
	 * report only the pointer that caused the action, while move reports all of them.
	 */
	@Override
	public synchronized boolean onTouchEvent(final MotionEvent event) 
	{
			int nCount = event.getPointerCount();
	    	for(int nI=0; nI<nCount; nI++)
	    	switch(event.getAction() & MotionEvent.ACTION_MASK)
	    	{
	    		// For example, a second finger going down gives ACTION_POINTER_DOWN with index 1
	    		// in the upper bits, so the shift yields 1 and only index 1 is reported. A plain
	    		// ACTION_DOWN has zero there and reports index 0.
	    		case MotionEvent.ACTION_DOWN:
	    		case MotionEvent.ACTION_POINTER_DOWN:
	    			// Only the pointer that triggered the action
	    			if(nI==(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT))
	    				m_Renderer.OnInput(enumPRESSTYPE_Down, event.getPointerId(nI), event.getX(nI), event.getY(nI), event.getPressure(nI));
	    			break;
	    		case MotionEvent.ACTION_UP:
	    		case MotionEvent.ACTION_POINTER_UP:
	    			// Only the pointer that triggered the action
	    			if(nI==(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT))
	    				m_Renderer.OnInput(enumPRESSTYPE_Up, event.getPointerId(nI), event.getX(nI), event.getY(nI), event.getPressure(nI));
	    			break;
	    		case MotionEvent.ACTION_MOVE:
	    			m_Renderer.OnInput(enumPRESSTYPE_Move, event.getPointerId(nI), event.getX(nI), event.getY(nI), event.getPressure(nI));
	    			break;
	    		case MotionEvent.ACTION_CANCEL:
	    			// This runs once per pointer still in the event, so the clear may repeat
	    			// within one cancel.
	    			m_Renderer.nativeClearFingerInput();
	    			break;
	    		default:
	    			break;
	    	}

		// Dim the system bars
		if (Build.VERSION.SDK_INT >= 11) 
		{
			// The low-profile flag is set again on every touch, since the system can restore the
			// bars on its own.
			setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	
			// Returning true claims the whole gesture, so later move and up events keep arriving
			// at this view.
			return true;
	}
}
