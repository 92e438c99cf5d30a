/*
 * Runs HTTP and HTTPS requests for native code on background AsyncTasks and reports network
 * connectivity changes back to it through JNI callbacks. createHttpRequest posts to the UI thread,
 * where an HTTPHandler is added to m_HttpRequests and executed. Its doInBackground builds the
 * request from its type and runs it on a fresh client from getTrustingHttpClient. onPostExecute
 * then hands the handler to httpRequestFinished, which sends nativeHttpRequestCompleted and drops
 * the handler from the list. initialize must be called with an Activity before connectivity
 * broadcasts are handled, since the receiver posts its updates through m_activity; deinitialize
 * unregisters it.
 */
package com.aldelor.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Single shared instance reached through getInstance; the private constructor keeps callers from
 * making others, and the inner handler and receiver work on this instance's list and activity.
 */
class NetworkManager
{
	// http request type: HTTP/GET method
	public static final int HTTP_GET = 0;

	// http request type: HTTP/POST method
	public static final int HTTP_POST = 1;

	// http request type: HTTP/POST method (DDPUB)
	public static final int HTTP_DDPUB = 2;

	// http request type: HTTP transfer for raw binary data
	public static final int HTTP_BINARY = 3;
	
	// https request type: HTTPS/GET method
	public static final int HTTPS_GET = 4;
	
	// https request type: HTTPS/PUT method
	public static final int HTTPS_PUT = 5;

	// network type: Wi-Fi available flag
	public static final int NETWORK_WIFI_AVAILABLE = 1;

	// network type: Wi-MAX available flag
	public static final int NETWORK_WIMAX_AVAILABLE = 2;

	// network type: Mobile network available flag
	public static final int NETWORK_MOBILE_AVAILABLE = 4;

	// private static instance of the NetworkManager class
	private static NetworkManager ms_instance = null;

	// flag saying if the network state receiver is registered
	private boolean m_bNetworkStateReceiverRegistered = false;

	// native activity we are running in
	private Activity m_activity = null;
	
	// HTTP request (asynchronous downloads using AsyncTask)
	private class HTTPHandler extends AsyncTask<Void, Integer, Boolean>
	{
	    private static final String s_boundary = "";
	    
		/**
		 * Sent as-is to the request constructors, so it must be a full URL whose scheme matches
		 * one registered in getTrustingHttpClient.
		 */
		private String m_URL = null;
        private byte[] m_RequestData = null;
        /**
         * Set only when the request ends with status 200 and a body; otherwise it stays null, and
         * that null is what nativeHttpRequestCompleted receives.
         */
        private byte[] m_ResponseData = null;        
        /**
         * Identifies the request to native code: it is passed back on completion and, for HTTPS
         * types, used to fetch the date and authorization header values.
         */
        private int m_CallerID = 0;
        /**
         * One of the HTTP_ or HTTPS_ request constants; any value not matched in doInBackground's
         * switch, including HTTP_GET and HTTPS_GET, yields a GET.
         */
        private int m_Type = 0;        
        private int m_Progress = 0;        
        private String m_Platform = null;

		
		// Constructor
		public HTTPHandler(int callerID, int type, String url, byte[] data, String PlatformString)
		{
			// data may be null, in which case POST and PUT requests go out with no body;
			// PlatformString may be null to skip the platform header.
			m_CallerID = callerID;
			m_Type = type;
			m_URL = url;
			m_RequestData = data;
			m_Platform = PlatformString;
		}

		// Get the response data (on success)
		public byte[] getResponseData() { return m_ResponseData;	}
		
		protected void onPreExecute()
		{
		}

		/**
		 * Runs on the UI thread after doInBackground; result is false for any exception, non-200
		 * status or missing entity.
		 */
		protected void onPostExecute(Boolean result)
		{
			getInstance().httpRequestFinished(this, result);
		}
		
		protected void onCancelled (Boolean result)
		{
		}

