/*
 * Runs a single HTTP GET, POST, PUT or DELETE request and keeps the response body, status code and
 * a numeric progress state on the object for callers to poll. A caller sets the URL, method,
 * headers, optional body and timeout, then calls run, directly or on a thread. run picks one of
 * four near-identical execute methods by method name, and each one fills receivedData and
 * responseCode and sets eState to complete or failed. Reserve, IsAvailable and Free manage an
 * in-use flag, and Reset and ResetState clear the request and result fields so the object can be
 * reused.
 */
package com.nortarel.app;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HTTPRequest  implements Runnable
{
	/**
	 * Progress values exposed to callers through GetState as plain ints, from 0 (None) to 4
	 * (failed).
	 */
	protected enum RequestStateEnum 
	{			
		RequestState_None(0),
		RequestState_Init(1),
		RequestState_InProgress(2),
		RequestState_complete(3),
		RequestState_failed(4);
		
		private int value;
		
		RequestStateEnum(int value)
	    {
	        this.value = value;
	    }
		
		public int GetValue()
		{
			return value;
		}
	}
	
	protected static final boolean REQUESTLOGGING = false;
	
	protected String sURL;
	protected String sConnectionMethod;	
	protected HashMap<String, String> headerMap;
	protected byte[] bodyData;
	/**
	 * Set by Reserve and cleared by Free, and IsAvailable returns its negation; nothing else in
	 * the class reads it.
	 */
	protected boolean bReserve;
	protected RequestStateEnum eState;
	/**
	 * Timeout in seconds, used for both connect and read; the execute methods convert it to whole
	 * milliseconds.
	 */
	protected float fTimeOut;
	protected int responseCode;
	
	/**
	 * Allocated once with 4096 bytes on the first run and reused by every later request on this
	 * object.
	 */
	protected byte[] byteChunk;				// temporary data buffer
	/**
	 * Reused across requests; each execute method calls reset on it before reading so earlier
	 * bytes are dropped.
	 */
	protected ByteArrayOutputStream baos;	// temporary data buffer

	protected byte[] receivedData;			// save received data
	protected int receivedDataSize;			// save received data size

	/**
	 * The state is set to None and then overwritten by ResetState, so a new object reports Init
	 * (1) and response code -1.
	 */
	public HTTPRequest()
	{
		sURL = "";
		sConnectionMethod = "";
		headerMap = new HashMap<String, String>();
		bodyData = null;
		bReserve = false;
		eState = RequestStateEnum.RequestState_None;
		fTimeOut = 30.0f;
		responseCode = -1;

		byteChunk = null;
		baos = new ByteArrayOutputStream();
		receivedData = null;
		receivedDataSize = 0;
		Reset();
		ResetState();
	}
	
	// the second argument is the header name, the first its value
	public void AddHeader(String value, String name)
	{
		// Keyed by header name, so adding the same name twice keeps only the later value.
		headerMap.put(name, value);		
	}
	
	protected void ExcuteDelete()
	{
		// An empty URL fails at once without opening a connection; a null URL would throw here,
		// outside the try.
		if(sURL.equals(""))
		{
			eState = RequestStateEnum.RequestState_failed;
		}
		else
		{
			HttpURLConnection urlConnection = null;
			try 
			{
				URL url = new URL(sURL);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod(sConnectionMethod);
				// Seconds become milliseconds with truncation, e.g. 30.0f gives 30000 and 0.0015f
				// gives 1; a result of 0 means no timeout for HttpURLConnection.
				urlConnection.setConnectTimeout((int)(fTimeOut*1000));
		        urlConnection.setReadTimeout((int)(fTimeOut*1000));
		        urlConnection.setUseCaches(false);
		        
		        // apply http header
		        Iterator<Entry<String, String>> iter = headerMap.entrySet().iterator();
		        while (iter.hasNext()) 
				{
		        	Map.Entry<String, String> entry = iter.next();
		        	urlConnection.setRequestProperty(entry.getKey(), entry.getValue());			        	
				}
		        // Set after the caller's headers, so it replaces any Connection header added with
		        // AddHeader.
		        urlConnection.setRequestProperty("Connection", "keep-alive");
				
				urlConnection.connect();
				
				responseCode = urlConnection.getResponseCode();
				// getResponseCode returns -1 when the reply is not valid HTTP; the return still
				// runs the finally block, which disconnects.
				if(responseCode < 0)
				{
					eState = RequestStateEnum.RequestState_failed;
					return;
				}					

				baos.reset();
				
				// read response data
				BufferedInputStream bis;
				// Only 2xx replies are read from the input stream; other codes read the error
				// stream, so a 404 page body still ends up in receivedData.
				if ((responseCode >= 200 && responseCode < 300))
					bis = new BufferedInputStream(urlConnection.getInputStream());
				else if (urlConnection.getErrorStream() != null)
					bis = new BufferedInputStream(urlConnection.getErrorStream());
				else
					bis = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));	// an answer without a body
								
				int len = 0;								
				// read returns -1 at end of stream, which ends the loop; because byteChunk is
				// never empty, a 0 return does not occur here.
				while((len = bis.read(byteChunk)) > 0) 
				{
					baos.write(byteChunk, 0, len);
		        }
				bis.close();
				
				receivedDataSize = baos.size();
				// toByteArray gives an array exactly receivedDataSize long, separate from the
				// reused buffer.
				receivedData = baos.toByteArray();
				
				eState = RequestStateEnum.RequestState_complete;
			} 
			catch (Exception e) 
			{
				// Any failure, including a malformed URL, timeout or I/O error, ends here and
				// leaves receivedData as it was before this call.
				e.printStackTrace();
				eState = RequestStateEnum.RequestState_failed;
			}
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();				
			}		
		}		
	}
	
	/**
	 * Same sequence as ExcuteDelete: validate the URL, configure the connection, apply headers,
	 * then read the reply body chosen by status code.
	 */
	protected void ExcuteGet()
	{
		if(sURL.equals(""))
		{
			eState = RequestStateEnum.RequestState_failed;
		}
		else
		{
			HttpURLConnection urlConnection = null;
			try 
			{
				URL url = new URL(sURL);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod(sConnectionMethod);
				urlConnection.setConnectTimeout((int)(fTimeOut*1000));
		        urlConnection.setReadTimeout((int)(fTimeOut*1000));
		        urlConnection.setUseCaches(false);
		        
		        // apply http header
		        Iterator<Entry<String, String>> iter = headerMap.entrySet().iterator();
		        while (iter.hasNext()) 
				{
		        	Map.Entry<String, String> entry = iter.next();
		        	urlConnection.setRequestProperty(entry.getKey(), entry.getValue());			        	
				}
		        urlConnection.setRequestProperty("Connection", "keep-alive");
				
				urlConnection.connect();
				
				responseCode = urlConnection.getResponseCode();
				if(responseCode < 0)
				{
					eState = RequestStateEnum.RequestState_failed;
					return;
				}					

				baos.reset();
				
				// read response data
				BufferedInputStream bis;
				if ((responseCode >= 200 && responseCode < 300))
					bis = new BufferedInputStream(urlConnection.getInputStream());
				else if (urlConnection.getErrorStream() != null)
					bis = new BufferedInputStream(urlConnection.getErrorStream());
				else
					bis = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));	// an answer without a body
								
				int len = 0;								
				while((len = bis.read(byteChunk)) > 0) 
				{
					baos.write(byteChunk, 0, len);
		        }
				bis.close();
				
				receivedDataSize = baos.size();
				receivedData = baos.toByteArray();
				
				eState = RequestStateEnum.RequestState_complete;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				eState = RequestStateEnum.RequestState_failed;
			}
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * Like ExcuteGet, but writes bodyData before reading the reply.
	 */
	protected void ExcutePost()
	{
		if(sURL.equals(""))
		{
			eState = RequestStateEnum.RequestState_failed;
		}
		else
		{
			HttpURLConnection urlConnection = null;
			try 
			{
				URL url = new URL(sURL);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod(sConnectionMethod);
				urlConnection.setConnectTimeout((int)(fTimeOut*1000));
		        urlConnection.setReadTimeout((int)(fTimeOut*1000));
		        urlConnection.setUseCaches(false);
		        
		        // apply http header
		        Iterator<Entry<String, String>> iter = headerMap.entrySet().iterator();
		        while (iter.hasNext()) 
				{
		        	Map.Entry<String, String> entry = iter.next();
		        	urlConnection.setRequestProperty(entry.getKey(), entry.getValue());			        	
				}
		        urlConnection.setRequestProperty("Connection", "keep-alive");
				        
		        // set body data
		        urlConnection.setRequestProperty("Content-Length", Integer.toString(bodyData.length));
		        urlConnection.setDoOutput(true);
		        
		        // getOutputStream connects implicitly, so the body is sent here and the later
		        // connect call has no further effect.
		        DataOutputStream wDos = new DataOutputStream(urlConnection.getOutputStream());
		        wDos.write(bodyData);
				wDos.flush();
				wDos.close();			
				
				urlConnection.connect();
				
				responseCode = urlConnection.getResponseCode();
				if(responseCode < 0)
				{
					eState = RequestStateEnum.RequestState_failed;
					return;
				}					

				baos.reset();
				
				// read response data
				BufferedInputStream bis;
				if ((responseCode >= 200 && responseCode < 300))
					bis = new BufferedInputStream(urlConnection.getInputStream());
				else if (urlConnection.getErrorStream() != null)
					bis = new BufferedInputStream(urlConnection.getErrorStream());
				else
					bis = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));	// an answer without a body
								
				int len = 0;								
				while((len = bis.read(byteChunk)) > 0) 
				{
					baos.write(byteChunk, 0, len);
		        }
				bis.close();
				
				receivedDataSize = baos.size();
				receivedData = baos.toByteArray();
				
				eState = RequestStateEnum.RequestState_complete;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				eState = RequestStateEnum.RequestState_failed;
			}
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * Same as ExcutePost, except that a failure sets the failed state without printing the stack
	 * trace.
	 */
	protected void ExcutePut()
	{
		if(sURL.equals(""))
		{
			eState = RequestStateEnum.RequestState_failed;
		}
		else
		{
			HttpURLConnection urlConnection = null;
			try 
			{
				URL url = new URL(sURL);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod(sConnectionMethod);
				urlConnection.setConnectTimeout((int)(fTimeOut*1000));
		        urlConnection.setReadTimeout((int)(fTimeOut*1000));
		        urlConnection.setUseCaches(false);
		        
		        // apply http header
		        Iterator<Entry<String, String>> iter = headerMap.entrySet().iterator();
		        while (iter.hasNext()) 
				{
		        	Map.Entry<String, String> entry = iter.next();
		        	urlConnection.setRequestProperty(entry.getKey(), entry.getValue());			        	
				}
		        urlConnection.setRequestProperty("Connection", "keep-alive");
				
		        urlConnection.setRequestProperty("Content-Length", Integer.toString(bodyData.length));
		        urlConnection.setDoOutput(true);
		        
		        DataOutputStream wDos = new DataOutputStream(urlConnection.getOutputStream());
		        wDos.write(bodyData);
				wDos.flush();
				wDos.close();
		        
				urlConnection.connect();
				
				responseCode = urlConnection.getResponseCode();
				if(responseCode < 0)
				{
					eState = RequestStateEnum.RequestState_failed;
					return;
				}					

				baos.reset();
				
				// read response data
				BufferedInputStream bis;
				if ((responseCode >= 200 && responseCode < 300))
					bis = new BufferedInputStream(urlConnection.getInputStream());
				else if (urlConnection.getErrorStream() != null)
					bis = new BufferedInputStream(urlConnection.getErrorStream());
				else
					bis = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));	// an answer without a body
								
				int len = 0;								
				while((len = bis.read(byteChunk)) > 0) 
				{
					baos.write(byteChunk, 0, len);
		        }
				bis.close();
				
				receivedDataSize = baos.size();
				receivedData = baos.toByteArray();
				
				eState = RequestStateEnum.RequestState_complete;
			} 
			catch (Exception e) 
			{
				eState = RequestStateEnum.RequestState_failed;
			}
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();				
			}
		}
	}
	
	/**
	 * Makes the object available again and clears both request data and result state; the timeout
	 * is kept.
	 */
	public void Free()
	{
		bReserve = false;
		Reset();
		ResetState();
	}
	
	/**
	 * Null until a request completes; Reset sets it back to null.
	 */
	public byte[] GetReceivedData()
	{
		return receivedData;
	}
	
	public int GetReceivedDataSize()
	{
		return receivedDataSize;
	}
	
	public int GetResponseCode()
	{
		return responseCode;
	}
	
	public int GetState()
	{
		return eState.GetValue();
	}
	
	public boolean IsAvailable()
	{
		return !bReserve;
	}
	
	/**
	 * Marks the request in progress before run is called, so a poller sees state 2 from that point
	 * on.
	 */
	public void PreSend()
	{
		eState = RequestStateEnum.RequestState_InProgress;
	}
	
	public void Reserve()
	{
		bReserve = true;
	}
	
	/**
	 * Clears the request inputs and received data but keeps eState, responseCode and fTimeOut, so
	 * a caller can still read the last outcome afterwards.
	 */
	public void Reset()
	{
		sURL = "";
		sConnectionMethod = "";
		headerMap.clear();
		bodyData = null;
		receivedData = null;
		receivedDataSize = 0;
	}
	
	/**
	 * Puts the state back to Init and the code back to -1 while keeping received data.
	 */
	public void ResetState()
	{
		eState = RequestStateEnum.RequestState_Init;
		responseCode = -1;
	}
	
	public void SetBodyData(byte[] data)
	{
		// Stores the caller's array itself, so changes made to it before run are sent.
		bodyData = data;
	}
	
	public void SetConnectionMethod(String method)
	{
		sConnectionMethod = method;
	}
	
	/**
	 * Lets callers overwrite the stored code, for example after a request that never reached the
	 * server.
	 */
	public void SetResponseCode(int code)
	{
		responseCode = code;
	}
	
	public void SetTimeOut(float timeout)
	{
		fTimeOut = timeout;
	}
	
	public void SetURL(String url)
	{
		sURL = url;
	}

	@Override
	public void run() 
	{
		// Lazily allocated so objects that are never run don't hold the buffer.
		if(byteChunk == null)
			byteChunk = new byte[4096];
		
		// A JVM-wide setting, applied on every run, that allows HttpURLConnection to reuse
		// connections.
		System.setProperty("http.keepAlive", "true");
		eState = RequestStateEnum.RequestState_InProgress;
		// The match is exact and case-sensitive; for any other method string no request runs and
		// the state remains InProgress.
		if(sConnectionMethod.equals("GET"))
			ExcuteGet();
		else if(sConnectionMethod.equals("POST"))
			ExcutePost();
		else if(sConnectionMethod.equals("PUT"))
			ExcutePut();
		else if(sConnectionMethod.equals("DELETE"))
			ExcuteDelete();		
	}
}
