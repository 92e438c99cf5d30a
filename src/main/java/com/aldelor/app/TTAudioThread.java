/*
 * Streams 16-bit mono PCM produced by native code to an AudioTrack in stream mode. run() creates
 * the track and attaches a periodic-notification listener on a separate HandlerThread looper, so
 * each notification refills part of the buffer; it then blocks on a mutex until shutdown().
 * Resume, Stop, Pause and Destroy drive playback, and every fill goes through the synchronized
 * AudioUpdate, which shares one byte array between the listener and those calls. Resume may arrive
 * before run() has built the track; m_bPlaying carries that request over.
 */
package com.aldelor.app;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

public class TTAudioThread extends Thread implements Handler.Callback
{
	/**
	 * 22050 Hz mono 16-bit means one frame is two bytes, which the refill size relies on.
	 */
	private int		m_bufferSampleRate	= 22050;
	private int		m_bufferChannels	= AudioFormat.CHANNEL_OUT_MONO;
	private int		m_bufferBitRate		= AudioFormat.ENCODING_PCM_16BIT;
	
	private AudioTrack			m_audioTrack			= null;
	private byte[]				m_aUncompressedMusic	= null;
	
	private boolean				m_bPlaying				= false;

	private boolean 			running					= true;
	private final Object 		mutex					= new Object();
	
	private int					m_nBufferSize;
	/**
	 * Set to a quarter of the buffer in bytes but passed to setPositionNotificationPeriod, which
	 * counts frames; at two bytes per frame each notification spans half the buffer, hence refills
	 * of m_nNotificationPeriod*2 bytes. Say the buffer is 16384 bytes: the period is 4096 frames
	 * and each refill is 8192 bytes.
	 */
	private int					m_nNotificationPeriod;
	/**************************************************************************
	AudioUpdate
	Called by the periodic notification listener and when playback starts,
	stops or is destroyed, to fill the buffer from native code and write it
	to the AudioTrack.
	**************************************************************************/
	public synchronized void AudioUpdate(int nSize)
	{
		// nSize must not exceed the length of m_aUncompressedMusic; callers pass either the full
		// buffer size or half of it.
		if (m_audioTrack != null)
		{
			JAudioUpdate(m_aUncompressedMusic, nSize);
			m_audioTrack.write(m_aUncompressedMusic, 0, nSize);
		}
	}
	
	public void Pause()
	{
		Stop();
	}

	public void Stop()
	{
		if (m_bPlaying)
		{
			m_bPlaying = false;

			if (m_audioTrack != null)
			{
				//Keep the buffer FULL!
				AudioUpdate(m_nNotificationPeriod*2);
				
				// In stream mode stop() lets data already written play out, so the play state can
				// lag and the loop below polls until it reads stopped.
				m_audioTrack.stop();
				W3_Log.Log(gltxy.HNRSW(""));
				
				//Wait until the AudioTrack reports that it has stopped
				while (m_audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				{
					W3_Log.Log(gltxy.HNRSW(""));
				}
			}
		}
	}

	public void Destroy()
	{
		if (m_audioTrack != null)
		{
			W3_Log.Log(gltxy.HNRSW(""));

			//Keep the buffer FULL!
			AudioUpdate(m_nBufferSize);
			
			Stop();

			W3_Log.Log(gltxy.HNRSW(""));
			W3_Log.Log(gltxy.HNRSW(""));

			m_audioTrack.release();
			m_audioTrack = null;
		}
		
		// Runs even when there is no track, so run() still leaves its wait loop.
		shutdown();
	}

	public void Resume()
	{
		try
		{
			m_bPlaying = true;
			
			if ((m_audioTrack != null)&&(m_audioTrack.getState() >= AudioTrack.STATE_INITIALIZED))
			{
				//Keep the buffer FULL!
				AudioUpdate(m_nBufferSize);
				
				W3_Log.Log(gltxy.HNRSW(""));
				m_audioTrack.play();
			}
		}
		catch(Exception e)
		{
			W3_Log.Log(gltxy.HNRSW("")+e+gltxy.HNRSW(""));
		}
	}
	
	public void run()
	{
		HandlerThread thread;
		thread = new HandlerThread(gltxy.HNRSW(""));
		thread.start();
		Looper otherLoop = thread.getLooper();
		Handler queue	 = new Handler(otherLoop, this);
		
		W3_Log.Log(gltxy.HNRSW(""), gltxy.HNRSW(""));
		W3_Log.Log(gltxy.HNRSW("")+Thread.currentThread().getId());
		
		// Newer platforms get four times the minimum buffer, older ones exactly the minimum.
		if(Build.VERSION.SDK_INT > 18)
			createAudioBuffer(4);
		else
			createAudioBuffer(1);
		
		m_audioTrack.setPlaybackPositionUpdateListener(
		new AudioTrack.OnPlaybackPositionUpdateListener()
		{
			public void onPeriodicNotification(AudioTrack track)
			{
				try
				{
					AudioUpdate(m_nNotificationPeriod*2);
				}
				catch(Exception e)
				{
					W3_Log.Log(e.toString());
				}

			}
			
			public void onMarkerReached(AudioTrack track)
			{
			}
		}, queue);
		
		// a Resume that came before the track existed starts it now
		if (m_bPlaying)
			Resume();
		
		W3_Log.Log(gltxy.HNRSW(""));
		while (running)
		{
			synchronized(mutex)
			{
				try
				{
					if (running)
						mutex.wait();
				}
				catch (InterruptedException ex)
				{
				}
			}
		}

		W3_Log.Log(gltxy.HNRSW(""));
		thread.quit();
	}

	public void shutdown()
	{
		running = false;
		synchronized(mutex)
		{
			mutex.notifyAll();
		}
	}

	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			
			break;
		}
		
		return false;
	}
	
	private native void JAudioUpdate(byte[] buffer, int nSize);
	
	public void createAudioBuffer(int iSizeMultiplier)
	{
		if(iSizeMultiplier <= 0)
		{
			W3_Log.Log(gltxy.HNRSW("")+iSizeMultiplier);
			return;
		}
		
		int buffersize = AudioTrack.getMinBufferSize(	m_bufferSampleRate, m_bufferChannels, m_bufferBitRate ) * iSizeMultiplier;
		m_nBufferSize = buffersize;
		
		W3_Log.Log(gltxy.HNRSW("")+buffersize);
		
		m_nNotificationPeriod = buffersize / 4;
		
		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_bufferSampleRate, m_bufferChannels, m_bufferBitRate, buffersize, AudioTrack.MODE_STREAM);
		m_audioTrack.setPositionNotificationPeriod(m_nNotificationPeriod);
		m_aUncompressedMusic = new byte[buffersize];
	}
}