		protected Boolean doInBackground(Void... ignored)
		{
			// A new client, and with it a new connection manager, is made for every request and
			// shut down at the end, so no connections are reused between requests.
			HttpClient client = NetworkManager.this.getTrustingHttpClient();
		    BasicHttpContext localContext = new BasicHttpContext();
		    HttpRequestBase method = null;
			Boolean retVal = false;
		    
		    try 
		    {
		    	// HTTP_POST and HTTP_BINARY share one branch; HTTP_DDPUB builds a POST the same
		    	// way in a branch of its own.
		    	switch(m_Type)
		    	{
		    	case HTTP_POST:
		    	case HTTP_BINARY:
		    		HttpPost postMethod = new HttpPost(m_URL);
		    		if(m_RequestData != null)
		    		{
			    		ByteArrayEntity bEntity = new ByteArrayEntity(m_RequestData);
						bEntity.setContentType(gltxy.HNRSW(""));
						postMethod.setEntity(bEntity);
		    		}
		    		method = postMethod;
		    		break;
		    	case HTTP_DDPUB:
		    		HttpPost postMethodDDPUB = new HttpPost(m_URL);
		    		if(m_RequestData != null)
		    		{
			    		ByteArrayEntity bEntity = new ByteArrayEntity(m_RequestData);
			    		bEntity.setContentType(gltxy.HNRSW(""));
			    		postMethodDDPUB.setEntity(bEntity);
		    		}
		    		method = postMethodDDPUB;
		    		break;
		    	case HTTPS_PUT: 
		    	{
		    		// The body is attached through a cast because method is typed as
		    		// HttpRequestBase, which has no setEntity.
		    		method = new HttpPut(m_URL);
		    		if(m_RequestData != null)
		    		{
			    		ByteArrayEntity bEntity = new ByteArrayEntity(m_RequestData);
			    		bEntity.setContentType(gltxy.HNRSW(""));
			    		((HttpPut)method).setEntity(bEntity);
		    		}
		    	}
		    	break;

		    	// HTTP_GET
		    	// HTTPS_GET
		    	default: 
		    		method = new HttpGet(m_URL);
		    		break;
		    	}

		    	// Both HTTPS types ask native code for two header values keyed by m_CallerID;
		    	// these JNI calls run on the background thread.
		    	if (m_Type == HTTPS_GET || m_Type == HTTPS_PUT) 
		    	{
		    	    method.addHeader(gltxy.HNRSW(""), nativeHttpsRequestGetDate(m_CallerID));
		    	    method.addHeader(gltxy.HNRSW(""), nativeHttpsRequestGetAuthorization(m_CallerID));
		    	} 		    	
		    	
		    	// Add the platform, if passed in
		    	if(m_Platform != null)
		    	{
		    		W3_Log.Log(gltxy.HNRSW("") + m_Platform);
		    	    method.addHeader(gltxy.HNRSW(""), m_Platform);
		    	} 		    	
		        
		        HttpResponse response = null;

		        // Blocks this background thread until a response arrives or a timeout from
		        // getTrustingHttpClient expires: 3 s to connect, 30 s waiting for data.
		        response = client.execute(method, localContext);
		        W3_Log.Log(gltxy.HNRSW(""));
		        if(response != null )
		        {
		        	// Only status 200 counts as success; any other code, including other 2xx codes
		        	// such as 204, leaves retVal false and m_ResponseData null.
		        	if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		        	{
		        		W3_Log.Log(gltxy.HNRSW(""));
			    		HttpEntity entity = response.getEntity();
				        if(entity != null)
				        {
				        	W3_Log.Log(gltxy.HNRSW(""));
								
				            // The whole body is read into memory here, and only then is retVal
				            // set, so a read failure still reports false.
				            m_ResponseData = EntityUtils.toByteArray(entity);
				            retVal = true;
				        }
		        	}
		        }
		    } 
		    catch (Exception e) 
		    {
		    	// Any failure while building or executing the request is logged and reported as
		    	// false instead of thrown, so onPostExecute still runs and native code still gets
		    	// its callback.
		    	W3_Log.Log(gltxy.HNRSW("") + e.toString());
		    }
		    // Placed after the try/catch so the per-request connection manager is shut down on
		    // both the success and failure paths.
		    client.getConnectionManager().shutdown();

		    return retVal;
		}
		
		protected void onProgressUpdate(Integer... progress)
		{
			// Keeps the first reported value; progress must hold at least one element.
			m_Progress = progress[0];
		}

	    
	}

