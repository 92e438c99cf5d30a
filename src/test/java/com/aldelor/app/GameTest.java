package com.aldelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class GameTest extends AppTest
{
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    private GERenderer renderer()
    {
        return Main.m_GLView.m_Renderer;
    }

    /** Launches the game and creates its surface, as the GL thread does. */
    private GERenderer running()
    {
        launchGame();
        renderer().onSurfaceCreated(GL, null);
        Engine.reset();
        return renderer();
    }

    private static List<String> log()
    {
        return Engine.log();
    }

    private static void runDelayed()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void launchBuildsTheGameViewsInLandscapeSizes()
    {
        int receivers = shadowOf(main.getApplication()).getRegisteredReceivers().size();

        launchGame();

        assertEquals(470, renderer().GetScreenWidth());
        assertEquals(320, renderer().GetScreenHeight());
        assertSame(Main.m_Views, Main.m_GLView.getParent());
        assertSame(Main.m_Views, Main.m_KeyboardView.getParent());
        assertEquals(View.INVISIBLE, Main.m_KeyboardView.getVisibility());
        // The renderer's storage receiver, the battery receiver and the network manager's receiver.
        assertEquals(receivers + 3, shadowOf(main.getApplication()).getRegisteredReceivers().size());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(log().contains("nativeBackPressed()"));
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    @Config(qualifiers = "land")
    public void aLandscapeDisplayGivesTheSameSizes()
    {
        launchGame();

        assertEquals(470, renderer().GetScreenWidth());
        assertEquals(320, renderer().GetScreenHeight());
    }

    @Test
    public void backBeforeTheLaunchMovesTheTaskBack()
    {
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(log().contains("nativeBackPressed()"));
    }

    @Test
    public void volumeKeysStopAtTheHiddenAudioService()
    {
        // The audio service is asked for by a hidden name: Android has none of a blank name.
        assertNull(main.getSystemService(""));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void surfaceResizeAndFramesReachTheEngine()
    {
        launchGame();
        String locale = java.util.Locale.getDefault().toString();

        renderer().onSurfaceCreated(GL, null);
        renderer().onSurfaceChanged(GL, 470, 320);
        renderer().onDrawFrame(GL);
        renderer().onSurfaceCreated(GL, null);

        assertEquals(List.of("nativeInit(" + locale + ", 470, 320)", "nativeResize(470, 320)", "nativeRender()",
                "nativeOnSurfaceCreated()"), log().subList(log().indexOf("nativeInit(" + locale + ", 470, 320)"), log().size()));
    }

    @Test
    public void framesStopWhilePausedUnlessAPopupShows()
    {
        GERenderer renderer = running();

        controller.pause();
        renderer.onDrawFrame(GL);
        assertFalse(log().contains("nativeRender()"));

        GERenderer.m_PopUpVisible = true;
        renderer.onDrawFrame(GL);
        assertTrue(log().contains("nativeRender()"));
    }

    @Test
    public void pauseResumeFocusAndStopAreForwarded()
    {
        running();

        controller.pause();
        controller.resume();
        Main.m_GLView.onWindowFocusChanged(false);
        Main.m_GLView.onWindowFocusChanged(true);
        controller.pause().stop();

        assertEquals(List.of("nativePause()", "nativeResume()", "nativeIsAvailable(true)", "nativeSetFocus(false)",
                "nativeSetFocus(true)", "nativePause()"), log());
        assertFalse(main.isFinishing());
    }

    /**
     * Answers the configs' attributes; the other EGL calls are not made. A class of its own, as a
     * proxy would load EGL10's native implementation.
     */
    private static class ConfigAttribs implements EGL10
    {
        // red, green, blue, buffer size, depth of each config
        final int[][] attribs = {{8, 8, 8, 32, 16}, {8, 8, 8, 32, 24}, {5, 6, 5, 16, 24}, {8, 8, 8, 24, 0}};
        final int[] names = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_BUFFER_SIZE, EGL_DEPTH_SIZE};
        final EGLConfig[] configs = {new EGLConfig() {}, new EGLConfig() {}, new EGLConfig() {}, new EGLConfig() {}};

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value)
        {
            for (int i = 0; i < names.length; i++)
            {
                if (names[i] == attribute)
                {
                    value[0] = attribs[java.util.Arrays.asList(configs).indexOf(config)][i];
                    return true;
                }
            }
            return false;
        }

        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { return false; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    @Test
    public void configChooserTakesTheDeepestDepthThenTheLowestPackedValue() throws Exception
    {
        ConfigAttribs egl = new ConfigAttribs();
        Class<?> chooserClass = Class.forName("com.aldelor.app.GEGLSurfaceView$ConfigChooser");
        Constructor<?> constructor = chooserClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method choose = chooserClass.getMethod("chooseConfig", EGL10.class, EGLDisplay.class, EGLConfig[].class);

        assertSame(egl.configs[2], choose.invoke(constructor.newInstance(), egl, null, egl.configs));
    }

    private static MotionEvent touch(int action, float... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineOnlyOnceTheSurfaceExists()
    {
        launchGame();
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        assertFalse(log().toString().contains("nativeOnInput"));

        renderer().onSurfaceCreated(GL, null);
        Engine.reset();
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        Main.m_GLView.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));

        assertEquals(List.of("nativeOnInput(0, 0, 10.0, 20.0, 1.0)", "nativeOnInput(0, 1, 30.0, 40.0, 1.0)",
                "nativeOnInput(2, 0, 11.0, 21.0, 1.0)", "nativeOnInput(2, 1, 31.0, 41.0, 1.0)",
                "nativeOnInput(1, 1, 31.0, 41.0, 1.0)", "nativeOnInput(1, 0, 11.0, 21.0, 1.0)",
                "nativeClearFingerInput()"), log());
    }

    @Test
    public void typingAndDoneReachTheEngine()
    {
        running();
        GEKeyboardView keyboard = Main.m_KeyboardView;

        keyboard.append("a");
        keyboard.append("b");
        keyboard.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(List.of("nativeSetKeyboardText(a, false, false)", "nativeSetKeyboardText(ab, false, false)",
                "nativeSetKeyboardText(ab, false, true)"), log());
    }

    @Test
    public void aChangeOfSeveralCharactersIsCutToOne()
    {
        running();

        Main.m_KeyboardView.setText("hello");

        assertEquals("o", Main.m_KeyboardView.getText().toString());
        assertEquals(List.of("nativeSetKeyboardText(o, false, false)"), log());

        // Clearing the field deletes one character.
        Main.m_KeyboardView.append("k");
        Main.m_KeyboardView.setText("");
        assertEquals("o", Main.m_KeyboardView.getText().toString());
        assertEquals(List.of("nativeSetKeyboardText(o, false, false)", "nativeSetKeyboardText(ok, false, false)",
                "nativeSetKeyboardText(o, false, false)"), log());
    }

    @Test
    public void setKeyboardTextReplacesTheTextWithoutTellingTheEngine()
    {
        running().setKeyboardText("name");

        assertEquals("name", Main.m_KeyboardView.getText().toString());
        assertEquals(4, Main.m_KeyboardView.getSelectionEnd());
        assertTrue(log().isEmpty());
    }

    @Test
    public void backInTheInputMethodReachesTheEngine()
    {
        running();

        Main.m_KeyboardView.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(List.of("nativeBackPressed()"), log());
    }

    @Test
    public void showKeyboardSetsTextAndInputTypeThenStopsAtTheHiddenInputService()
    {
        GERenderer renderer = running();
        int[][] types = {
            {Main.KEYBOARD_NUMBERS, InputType.TYPE_CLASS_NUMBER},
            {Main.KEYBOARD_PHONE, InputType.TYPE_CLASS_PHONE},
            {Main.KEYBOARD_PASSWORD, InputType.TYPE_TEXT_VARIATION_PASSWORD},
            {Main.KEYBOARD_EMAIL, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS},
            {Main.KEYBOARD_NORMAL, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES},
        };
        for (int[] type : types)
        {
            renderer.showKeyboard("text", type[0], type[0] == Main.KEYBOARD_NORMAL);
            // The input method service is asked for by a hidden name, and Android gives none.
            assertThrows(NullPointerException.class, GameTest::runDelayed);
            assertEquals(type[1], Main.m_KeyboardView.getInputType());
            assertEquals("text", Main.m_KeyboardView.getText().toString());
            assertEquals(View.VISIBLE, Main.m_KeyboardView.getVisibility());
        }

        renderer.hideKeyboard();
        assertThrows(NullPointerException.class, GameTest::runDelayed);
    }

    @Test
    public void theKeyboardComesBackAfterPauseAndResume()
    {
        GERenderer renderer = running();
        renderer.showKeyboard("abc", Main.KEYBOARD_NORMAL, false);
        assertThrows(NullPointerException.class, GameTest::runDelayed);

        controller.pause();
        Main.m_KeyboardView.setText("");
        controller.resume();

        // The hide posted at the pause and the show posted at the resume both stop at the input service.
        assertThrows(NullPointerException.class, GameTest::runDelayed);
        assertThrows(NullPointerException.class, GameTest::runDelayed);
        assertEquals("abc", Main.m_KeyboardView.getText().toString());
        assertEquals(View.VISIBLE, Main.m_KeyboardView.getVisibility());
    }

    @Test
    public void theWarningPopupKeepsFramesGoingUntilItsOkButton() throws Exception
    {
        GERenderer renderer = running();
        Method warning = GERenderer.class.getDeclaredMethod("onCreate3GWarning", String.class, String.class, String.class);
        warning.setAccessible(true);

        warning.invoke(renderer, "Mobile data", "This may cost money.", "OK");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Mobile data", shadowOf(dialog).getTitle().toString());
        assertEquals("This may cost money.", shadowOf(dialog).getMessage().toString());
        assertTrue(GERenderer.m_PopUpVisible);

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(GERenderer.m_PopUpVisible);
    }

    @Test
    public void exitGameTearsDownAndEndsTheApp() throws Exception
    {
        GERenderer renderer = running();
        Method exit = GERenderer.class.getDeclaredMethod("exitGame");
        exit.setAccessible(true);

        exit.invoke(renderer);

        assertNull(Main.m_GLView);
        assertNull(Main.m_Views);
        assertEquals(List.of("nativeDone()"), log());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void onDestroyReleasesTheManagersAndReceivers()
    {
        int receivers = shadowOf(main.getApplication()).getRegisteredReceivers().size();
        running();

        controller.pause().stop().destroy();

        assertNull(Main.App);
        assertNull(Main.m_GLView);
        assertFalse(Main.m_bActivityCreated);
        assertTrue(log().contains("nativeDone()"));
        assertEquals(receivers, shadowOf(main.getApplication()).getRegisteredReceivers().size());
    }
}
