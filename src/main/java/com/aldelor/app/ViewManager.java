/*
 * Singleton that opens URLs, an email chooser and the contact picker through the Activity set by
 * initialize(), which must come before any view call. Contact picking is asynchronous:
 * viewContacts records a ContactInformation under a free request code, and the host's results
 * reach onActivityResult, which hands the matching record the result and drops it.
 * ContactInformation collects the picked contact's phone numbers and emails and passes them to
 * native code, or reports a cancel.
 */
package com.aldelor.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.widget.Toast;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.util.ArrayList;
import java.util.Vector;

class ViewManager
{	
	/**
	 * Pending-request record; the base ParseResult ignores the result.
	 */
	private class IntentInformation
	{
		public int m_requestCode = 0;
		
		public IntentInformation(int requestCode) 
		{
			m_requestCode = requestCode;
		}		
		
		public void ParseResult(int resultCode, Intent data) {};
	}
	
	private class ContactInformation extends IntentInformation
	{
		public ContactInformation(int requestCode) 
		{
			super(requestCode);
		}		
				
		/**
		 * Any result code other than RESULT_OK counts as a cancel.
		 */
		public void ParseResult(int resultCode, Intent data) 
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				ArrayList<String> phones = new ArrayList<String>(0);
				ArrayList<String> emails = new ArrayList<String>(0);
				
				final Uri contactData = data.getData();
				final ContentResolver cr = Main.App.getContentResolver();
				final Cursor contactCur = cr.query(contactData, null, null, null, null);

				while (contactCur.moveToNext()) 
				{
					// A failure on one row is logged and the next row is still read, so the lists
					// keep whatever was gathered.
					try 
					{  
						String contactId = contactCur.getString(contactCur.getColumnIndex(gltxy.HNRSW("")));
						String idResults = contactCur.getString(contactCur.getColumnIndex(gltxy.HNRSW("")));
						// A non-numeric value throws here and lands in the catch; phones are
						// queried only when the value is above zero, emails always.
						int idResultHolder = new Integer(idResults);
						
						if (idResultHolder > 0) 
						{
							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									gltxy.HNRSW("") + contactId, null, null);
							
							while (pCur.moveToNext()) 
							{
								String phoneNo = pCur.getString(pCur.getColumnIndex(gltxy.HNRSW("")));
								phones.add(phoneNo);							
							}
							pCur.close();
						}
						
						Cursor emailCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
									gltxy.HNRSW("") + contactId, null, null);
					
						while (emailCur.moveToNext()) 
						{
						   String email = emailCur.getString(emailCur.getColumnIndex(gltxy.HNRSW("")));
							emails.add(email);
						}
						emailCur.close();
					}
					catch (Exception e)
					{
						W3_Log.Log(gltxy.HNRSW("")+e.toString());
					}
				}
				contactCur.close();											
								
				// Empty arrays are sent when nothing was found.
				nativeContactSelected(emails.toArray(new String[0]), phones.toArray(new String[0]));
			}
			else
			{
				nativeContactPickerCancelled();
			}

		}
	}
	
	private Vector<IntentInformation>	m_intentInfoList = new Vector<IntentInformation>(0);
	private Activity					m_activity = null;
	
	private static ViewManager ms_instance = null;
	
	private native void nativeContactSelected(String[] emails, String[] phones);
	private native void nativeContactPickerCancelled();
	
	private ViewManager()
	{
		
	}
	
	/**
	 * Returns the lowest code from 1 up that no pending request holds, restarting the scan after
	 * every hit. With codes 1, 2 and 4 pending: 1 hits, 2 hits, 3 misses, so 3 is returned.
	 */
	private int findAvailableRequestCode()
	{
		int returnValue = 1;
		boolean bFound = true;
		while (bFound == true)
		{
			bFound = false;
			for (int i=0; i<m_intentInfoList.size(); i++)
			{
				if (m_intentInfoList.get(i).m_requestCode == returnValue)
				{
					returnValue++;
					bFound = true;
					break;
				}
			}
		}
		return returnValue;
	}
	
	public static ViewManager getInstance()
	{
		if (ms_instance == null)
		{
			ms_instance = new ViewManager();
		}
		return ms_instance;
	}
	
	public void initialize(Activity activity)
	{
		m_activity = activity;
	}
	
	public void deinitialize()
	{
		m_activity = null;
	}
	
	/**
	 * Results whose code matches no pending record are ignored; a match is parsed and then
	 * removed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		for (int i=0; i<m_intentInfoList.size(); i++)
		{
			IntentInformation intentInfo = m_intentInfoList.get(i);
			if (intentInfo.m_requestCode == requestCode)
			{
				intentInfo.ParseResult(resultCode, data);
				m_intentInfoList.remove(i);
				break;
			}
		}		
	}

	public void viewURL(String url)
	{		
		Intent urlIntent = new Intent(gltxy.HNRSW(""));		
		try
		{	
			urlIntent.setData(Uri.parse(url));
			m_activity.startActivity(urlIntent);
		}		
		catch (Exception e)
		{
			// Failures are logged, with the message on its own line when present, and not
			// rethrown.
			String message = e.getMessage();			
			W3_Log.Log(gltxy.HNRSW("") + e.toString());
			if (message != null)
			{
				W3_Log.Log(gltxy.HNRSW("") + message);
			}
		}
	}

	public void viewEmail(String[] recipients, String subject, String message, boolean isHTML)
	{
		Intent emailIntent = new Intent(gltxy.HNRSW(""));
		emailIntent.putExtra(gltxy.HNRSW(""), subject);
		// HTML bodies go in as the Spanned text from Html.fromHtml, plain ones as the raw string.
		if (isHTML)
		{
			emailIntent.setType(gltxy.HNRSW(""));
			emailIntent.putExtra(gltxy.HNRSW(""), Html.fromHtml(message));
		}
		else
		{
			emailIntent.setType(gltxy.HNRSW(""));
			emailIntent.putExtra(gltxy.HNRSW(""), message);
		}
		if ( (recipients != null) && (recipients.length > 0) )
		{
			emailIntent.putExtra(gltxy.HNRSW(""), recipients);
		}
		try 
		{
			m_activity.startActivity(Intent.createChooser(emailIntent,gltxy.HNRSW("")));
		}
		catch (ActivityNotFoundException ex) 
		{
				// With no app to handle the chooser, a short toast is shown on the UI thread;
				// other exceptions propagate.
				m_activity.runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						Toast toast = Toast.makeText(m_activity, gltxy.HNRSW(""), Toast.LENGTH_SHORT);
						if (toast != null) 
						{
							toast.show();
						}
					}
				}
			);			
		}
	}
	
	public void viewContacts()
	{
		final int requestCode = findAvailableRequestCode();
		Intent intent = new Intent(gltxy.HNRSW(""), ContactsContract.Contacts.CONTENT_URI);
		// The record is added before starting the picker so the result always finds it.
		m_intentInfoList.add(new ContactInformation(requestCode));
		m_activity.startActivityForResult(intent, requestCode);
	}
}