	// builds the HTTP client with timeouts and HTTP/HTTPS schemes
	private HttpClient getTrustingHttpClient()
	{
		HttpClient httpclient = null;
		
	    // Timeouts are in milliseconds, 3000 to open a connection and 30000 between reads, and
	    // they apply to the fallback client as well.
	    HttpParams params = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(params, 3000);
	    HttpConnectionParams.setSoTimeout(params, 30000);
		
	    try 
	    {
	        // An empty keystore is loaded only to satisfy the SSLSocketFactory superclass
	        // constructor; certificate checks come from the platform trust managers inside
	        // PlatformTrustSSLFactory.
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        trustStore.load(null, null);
	        
	        SSLSocketFactory sf = new PlatformTrustSSLFactory(trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, gltxy.HNRSW(""));
	        
	        SchemeRegistry registry = new SchemeRegistry();
	        // Plain sockets are used on port 80 and the verifying SSL factory on port 443.
	        registry.register(new Scheme(gltxy.HNRSW(""), PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme(gltxy.HNRSW(""), sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        httpclient = new DefaultHttpClient(ccm, params);
	    } 
	    catch (Exception e) 
	    {
	    	// If any keystore or SSL setup step throws, the client falls back to its default
	    	// scheme registry but keeps the timeout params set above.
	    	httpclient = new DefaultHttpClient(params); 
	    }
	    return httpclient;
	}

	// SSL handler, validating certificates against the platform's trusted authorities, and their host names
	private class PlatformTrustSSLFactory extends SSLSocketFactory 
	{
	    /**
	     * Initialized after the superclass constructor returns and before the constructor body,
	     * which then calls init on it.
	     */
	    SSLContext sslContext = SSLContext.getInstance(gltxy.HNRSW(""));

	    public PlatformTrustSSLFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
	    {
	        super(truststore);
	        
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        // Passing a null keystore makes the factory use the platform's default trusted
	        // authorities.
	        tmf.init((KeyStore) null);

	        // Null key managers and random source let the provider pick its defaults.
	        sslContext.init(null, tmf.getTrustManagers(), null);
	    }

	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
	    {
	        // Sockets layered over an existing connection come from the platform-trusting context;
	        // verify throws on a host name mismatch, so a mismatched socket is never returned.
	        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	        getHostnameVerifier().verify(host, sslSocket);
	        return sslSocket;
	    }

	    @Override
	    public Socket createSocket() throws IOException 
	    {
	        // Unconnected sockets come from the same platform-trusting context.
	        return sslContext.getSocketFactory().createSocket();
	    }
	    
	}
	
	// HTTP request list
	private final Vector<HTTPHandler> m_HttpRequests = new Vector<HTTPHandler>(0);
	
	private void httpRequestFinished(HTTPHandler request, Boolean result)
	{
		// Final copies let the Runnable below capture the request and result.
		final HTTPHandler finalRequest = request;
		final Boolean finalResult = result;
		
		if(Main.App == null)
		{
			W3_Log.Log(gltxy.HNRSW(""));
			return;
		}
		
		// runOnUiThread runs the action at once when already on the UI thread, as onPostExecute
		// is, so the native callback happens before the handler is removed from the list.
		Main.App.runOnUiThread( 
			new Runnable() {
				public void run() {
					nativeHttpRequestCompleted(finalRequest.m_CallerID, finalResult, finalRequest.m_ResponseData);
				} } 
			);
		
		// The list holds each handler from start until this point.
		m_HttpRequests.remove(request);
	}

    // main request BroadcastReceiver - detects if network state changes
    private final BroadcastReceiver m_NetworkStateReceiver = new BroadcastReceiver() 
	{
    	// Both flags are written only in the Runnable posted to m_activity; bInitialized being
    	// false forces the first broadcast through even when no network is up.
    	private boolean bInitialized = false;
    	private boolean bNetworkActive = false;
    	
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            final ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(gltxy.HNRSW("")));
            
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
            // Bit mask of NETWORK_*_AVAILABLE flags; only the active network's type is checked, so
            // at most one bit is set, and it stays 0 when disconnected or for other types. Wi-Fi
            // gives 1, mobile gives 4.
            int netType = 0;
            
            // are we connected?              
            final boolean networkIsAvailable = (info != null) ? info.isConnectedOrConnecting() : false;

            if(networkIsAvailable) 
            {                  
                switch(((info != null) ? info.getType() : -1)) 
                {                      
                    case ConnectivityManager.TYPE_WIFI:
                    {
                    	   netType |= NETWORK_WIFI_AVAILABLE;
                    	   break;
                    }
                    case ConnectivityManager.TYPE_MOBILE: 
                    {                                              
                    	   netType |= NETWORK_MOBILE_AVAILABLE;
                    	   break;
                    }                          
                    case ConnectivityManager.TYPE_WIMAX:
                    {
                    	   netType |= NETWORK_WIMAX_AVAILABLE;
                    	   break; 
                    }                    
                }                                            
            }          
            // send the network state back to the native code
            if( !bInitialized || networkIsAvailable != bNetworkActive )
            {
	            final int newNetType = netType;
	            final boolean finalNetworkIsAvailable = networkIsAvailable;
				// Relies on initialize having set m_activity; deinitialize unregisters the
				// receiver before clearing it.
				m_activity.runOnUiThread( 
					new Runnable() 
					{
	    				public void run() 
	    				{          
	    					nativeUpdateNetworkState(newNetType);
	    					
	    					bNetworkActive = finalNetworkIsAvailable;
	    					bInitialized = true;
	    				}
					} 
				);
            }
        }      
    };
    
	private NetworkManager() { }

	// grab the NetworkManager instance - create one if one doesn't already exist
	public static NetworkManager getInstance() 
	{
		// Created on the first call; every later call returns the same object, so the receiver and
		// request list are shared by all callers.
		if(ms_instance == null)
		{
			ms_instance = new NetworkManager();
		}
		return ms_instance;
	}

	// initialize the NetworkManager - register with Android for network state change events
	public void initialize(Activity activity)
	{
		// A repeat call while already initialized is ignored, even with a different Activity, so
		// the receiver is registered only once.
		if(m_activity == null) 
		{
			m_activity = activity;

	    	IntentFilter intentFilter = new IntentFilter(gltxy.HNRSW(""));     
			m_activity.registerReceiver(m_NetworkStateReceiver, intentFilter);

			m_bNetworkStateReceiverRegistered = true;
		}
	}
	
	// deinitialize the NetworkManager - de-register the network state change BroadcastReceiver 
	public void deinitialize()
	{
		// A repeat call does nothing; clearing m_activity lets a later initialize register the
		// receiver again.
		if(m_activity != null) 
		{
			if(m_bNetworkStateReceiverRegistered) 
			{
				m_activity.unregisterReceiver(m_NetworkStateReceiver);
				m_bNetworkStateReceiverRegistered = false;
			}
			m_activity = null;
		}		
	}
	
	// create an HTTP request object to download data asynchronously
	public void createHttpRequest(final int callerID, final int type, final String url, final String platformStr, final byte data[])
	{
		// Requests made before Main.App is set are logged and dropped with no native callback.
		if(Main.App == null)
		{
			W3_Log.Log(gltxy.HNRSW(""));
			return;
		}
		
		// AsyncTask.execute must be called on the UI thread, so creating and starting the handler
		// are posted there.
		Main.App.runOnUiThread( 
			new Runnable() 
			{
				public void run() 
				{          
					// start an asynchronous download
					HTTPHandler request = new HTTPHandler(callerID, type, url, data, platformStr);
					try
					{
						// Vector.add returns true for every add, and all adds happen on the UI
						// thread, so lastElement is the handler just created.
						if(m_HttpRequests.add(request))
						{
							m_HttpRequests.lastElement().execute();
						}
					}
					catch(Exception e)
					{
						// A failure here is logged, and no native callback is sent for this
						// request.
						W3_Log.Log(gltxy.HNRSW("") + e);
					}
				}
			} 
		);
	}
	    
    //------------------------------------------------------------------------------------------------------------------------------------------------------
    // native code calls
    //------------------------------------------------------------------------------------------------------------------------------------------------------

	// called when the network availability has changed
    private native void nativeUpdateNetworkState(int netType);
    
    // called when an HTTP request has completed
    private native void nativeHttpRequestCompleted(int requestID, boolean bSuccess, byte[] data);
	
    // called when an HTTPS request has requested the authorization string
    private native String nativeHttpsRequestGetAuthorization(int requestID);
    
    // called when an HTTPS request has requested the date
    private native String nativeHttpsRequestGetDate(int requestID);
	
}
