/*
 * An invisible EditText that captures soft-keyboard input and hands the text to the renderer of a
 * GEGLSurfaceView. After each edit, a text watcher compares the text with a snapshot taken before
 * the edit. It trims any jump of more than one character down to a single added or removed
 * character, then sends the whole text to the renderer. Pressing Enter or Done sends the text once
 * more, with the final flag set. Only the constructor that takes a GEGLSurfaceView sets m_GLView
 * and installs the watcher and the editor listener, and those callbacks dereference m_GLView.
 */
package com.aldelor.app;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.lang.ref.WeakReference;

class GEKeyboardView extends EditText
{
	// Constants

	public static final int KEYBOARD_MAX_INPUT_CHARACTERS = 256;


	// Members

	public GEGLSurfaceView m_GLView				= null;
    /**
     * Tracks whether m_TextWatcher is currently registered, so the watcher is never added or
     * removed twice.
     */
    private boolean m_bTextWatcherActive		= false;

    private final MyTextWatcher m_TextWatcher = new MyTextWatcher(this);
    private final MyEditorActionListener m_EditorActionListener = new MyEditorActionListener(this);


    public GEKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
   public GEKeyboardView(Context context, AttributeSet attrs, int defStyle)
   {
	   super(context, attrs, defStyle);
   }

    public GEKeyboardView(Context context, GEGLSurfaceView GLView)
    {
        super(context);

        m_GLView = GLView;

        // The length filter caps the text at 256 characters.
        final InputFilter[] textInputFilters =
		{
			new InputFilter.LengthFilter(KEYBOARD_MAX_INPUT_CHARACTERS)
		};

        setInputType( InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE );
        setFilters(textInputFilters);
        setCursorVisible(false);
        // Transparent text and background plus a hidden cursor make the view invisible, so it
        // serves only as a keyboard target.
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        
        SetTextWatcherActive(true);
        setOnEditorActionListener(m_EditorActionListener);
        setMovementMethod(null);
    }

    /**
     * The Back key is reported to the renderer on release only, then the event is dispatched
     * normally.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
    	if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
    	{
    		m_GLView.GetRenderer().nativeBackPressed();
    	}

    	return super.dispatchKeyEvent(event);
    }	
    

    /**
     * Returning false leaves every touch unhandled, so taps never move the cursor or start a
     * selection here.
     */
    public boolean onTouchEvent (final MotionEvent event)
    {
    	return false;
    }

    /**
     * Empty on purpose, so select-all never selects anything in this view.
     */
    public void selectAll() {}

    
    /**
     * de/aktivieren des TextWatcher
     */
    public void SetTextWatcherActive(boolean bActive)
    {
        if (m_TextWatcher == null)
        {
            W3_Log.Log(gltxy.HNRSW(""));
        }
        else
        {
            // Repeated enable or disable requests change nothing except writing a log line.
            if (bActive == true)
            {
                if (m_bTextWatcherActive == false)
                {
                    this.addTextChangedListener(m_TextWatcher);
                    m_bTextWatcherActive = true;
                    // Enabling the watcher puts the cursor at the end, so the next input appends.
                    this.setSelection(this.getText().toString().length());
                }
                else
                {
                    W3_Log.Log(gltxy.HNRSW(""));
                }
            }
            else
            {
                if (m_bTextWatcherActive == true)
                {
                    this.removeTextChangedListener(m_TextWatcher);
                    m_bTextWatcherActive = false;
                }
                else
                {
                    W3_Log.Log(gltxy.HNRSW(""));
                }
            }
        }
    }

    private static class MyTextWatcher implements TextWatcher
    {
        // Textstring vor Änderung speichern
        private String m_sText;
        /**
         * Held weakly, so each callback does nothing once the view has been collected.
         */
        private final WeakReference<GEKeyboardView> mKeyboardView;

        public MyTextWatcher(GEKeyboardView keyboardView)
        {
            mKeyboardView = new WeakReference<GEKeyboardView>(keyboardView);
            m_sText = gltxy.HNRSW("");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Text vor Änderungen speichern
            GEKeyboardView keyboardView = mKeyboardView.get();
            if (keyboardView != null)
            {
                // The snapshot is compared in afterTextChanged to measure how many characters the
                // edit changed.
                m_sText = keyboardView.getText().toString();
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public void afterTextChanged(Editable s)
        {
            GEKeyboardView keyboardView = mKeyboardView.get();
            if (keyboardView != null)
            {
                // Manchmal wird auch die Änderung von mehr als 1 Charackter weitergegeben.
                // In diesem Fall den Text so verändern, dass maximal 1 Zeichen hinzugefügt oder gelöscht wurde.
                if (Math.abs(m_sText.length() - s.toString().length()) > 1)
                {
                    // For example, going from "ab" to "abcd" (a difference of 2) keeps "abd", and
                    // going from "abcd" to "a" keeps "abc". A change of at most one character,
                    // including a same-length replacement, passes through untouched.
                    String sReplacementText = s.toString();
                    if (sReplacementText.length() > m_sText.length())
                    {
                        // wir nehmen immer den letzten Buchstaben
                        m_sText += sReplacementText.charAt(sReplacementText.length() - 1);
                    }
                    else
                    {
                        // bei einer Löschung wird nur das letzte Zeichen gelöscht
                        m_sText = m_sText.substring(0, m_sText.length() - 1);
                    }
                    // The watcher is detached around setText so that the rewrite does not trigger
                    // afterTextChanged again. Re-enabling it also moves the cursor to the end.
                    keyboardView.SetTextWatcherActive(false);
                    keyboardView.setText(m_sText);
                    keyboardView.SetTextWatcherActive(true);
                    keyboardView.setSelection(m_sText.length());
                }
                // Runs for every edit, after any trimming, and sends the full current text with
                // both flags false.
                keyboardView.m_GLView.GetRenderer().nativeSetKeyboardText(keyboardView.getText().toString(), false, false);
            }
        }
    }

    private static class MyEditorActionListener implements TextView.OnEditorActionListener
    {
        private final WeakReference<GEKeyboardView> mKeyboardView;

        public MyEditorActionListener(GEKeyboardView keyboardView)
        {
            mKeyboardView = new WeakReference<GEKeyboardView>(keyboardView);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean enterPressed = false;

            GEKeyboardView keyboardView = mKeyboardView.get();
            if (keyboardView != null)
            {
                // IME actions can arrive with a null event, so Done is checked by actionId and
                // Enter only by a non-null key event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    enterPressed = true;
                }
                else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    enterPressed = true;
                }

                // Sends the text with the last flag true to mark input as finished.
                if( enterPressed == true)
                {
                    // Entertaste wurde gedrückt und damit die Eingabe abgeschlossen
                    keyboardView.m_GLView.GetRenderer().nativeSetKeyboardText(keyboardView.getText().toString(), false, true);
                }

                // Every action is reported as handled while the view is alive, so the TextView
                // skips its default action handling.
                return true;
            }
            return false;
        }
    }
}
