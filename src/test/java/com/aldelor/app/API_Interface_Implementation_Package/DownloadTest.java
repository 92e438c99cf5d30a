package com.aldelor.app.API_Interface_Implementation_Package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelor.app.AppTest;
import com.aldelor.app.Engine;
import com.aldelor.app.GEDownloaderService;
import com.aldelor.app.Main;
import com.aldelor.app.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.Policy;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends AppTest
{
    private GEDownloaderService service;

    /** The licence server allows the game, as the checker's callback hears it. */
    private void allow()
    {
        ((API_Interface_Implementation) main).new GoogleLicenseCheckerCallback(main).allow(Policy.LICENSED);
        idle();
    }

    /** Without the expansion file: the download screen, bound to the download service as Android binds it. */
    private void showDownloadScreen()
    {
        service = Robolectric.buildService(GEDownloaderService.class).create().get();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, GEDownloaderService.class), service.onBind(null));
        allow();
    }

    private String text(int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id)
    {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void theGameLaunchesWhenTheExpansionFileIsThere() throws Exception
    {
        File file = new File(Helpers.getSaveFilePath(main), "main.4." + main.getPackageName() + ".obb");
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
        {
            raf.setLength(88632898L);
        }

        allow();

        assertNotNull(Main.m_GLView);
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void withoutTheFileTheDownloadScreenShowsAndTheServiceReportsItUnlicensed()
    {
        showDownloadScreen();

        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(GEDownloaderService.class.getName(), started.getComponent().getClassName());
        assertNotNull(main.findViewById(R.id.downloaderDashboard));

        // The host starts the service; the store's licence server refuses it the file.
        service.onStartCommand(started, 0, 1);
        idle();

        assertEquals(main.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));
        assertEquals(View.GONE, visibility(R.id.downloaderDashboard));
        assertEquals(main.getString(R.string.text_button_resume), text(R.id.pauseButton));
        assertNull(Main.m_GLView);
    }

    @Test
    public void eachStateSetsTheDashboardCellularMessageProgressAndButton()
    {
        showDownloadScreen();
        // state, dashboard shown, cellular message shown, paused, indeterminate
        int[][] states = {
            {IDownloaderClient.STATE_IDLE, 1, 0, 0, 1},
            {IDownloaderClient.STATE_CONNECTING, 1, 0, 0, 1},
            {IDownloaderClient.STATE_FETCHING_URL, 1, 0, 0, 1},
            {IDownloaderClient.STATE_DOWNLOADING, 1, 0, 0, 0},
            {IDownloaderClient.STATE_PAUSED_BY_REQUEST, 1, 0, 1, 0},
            {IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, 0, 1, 1, 0},
            {IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, 0, 1, 1, 0},
            {IDownloaderClient.STATE_PAUSED_ROAMING, 1, 0, 1, 0},
            {IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE, 1, 0, 1, 0},
            {IDownloaderClient.STATE_FAILED_CANCELED, 0, 0, 1, 0},
            {IDownloaderClient.STATE_FAILED, 0, 0, 1, 0},
            {IDownloaderClient.STATE_FAILED_FETCHING_URL, 0, 0, 1, 0},
            {IDownloaderClient.STATE_FAILED_UNLICENSED, 0, 0, 1, 0},
            {99, 1, 0, 1, 1},
        };
        for (int[] s : states)
        {
            main.onDownloadStateChanged(s[0]);
            String state = "state " + s[0];
            assertEquals(state, main.getString(Helpers.getDownloaderStringResourceIDFromState(s[0])), text(R.id.statusText));
            assertEquals(state, s[1] == 1 ? View.VISIBLE : View.GONE, visibility(R.id.downloaderDashboard));
            assertEquals(state, s[2] == 1 ? View.VISIBLE : View.GONE, visibility(R.id.approveCellular));
            assertEquals(state, main.getString(s[3] == 1 ? R.string.text_button_resume : R.string.text_button_pause), text(R.id.pauseButton));
            assertEquals(state, s[4] == 1, ((ProgressBar) main.findViewById(R.id.progressBar)).isIndeterminate());
        }
    }

    @Test
    public void completedLaunchesTheGameOnce()
    {
        showDownloadScreen();

        main.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        main.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();

        assertNotNull(Main.m_GLView);
        assertSame(Main.m_Views, ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(1, countStarting("nativeSetDeviceID("));
    }

    private static int countStarting(String prefix)
    {
        int n = 0;
        for (String entry : Engine.log())
        {
            if (entry.startsWith(prefix))
            {
                n++;
            }
        }
        return n;
    }

    @Test
    public void progressFillsTheTexts()
    {
        showDownloadScreen();

        main.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        main.onDownloadProgress(new DownloadProgressInfo(4L << 20, 1L << 20, 125000, 2.048f));

        assertEquals(main.getString(R.string.kilobytes_per_second, "2.00"), text(R.id.progressAverageSpeed));
        assertEquals(main.getString(R.string.time_remaining, "2:05"), text(R.id.progressTimeRemaining));
        // The percent sign that follows the number is hidden.
        assertEquals("25", text(R.id.progressAsPercentage));
        assertEquals("1.00MB / 4.00MB", text(R.id.progressAsFraction));
        ProgressBar bar = main.findViewById(R.id.progressBar);
        assertEquals(4 << 12, bar.getMax());
        assertEquals(1 << 12, bar.getProgress());
    }

    @Test
    public void pauseResumeAndCellularButtonsAskTheService()
    {
        showDownloadScreen();
        Button pause = main.findViewById(R.id.pauseButton);

        pause.performClick();
        idle();
        assertEquals(main.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request), text(R.id.statusText));
        assertEquals(main.getString(R.string.text_button_resume), text(R.id.pauseButton));

        pause.performClick();
        idle();
        // Going on asks the licence server again, which refuses.
        assertEquals(main.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));

        main.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        main.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, visibility(R.id.approveCellular));
        idle();
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.getDownloadFlags());
    }

    @Test
    public void wifiSettingsStartsAnActivity()
    {
        showDownloadScreen();

        main.findViewById(R.id.wifiSettingsButton).performClick();

        // The settings action that it asks for is hidden.
        assertEquals("", shadowOf(main).getNextStartedActivity().getAction());
    }
}
