package com.aldelor.app;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that downloads the game's APK expansion file; the downloader library does the work.
 */
public class GEDownloaderService extends DownloaderService
{
}
