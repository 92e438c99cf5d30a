package com.aldelor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.aldelor.app.GCM.GoogleCloudMessagingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts Main as the launcher does before each test, and ends it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void startApp()
    {
        // The device has the Play services app, as the push manager and Play Games need.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        startMain();
    }

    protected void startMain()
    {
        Engine.reset();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(Main.class, launch).setup();
        main = controller.get();
    }

    @After
    public void endApp()
    {
        if (!main.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
        GoogleCloudMessagingManager.getInstance().deinitialize();
        GERenderer.m_PopUpVisible = false;
    }

    /** Launches the game, as the licence check does once the expansion file is there. */
    protected void launchGame()
    {
        main.LaunchW3(main);
        idle();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread while background work finishes, until the engine log holds the text (10 s at most). */
    protected static void waitForEngine(String text) throws InterruptedException
    {
        for (int i = 0; i < 400 && !Engine.log().toString().contains(text); i++)
        {
            idle();
            Thread.sleep(25);
        }
    }
}
