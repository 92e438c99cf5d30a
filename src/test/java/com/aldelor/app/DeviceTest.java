package com.aldelor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;

import java.io.InputStream;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends AppTest
{
    private GERenderer renderer()
    {
        launchGame();
        return Main.m_GLView.m_Renderer;
    }

    @Test
    public void theRendererTellsTheEngineTheDeviceAndStorageState()
    {
        renderer();

        // The secure setting and the storage states it compares with are hidden names.
        assertTrue(Engine.log().contains("nativeSetDeviceID(null, " + Build.MODEL + ")"));
        assertTrue(Engine.log().contains("nativeSetExternalStorageState(false, false)"));
    }

    @Test
    public void aBroadcastOfTheBatteryFilterReachesTheEngine()
    {
        renderer();
        Engine.reset();

        // The filter's action and the four extras the receiver reads are all the same hidden name:
        // 2 is both "charging" and "plugged into USB", and level 2 of scale 2.
        main.sendBroadcast(new Intent("").putExtra("", 2));
        // The network manager's receiver takes the same action and stops at the hidden connectivity service.
        assertThrows(NullPointerException.class, AppTest::idle);

        assertTrue(Engine.log().contains("nativeSetBatteryStatus(1.0, true, false)"));
        assertTrue(Engine.log().contains("nativeSetExternalStorageState(false, false)"));
    }

    @Test
    public void screenQueries()
    {
        GERenderer renderer = renderer();

        assertTrue(renderer.LowResCompensate());
        main.m_metrics.widthPixels = 2560;
        main.m_metrics.xdpi = 320;
        main.m_metrics.heightPixels = 1440;
        main.m_metrics.ydpi = 240;
        assertFalse(renderer.LowResCompensate());
        assertEquals(10.0f, renderer.GeDiagonalScreenSize(), 1e-5f);
    }

    @Test
    public void deviceQueries()
    {
        GERenderer renderer = renderer();

        String uuid = renderer.GenerateUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, renderer.GenerateUUID());
        assertEquals(Runtime.getRuntime().availableProcessors(), renderer.GetSystemCoreCount());
        // The memory file and the activity service are hidden names.
        assertEquals(-1, main.GetDeviceMemorySize());
        assertThrows(NullPointerException.class, renderer::GetSystemMemorySize);
        assertEquals("1.0", main.GetAppVersion());
        assertEquals("4", main.GetAppVersionCode());
    }

    @Test
    public void pathQueries()
    {
        GERenderer renderer = renderer();
        String files = main.getFilesDir().getAbsolutePath();

        assertEquals(main.getApplicationInfo().sourceDir, main.GetAPKPathMain());
        // The folder names that follow the storage directory are hidden.
        assertEquals(Environment.getExternalStorageDirectory().toString(), main.GetExpansionPathMain());
        assertEquals("", main.GetPatchPathMain());
        assertEquals(files, main.GetInternalStoragePathMain());
        assertEquals(main.getExternalFilesDir(null).getAbsolutePath(), renderer.GetExternalStoragePath());
        assertEquals(files, renderer.GetSDCardPath());
        assertEquals(files, renderer.GetAppPath());
    }

    @Test
    public void localizedStringsStopAtTheHiddenResourceType()
    {
        assertEquals("quit.button", Main.GetLocalizedString(main, "quit.button"));
        assertEquals("no.such.text", Main.GetLocalizedString(main, "no.such.text"));
    }

    @Test
    public void assetsLoadAndDecode() throws Exception
    {
        GERenderer renderer = renderer();
        byte[] expected;
        try (InputStream in = main.getAssets().open("square.png"))
        {
            expected = in.readAllBytes();
        }

        assertEquals(expected.length, renderer.FileSize("square.png"));
        assertEquals(0, renderer.FileSize("missing.png"));
        byte[] data = new byte[expected.length];
        assertEquals(expected.length, renderer.LoadFile("square.png", data));
        assertArrayEquals(expected, data);
        assertEquals(0, renderer.LoadFile("missing.png", data));

        Bitmap image = renderer.DrawFileToImage(data);
        assertEquals(8, image.getWidth());
        assertEquals(8, image.getHeight());
        assertNull(renderer.DrawFileToImage(new byte[] {1, 2, 3}));
        assertNull(renderer.DrawFileToImage(null));
    }

    @Test
    public void textIsMeasuredAndStopsAtTheHiddenColoursWhenDrawn()
    {
        GERenderer renderer = renderer();
        Rect small = new Rect();
        Rect large = new Rect();

        renderer.GetTextSizeWithFont("Worms", 12, small);
        renderer.GetTextSizeWithFont("Worms", 24, large);

        assertTrue(small.width() > 0);
        assertTrue(large.width() > small.width());
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        // DrawText's gradient colours are a blank array.
        assertThrows(IllegalArgumentException.class, () -> renderer.DrawText(bitmap, "Worms", 12, 2, 0, 0, 0, 32));
    }
}
