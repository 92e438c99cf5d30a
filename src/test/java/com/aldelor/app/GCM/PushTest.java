package com.aldelor.app.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.aldelor.app.AppTest;
import com.aldelor.app.Engine;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest
{
    private final GoogleCloudMessagingManager gcm = GoogleCloudMessagingManager.getInstance();

    /** The manager is one for the process: it forgets the last test's registration. */
    @Before
    public void forgetTheRegistration() throws Exception
    {
        Field id = GoogleCloudMessagingManager.class.getDeclaredField("m_registrationID");
        id.setAccessible(true);
        id.set(gcm, null);
    }

    @Test
    public void registrationTellsTheEngineAndIsReusedWhileTheVersionStays() throws Exception
    {
        Engine.reset();
        gcm.initiateRegistration();
        waitForEngine("nativeSetRegistrationID(");

        String id = Engine.log().get(1);
        assertTrue(id, id.matches("nativeSetRegistrationID\\(.{36}\\)"));
        // The version is stored under a hidden key.
        assertEquals(4, main.getSharedPreferences("Main", Context.MODE_PRIVATE).getInt("", 0));

        forgetTheRegistration();
        gcm.initiateRegistration();
        assertEquals(List.of("nativeGetRegistrationID()", id), Engine.log().subList(2, 4));
    }

    @Test
    public void afterAnUpdateTheEngineGetsTheNewRegistrationAndTheNewVersionIsStored() throws Exception
    {
        Engine.reset();
        gcm.setRegistrationID("id-of-version-4");
        // The app is updated to version 7 and starts again while the engine holds the old ID.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 7;
        forgetTheRegistration();

        gcm.initiateRegistration();
        waitForEngine("nativeGetRegistrationID(), nativeSetRegistrationID(");

        List<String> log = Engine.log();
        assertEquals(3, log.size());
        String id = log.get(2);
        assertTrue(id, id.matches("nativeSetRegistrationID\\(.{36}\\)"));
        assertEquals(7, main.getSharedPreferences("Main", Context.MODE_PRIVATE).getInt("", 0));
    }

    @Test
    public void withoutThePlayServicesAppTheEngineHearsItIsUnavailableAndPushDoesNotRegister() throws Exception
    {
        endApp();
        shadowOf(main.getPackageManager()).removePackage("com.google.android.gms");
        // The app starts again in a new process, with a new manager.
        Field instance = GoogleCloudMessagingManager.class.getDeclaredField("ms_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        startMain();

        GoogleCloudMessagingManager.getInstance().initiateRegistration();

        List<String> log = Engine.log();
        assertEquals(List.of("nativeIsAvailable(false)"), log.subList(1, log.size()));
    }

    /** A GCM intent through the receiver, then the intent service as Android runs it. */
    private Intent receive(Intent intent)
    {
        main.sendBroadcast(intent.setClass(main, GoogleCloudMessagingReceiver.class));
        idle();
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        if (started != null)
        {
            Robolectric.buildIntentService(GoogleCloudMessagingIntentService.class, started).create().handleIntent();
        }
        return started;
    }

    @Test
    public void theReceiverHandsTheIntentToTheServiceWhoseFirstBranchTakesTheRegistrationId()
    {
        Engine.reset();
        // Every action the service compares is the same hidden blank: only the first branch runs.
        Intent started = receive(new Intent("").putExtra("", "reg-7"));

        assertEquals(GoogleCloudMessagingIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(List.of("nativeSetRegistrationID(reg-7)"), Engine.log());
    }

    @Test
    public void otherIntentsReachTheServiceButNoBranch()
    {
        Engine.reset();
        assertTrue(receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi")) != null);
        assertTrue(receive(new Intent("").putExtra("", "")) != null);

        assertTrue(Engine.log().isEmpty());
    }

    @Test
    public void anOrderedBroadcastIsAnsweredWithoutTheService()
    {
        main.sendOrderedBroadcast(new Intent("").putExtra("", "reg-8").setClass(main, GoogleCloudMessagingReceiver.class), null);
        idle();

        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void localNotificationsStopAtTheHiddenAlarmService()
    {
        // The alarm service is asked for by a hidden name, and Android has none of that name.
        assertThrows(NullPointerException.class, () -> gcm.createNotification(1, "Come back", "Your worms miss you", 60));
    }
}
