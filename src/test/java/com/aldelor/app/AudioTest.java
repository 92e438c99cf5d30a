package com.aldelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTest
{
    @Before
    public void reset()
    {
        Engine.reset();
    }

    private static Object field(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theMixerPlaysWhatTheEngineFillsAndStopsAndEnds() throws Exception
    {
        TTAudioMixer mixer = new TTAudioMixer();
        TTAudioThread thread = (TTAudioThread) field(mixer, "m_audioThread");
        // The audio thread waits once it has made the track and its buffer.
        for (int i = 0; i < 500 && (field(thread, "m_aUncompressedMusic") == null || thread.getState() != Thread.State.WAITING); i++)
        {
            Thread.sleep(10);
        }
        AudioTrack track = (AudioTrack) field(thread, "m_audioTrack");
        int size = (Integer) field(thread, "m_nBufferSize");
        int period = (Integer) field(thread, "m_nNotificationPeriod");

        mixer.Resume();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        mixer.Pause();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        mixer.Resume();
        mixer.Stop();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        mixer.Destroy();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        thread.join(2000);

        assertFalse(thread.isAlive());
        assertEquals(List.of("JAudioUpdate(" + size + ")", "JAudioUpdate(" + 2 * period + ")", "JAudioUpdate(" + size + ")",
                "JAudioUpdate(" + 2 * period + ")", "JAudioUpdate(" + size + ")"), Engine.log());
    }

    @Test
    public void callsBeforeTheTrackExistsAreSafe()
    {
        TTAudioThread thread = new TTAudioThread();

        thread.Resume();
        thread.Pause();
        thread.Stop();
        thread.Destroy();

        assertTrue(Engine.log().isEmpty());
    }
}
