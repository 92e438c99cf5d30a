package com.aldelor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spanned;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ViewsTest extends AppTest
{
    private final ViewManager views = ViewManager.getInstance();

    /** The device's contacts: one contact, with its ID and name. */
    public static class Contacts extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[] {1, "Boggy"});
            return cursor;
        }
    }

    @Before
    public void launch()
    {
        launchGame();
        Engine.reset();
    }

    private Intent nextActivity()
    {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void urlsOpenInAnActivity()
    {
        views.viewURL("http://localhost/news");
        // Both actions are hidden.
        Intent url = nextActivity();
        assertEquals("", url.getAction());
        assertEquals("http://localhost/news", url.getDataString());

        Main.m_GLView.m_Renderer.LaunchBrowser("http://localhost/shop");
        assertEquals("http://localhost/shop", nextActivity().getDataString());
    }

    @Test
    public void emailsGoThroughAChooser()
    {
        views.viewEmail(new String[] {"friend@example.com"}, "Hi", "<b>Come</b>", true);
        // Subject, text and recipients all go under the same hidden extra name: the last one stays.
        Intent html = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"friend@example.com"}, html.getStringArrayExtra(""));

        views.viewEmail(null, "Hi", "Come", false);
        Intent plain = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come", plain.getStringExtra(""));
        views.viewEmail(new String[0], "Hi", "<b>Come</b>", true);
        assertTrue(((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra("") instanceof Spanned);
    }

    @Test
    public void withoutAMailAppAToastShows()
    {
        shadowOf(main.getApplication()).checkActivities(true);

        views.viewEmail(new String[] {"friend@example.com"}, "Hi", "Come", false);

        // Its text is hidden.
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactPickerResultsReachTheEngineAndFreeTheirRequestCode()
    {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        views.viewContacts();
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, first.intent.getData());
        assertEquals(1, first.requestCode);
        views.viewContacts();
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);

        main.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // The contact's columns are read by hidden names: the picked contact gives no phones or emails.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        main.onActivityResult(2, Activity.RESULT_OK, null);

        assertEquals(List.of("nativeContactPickerCancelled()", "nativeContactSelected([], [])"), Engine.log());
        views.viewContacts();
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
