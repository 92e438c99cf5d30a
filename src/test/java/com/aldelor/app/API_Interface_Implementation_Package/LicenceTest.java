package com.aldelor.app.API_Interface_Implementation_Package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.aldelor.app.AppTest;
import com.aldelor.app.Engine;
import com.aldelor.app.R;
import com.aldelor.app.WormsApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LicenceTest extends AppTest
{
    private static AlertDialog dialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The licence checker's callback, as the check hands it to the licence server. */
    private LicenseCheckerCallback callback()
    {
        return ((API_Interface_Implementation) main).new GoogleLicenseCheckerCallback(main);
    }

    private void assertDialog(int title, int message)
    {
        assertTrue(dialog().isShowing());
        assertEquals(main.getString(title), shadowOf(dialog()).getTitle().toString());
        assertEquals(main.getString(message), shadowOf(dialog()).getMessage().toString());
        assertEquals(main.getString(R.string.quit_button), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void startShowsTheNoAccountErrorAndTellsTheEngine()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WormsApplication);
        assertTrue(FlurryAgent.isSessionStarted());
        // API_Init hands its crash logger to every thread.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(API_Google_Implementation.class.getName() + "$"));
        // The account type that the check asks for is hidden: no account of a blank type exists.
        assertDialog(R.string.error_title, R.string.error_body_NOT_SIGNED_IN);
        assertTrue(Engine.log().get(0).startsWith("nativeOnCreateCallback("));
        assertTrue(Engine.log().contains("nativeIsAvailable(true)"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void notLicensedByTheServerShowsTheUnlicensedDialogWhoseQuitEndsTheApp()
    {
        new LicenseChecker(main, null, null).checkAccess(callback());

        assertDialog(R.string.unlicensed_dialog_title, R.string.unlicensed_dialog_body);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherRefusalShowsTheAlternativeBody()
    {
        callback().dontAllow(Policy.RETRY);

        assertDialog(R.string.unlicensed_dialog_title, R.string.unlicensed_dialog_body_alt);
    }

    @Test
    public void eachApplicationErrorShowsItsOwnText()
    {
        int[][] texts = {
            {LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME, R.string.error_body_INVALID_PACKAGE_NAME},
            {LicenseCheckerCallback.ERROR_NON_MATCHING_UID, R.string.error_body_NON_MATCHING_UID},
            {LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED, R.string.error_body_NOT_MARKET_MANAGED},
            {LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS, R.string.error_body_CHECK_IN_PROGRESS},
            {LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY, R.string.error_body_INVALID_PUBLIC_KEY},
            {LicenseCheckerCallback.ERROR_MISSING_PERMISSION, R.string.error_body_MISSING_PERMISSION},
            {7, R.string.error_body_NOT_SIGNED_IN},
            {99, R.string.error_body_UNKNOWN},
        };
        LicenseCheckerCallback callback = callback();
        for (int[] text : texts)
        {
            callback.applicationError(text[0]);
            assertDialog(R.string.error_title, text[1]);
        }
        // An error dialog does not end the app when the player leaves it.
        controller.pause();
        assertFalse(main.isFinishing());
    }

    @Test
    public void pausingWhileTheUnlicensedDialogShowsEndsTheApp()
    {
        callback().dontAllow(Policy.NOT_LICENSED);

        controller.pause();
        assertTrue(main.isFinishing());
    }

    @Test
    public void stoppingWhileTheUnlicensedDialogShowsEndsTheApp()
    {
        callback().dontAllow(Policy.NOT_LICENSED);

        controller.stop();
        assertTrue(main.isFinishing());
    }
}
