/*
 * Owns one TTAudioThread, started on construction, and passes pause, stop, resume and destroy
 * requests on to it while keeping a paused flag. After Destroy the thread is released, so Resume
 * then only clears the flag.
 */
package com.aldelor.app;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

public class TTAudioMixer {
	
	private TTAudioThread m_audioThread;
	
    private boolean m_bPaused;

    public void Pause() {
        m_bPaused = true;
        if( m_audioThread != null ) {
        	W3_Log.Log(gltxy.HNRSW(""));
            m_audioThread.Pause();
        }
    }
    
    public void Stop() {
        m_bPaused = true;
        if( m_audioThread != null ) {
            W3_Log.Log(gltxy.HNRSW(""));
            m_audioThread.Stop();
        }
    }
    
    public void Destroy() {
        m_bPaused = true;
        if( m_audioThread != null ) {
            W3_Log.Log(gltxy.HNRSW(""));
            m_audioThread.Destroy();
            // Dropping the reference turns later Pause, Stop, Resume and Destroy calls into
            // flag-only updates.
            m_audioThread = null;
        }
    }
    
    public void Resume() {
        W3_Log.Log(gltxy.HNRSW(""));
        m_bPaused = false;
        if (m_audioThread != null) {
            W3_Log.Log(gltxy.HNRSW(""));
            m_audioThread.Resume();
        }
    }
	
	public TTAudioMixer() {
    	W3_Log.Log(gltxy.HNRSW(""));
		m_audioThread = new TTAudioThread();
    	m_audioThread.start();
		m_bPaused = false;
	}
		
}
