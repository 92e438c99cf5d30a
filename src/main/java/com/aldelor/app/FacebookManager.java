package com.aldelor.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.WebDialog;
import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Facebook session handling
 */
class FacebookManager
{
  private static FacebookManager ms_instance = null;
  private Vector<RequestInformation> m_requests = new Vector<RequestInformation>(0);
  private FragmentActivity m_activity = null;
  private static boolean m_MultiSelect = false;
  private String m_userID = null;
  public static int ms_kRequestCode = 64700;

  private class RequestInformation
  {
    public String m_path = null;
    public String[] m_tags = null;
    public String[] m_values = null;
    public String m_method = null;
    public int m_code = 0;

    public RequestInformation(String path_, String[] tags_, String[] values_, String method_, int code_)
    {
      m_path = path_;
      m_tags = tags_;
      m_values = values_;
      m_method = method_;
      m_code = code_;
    }
  }

  private FacebookManager()
  {
  }

  private void runGraphRequest(String path, String[] tags, String[] values, String method)
  {
    W3_Log.Log(gltxy.HNRSW("")+method);

    final String[] tags_f = tags;
    final String[] values_f = values;
    final String path_f = path;
    final String method_f = method;

    m_activity.runOnUiThread
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          // Start an active session for the current controller
          Session session = Session.getActiveSession();
          if ((session!=null) && (session.isOpened()))
          {
            Bundle params = new Bundle();

            // Extract the method from the supplied string.
            HttpMethod method_enum = HttpMethod.valueOf(method_f);

            // Merge all the tag/value pairs
            int count = 0;
            if ((tags_f != null) && (values_f != null))
            {
              while ((count<tags_f.length) && (count<values_f.length))
              {
                params.putString(tags_f[count], values_f[count]);
                count++;
              }
            }

            // Run the GraphRequest
            Request request = new Request
            (
              session,
              path_f,
              params,
              method_enum,
              new Request.Callback()
              {
                public void onCompleted(Response response)
                {
                  W3_Log.Log(gltxy.HNRSW(""));

                  // Break down the response for errors.
                  FacebookRequestError error = response.getError();
                  if (error!=null)
                  {
                    FacebookException exception = error.getException();
                    if (exception!=null)
                    {
                      W3_Log.Log(gltxy.HNRSW("")+exception.toString());
                    }
                  }
                }
              }
            );
            Request.executeBatchAsync(request);
          }
        }
      }
    );
  }

  //-----------------------------------------------------------------------------
  // Static methods.

  /**
   * Get the singleton instance of the FacebookManager
   */
  public static FacebookManager getInstance()
  {
    if (ms_instance == null)
    {
      ms_instance = new FacebookManager();
    }
    return ms_instance;
  }

  public void initialize(FragmentActivity activity_)
  {
    // Setup the activity
    m_activity = activity_;
  }

  public void deinitialize()
  {
    m_activity=null;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    W3_Log.Log(gltxy.HNRSW(""));

    // Start an active session for the current controller
    Session session = Session.getActiveSession();
    if (session!=null)
    {
      // And forward this call on as it will also be processed.
      if (requestCode>=ms_kRequestCode)
      {
        session.onActivityResult(m_activity, requestCode, resultCode, data);
      }
    }
  }

  //-----------------------------------------------------------------------------
  // Connection state methods
  /**
   * Initialise the Facebook SDK
   */
  public void connect()
  {
    Looper mainLoop = Looper.getMainLooper();
    Handler mainHandler = new Handler(mainLoop);
    mainHandler.post
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          W3_Log.Log(gltxy.HNRSW(""));

          Session session = Session.getActiveSession();
          try
          {
            // If a previous session is still open, close it.
            if ((session != null) && (!session.getState().isClosed()))
            {
              session.close();
            }

            // The permissions are requested explicitly; any failure is
            // handled as part of the session callback.
            ArrayList<String> permissionList = new ArrayList<String>(0);

            // Create a new session to open.
            Session.OpenRequest request = new Session.OpenRequest(m_activity);
            Session.Builder builder = new Session.Builder(m_activity);
            permissionList.add(gltxy.HNRSW(""));
            permissionList.add(gltxy.HNRSW(""));
            permissionList.add(gltxy.HNRSW(""));

            // Setup the permission request procedures
            request.setCallback(m_sessionStatusCallback);
            request.setPermissions(permissionList);
            request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            request.setRequestCode(ms_kRequestCode);
            // Establish the application ID and app context for this user.
            builder.setApplicationId(nativeGetFacebookAppID());

            // Finally, build the session
            session = builder.build();

            // Update the active session
            Session.setActiveSession(session);

            // Now open the session (if it can)
            session.openForRead(request);
          }
          catch (Exception e)
          {
            W3_Log.Log(gltxy.HNRSW("")+e);
          }
        }
      }
    );
  }

  /**
   * Disconnect user from Facebook
   */
  public void disconnect()
  {
    // Grab the active session
    Session session = Session.getActiveSession();

    // Close the session if it is still open.
    if ((session!=null)
    &&  (!session.getState().isClosed()))
    {
      // Close and clear any token information with facebook
      session.closeAndClearTokenInformation();
    }
  }

  /**
   * Allow the user to select Facebook friends
   */
  public void selectFriends(boolean multiSelect)
  {
    // Record whether this is intended to be used for multi-mode.
    m_MultiSelect = multiSelect;

    W3_Log.Log(gltxy.HNRSW(""));

    // Run this on the current Activity thread
    m_activity.runOnUiThread
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          // Grab the active session.
          Session session = Session.getActiveSession();

          // If this session is active then proceed.
          if ((session!=null) && (session.isOpened()))
          {
            // Now see whether we should request the new read permissions for this user.
            Request request = new Request
            (
              session,
              gltxy.HNRSW(""),
              null,
              HttpMethod.GET,
              new Request.Callback()
              {
                public void onCompleted(Response response)
                {
                  W3_Log.Log(gltxy.HNRSW(""));

                  // If we get something back we can try and parse the JSON
                  GraphObject graph = response.getGraphObject();

                  // Check for errors.
                  FacebookRequestError error = response.getError();
                  if (error!=null)
                  {
                    W3_Log.Log(error.toString());
                    nativeCancelFriendSelection();
                  }
                  else if (graph!=null)
                  {
                    // Should have a listing of permissions
                    boolean hasFriendsPermission = false;
                    JSONArray permissions = (JSONArray) graph.getProperty(gltxy.HNRSW(""));
                    int itemCount = permissions.length();
                    int index;
                    for (index=0;index<itemCount;index++)
                    {
                      try
                      {
                        JSONObject permissionObject = permissions.getJSONObject(index);
                        W3_Log.Log(gltxy.HNRSW("")+permissionObject.toString());
                        String item = permissionObject.getString(gltxy.HNRSW(""));
                        String status = permissionObject.getString(gltxy.HNRSW(""));

                        if (item.equals(gltxy.HNRSW("")))
                        {
                          if (status.equals(gltxy.HNRSW("")))
                          {
                            hasFriendsPermission = true;
                          }
                          else
                          {
                            W3_Log.Log(gltxy.HNRSW(""));
                          }
                        }
                      }
                      catch (JSONException e)
                      {
                        W3_Log.Log(gltxy.HNRSW("")+index);
                      }
                    }


                    // Open the picker if permitted, otherwise the user needs to elevate his permissions
                    if (hasFriendsPermission)
                    {
                      openFriendPicker(m_MultiSelect);
                    }
                    else
                    {
                      // We must request read permissions to access the Friends list.
                      W3_Log.Log(gltxy.HNRSW(""));
                      ArrayList<String> newPermissions = new ArrayList<String>(0);
                      newPermissions.add(gltxy.HNRSW(""));
                      int count = ms_kRequestCode;
                      boolean reloop = true;
                      while (reloop)
                      {
                        reloop = false;
                        for (RequestInformation info : m_requests)
                        {
                          if (info.m_code == count)
                          {
                            count++;
                            reloop = true;
                            break;
                          }
                        }
                      }
                      Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest
                      (
                        m_activity,
                        newPermissions
                      );
                      newPermissionsRequest.setRequestCode(count);
                      newPermissionsRequest.setCallback(m_FriendPermissionRequestCallback);
                      Session s = Session.getActiveSession();
                      s.requestNewReadPermissions(newPermissionsRequest);
                    }
                  }
                }
              }
            );
            Request.executeBatchAsync(request);
          }
        }
      }
    );
  }

  /**
   * Callback when Facebook reports a change of the session state
   */
  private Session.StatusCallback m_sessionStatusCallback = new Session.StatusCallback()
  {
    @Override
    public void call(final Session session, SessionState state, Exception exception)
    {
      if (exception!=null || state.equals(SessionState.CLOSED_LOGIN_FAILED))
      {
        // print out exception message
        if (exception!=null)
        {
          W3_Log.Log(gltxy.HNRSW("")+exception.toString());
        }

        // close the session
        disconnect();
        // and report the problem.
        nativeFacebookLoginFailed();
      }
      else
      {
        // Now construct all the query required to setup all the facebook
        // users profile and friendship details.
        if (state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED))
        {
          W3_Log.Log(gltxy.HNRSW(""));

          // Now perform the request to get the user details.
          Request request = new Request
          (
            session,
            gltxy.HNRSW(""),
            null,
            HttpMethod.GET,
            new Request.Callback()
            {
              public void onCompleted(Response response)
              {
                W3_Log.Log(gltxy.HNRSW(""));

                // If we get something back we can try and parse the JSON
                boolean requiredPermissionExists = false;
                GraphObject graph = response.getGraphObject();

                // Check for errors.
                FacebookRequestError error = response.getError();
                if (error!=null)
                {
                  W3_Log.Log(error.toString());
                  // close the session
                  disconnect();
                  // and report the problem.
                  nativeFacebookLoginFailed();
                }
                else if (graph!=null)
                {
                  // Should have a listing of permissions
                  JSONArray permissions = (JSONArray) graph.getProperty(gltxy.HNRSW(""));
                  int itemCount = permissions.length();
                  int index;
                  for (index=0;index<itemCount;index++)
                  {
                    try
                    {
                      JSONObject permissionObject = permissions.getJSONObject(index);
                      W3_Log.Log(gltxy.HNRSW("")+permissionObject.toString());
                      String item = permissionObject.getString(gltxy.HNRSW(""));
                      String status = permissionObject.getString(gltxy.HNRSW(""));

                      if (item.equals(gltxy.HNRSW("")))
                      {
                        if (status.equals(gltxy.HNRSW("")))
                        {
                          requiredPermissionExists = true;
                        }
                        else
                        {
                          W3_Log.Log(gltxy.HNRSW(""));
                        }
                      }
                      else if (item.equals(gltxy.HNRSW("")))
                      {
                        if (!status.equals(gltxy.HNRSW("")))
                        {
                          W3_Log.Log(gltxy.HNRSW(""));
                        }
                      }
                      else if (item.equals(gltxy.HNRSW("")))
                      {
                        if (!status.equals(gltxy.HNRSW("")))
                        {
                          W3_Log.Log(gltxy.HNRSW(""));
                        }
                      }
                    }
                    catch (JSONException e)
                    {
                      W3_Log.Log(gltxy.HNRSW("")+index);
                    }
                  }
                }
                else
                {
                  // close the session
                  disconnect();
                  // and report the problem.
                  nativeFacebookLoginFailed();
                }

                if (requiredPermissionExists)
                {
                  // Required permission is set, so the basic user data can be read.
                  String nameItem = gltxy.HNRSW("");
                  String baseItem = gltxy.HNRSW("");
                  String emailItem = gltxy.HNRSW("");
                  String firstName = gltxy.HNRSW("");
                  String lastName = gltxy.HNRSW("");
                  String resultItems = gltxy.HNRSW("");
                  String fields = TextUtils.join(gltxy.HNRSW(""), new String[] {baseItem, nameItem, emailItem, firstName, lastName});
                  Bundle params = new Bundle();
                  params.putString(resultItems, fields);

                  W3_Log.Log(gltxy.HNRSW(""));
                  final Request request = new Request
                  (
                    session,
                    gltxy.HNRSW(""),
                    params,
                    null,
                    new Request.Callback()
                    {
                      @Override
                      public void onCompleted(Response response)
                      {
                        W3_Log.Log(gltxy.HNRSW(""));
                        GraphObject graph = response.getGraphObject();

                        // Check for errors.
                        FacebookRequestError error = response.getError();
                        if (graph!=null)
                        {
                          Object obj_id = graph.getProperty(gltxy.HNRSW(""));
                          Object obj_name = graph.getProperty(gltxy.HNRSW(""));
                          Object obj_firstName = graph.getProperty(gltxy.HNRSW(""));
                          Object obj_lastName = graph.getProperty(gltxy.HNRSW(""));
                          String name = obj_name.toString();
                          if ((obj_firstName!=null)
                          &&  (obj_lastName!=null))
                          {
                            String lastName = obj_lastName.toString();
                            if (lastName.length()>0)
                            {
                              name = obj_firstName.toString()+gltxy.HNRSW("")+lastName.substring(0,1);
                            }
                          }
                          else if (obj_firstName!=null)
                          {
                            name = obj_firstName.toString();
                          }

                          m_userID = graph.getProperty(gltxy.HNRSW("")).toString();
                          W3_Log.Log(gltxy.HNRSW("")+m_userID);

                          // Build the web ID from the user ID when the profile has none.
                          Object webID = obj_id;
                          if (webID==null)
                          {
                            W3_Log.Log(gltxy.HNRSW(""));
                            webID = gltxy.HNRSW("")+m_userID+gltxy.HNRSW("");
                            W3_Log.Log(gltxy.HNRSW("")+webID);
                          }

                          // It is still possible that any of the following fields might no
                          // be available so we must check for this.
                          if ((m_userID!=null)
                          &&  (webID!=null)
                          &&  (obj_name!=null)
                          &&  (name!=null))
                          {
                            nativeSetUserDetails(webID.toString(), obj_name.toString(), m_userID, name);

                            // Following login we can now await the data for the friends list
                            String key = gltxy.HNRSW("");
                            String value = gltxy.HNRSW("");
                            Bundle params = new Bundle();
                            params.putString(key, value);
                            Request request = new Request
                            (
                              session,
                              gltxy.HNRSW(""),
                              params,
                              HttpMethod.GET,
                              new Request.Callback()
                              {
                                @Override
                                public void onCompleted(Response response)
                                {
                                  W3_Log.Log(gltxy.HNRSW(""));
                                  W3_Log.Log(response.toString());
                                  GraphObject graph = response.getGraphObject();

                                  // Check for errors.
                                  FacebookRequestError error = response.getError();
                                  if (error!=null)
                                  {
                                    W3_Log.Log(error.toString());
                                  }
                                  else if (graph!=null)
                                  {
                                    // Should have a listing of friends.
                                    JSONArray friends = (JSONArray) graph.getProperty(gltxy.HNRSW(""));
                                    int itemCount = friends.length();
                                    int index;
                                    for (index=0;index<itemCount;index++)
                                    {
                                      try
                                      {
                                        JSONObject friendObject = friends.getJSONObject(index);

                                        String obj_id = friendObject.getString(gltxy.HNRSW(""));
                                        String obj_name = friendObject.getString(gltxy.HNRSW(""));
                                        String obj_firstName = friendObject.getString(gltxy.HNRSW(""));
                                        String obj_lastName = friendObject.getString(gltxy.HNRSW(""));
                                        JSONObject obj_pictureObject = friendObject.getJSONObject(gltxy.HNRSW(""));
                                        JSONObject obj_pictureDataObject = obj_pictureObject.getJSONObject(gltxy.HNRSW(""));
                                        String obj_pictureURL = obj_pictureDataObject.getString(gltxy.HNRSW(""));

                                        // Construct the formal name of this friend
                                        String name = obj_name.toString();
                                        if ((obj_firstName!=null)
                                        &&  (obj_lastName!=null))
                                        {
                                          if (obj_lastName.length()>0)
                                          {
                                            name = obj_firstName.toString()+gltxy.HNRSW("")+obj_lastName.substring(0,1);
                                          }
                                        }
                                        else if (obj_firstName!=null)
                                        {
                                          name = obj_firstName.toString();
                                        }

                                        if(obj_pictureURL==null)
                                        {
                                          obj_pictureURL = gltxy.HNRSW("");
                                        }

                                        // Obtain the friend details and pass them to the native game
                                        // layer to complete the population of the friends list.
                                        nativeAddFriend(obj_id, obj_name, name, obj_pictureURL, false);
                                      }
                                      catch (JSONException e)
                                      {
                                        W3_Log.Log(gltxy.HNRSW("")+index);
                                      }
                                    }
                                  }

                                  // The last thing to do is report back to the native layer of the
                                  // game that we have obtained a logged in user.
                                  nativeConfirmFacebookLogin();
                                }
                              }
                            );
                            Request.executeBatchAsync(request);
                          }
                          else
                          {
                            if (error!=null)
                            {
                              W3_Log.Log(error.toString());
                            }
                            // report the problem.
                            nativeFacebookLoginFailed();
                          }
                        }
                        else
                        {
                          if (error!=null)
                          {
                            W3_Log.Log(error.toString());
                          }
                          // report the problem.
                          nativeFacebookLoginFailed();
                        }
                      }
                    }
                  );

                  // After setting this all up, lets execute it, so we can parse
                  // the details.
                  Request.executeBatchAsync(request);
                }
              } // onCompleted
            } // Callback
          );  // Request

          // Execute the above GET request for this opened session.
          Request.executeBatchAsync(request);

          // Now, if this was the new open-token-update then perform any
          // running requests.
          if (state.equals(SessionState.OPENED_TOKEN_UPDATED))
          {
            // Loop through all the requests to perform this request
            for (RequestInformation info : m_requests)
            {
              runGraphRequest
              (
                info.m_path,
                info.m_tags,
                info.m_values,
                info.m_method
              );
            }

            m_requests.clear();
          }
        }   // Server callback
        else if (!state.equals(SessionState.CREATED) && !state.equals(SessionState.OPENING))
        {
          if (state.equals(SessionState.CREATED_TOKEN_LOADED))
          {
            // A cached token is available, so open the session with it.
            W3_Log.Log(gltxy.HNRSW(""));
            session.openForRead(null);
          }
          else if (state.equals(SessionState.CLOSED))
          {
            nativeConfirmFacebookLogout();
          }
        }
      }
    }
  };

  /**
   * The callback when the friends permission has been requested.
   * If it has been granted the friend picker is opened.
   */
  private Session.StatusCallback m_FriendPermissionRequestCallback = new Session.StatusCallback()
  {
    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
      // The session keeps its callbacks: this one answers its own request only.
      session.removeCallback(this);
      if (exception!=null)
      {
        W3_Log.Log(gltxy.HNRSW("")+exception.toString());
        nativeCancelFriendSelection();
      }
      else
      {
        W3_Log.Log(gltxy.HNRSW(""));
        // We should have the open session with the permission granted.
        if ((exception==null) && (session.isOpened())
        &&  (session.getPermissions().contains(gltxy.HNRSW(""))))
        {
          // The permission is present, so continue.
          openFriendPicker(m_MultiSelect);
        }
        else
        {
          // The permission was not granted.
          W3_Log.Log(gltxy.HNRSW(""));
          nativeCancelFriendSelection();
        }
      }
    }
  };

  /**
   * The friend picker, loading its friends once its activity is created. A public static class,
   * so that Android can create it again when the activity is recreated.
   */
  public static class LoadingFriendPickerFragment extends FriendPickerFragment
  {
    public LoadingFriendPickerFragment()
    {
    }

    public LoadingFriendPickerFragment(Bundle args)
    {
      super(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      // Manually activate the loading of the data.
      loadData(false);
    }
  }

  /**
   * Open the Facebook Friend Picker for the user to select 1 or more friends
   * from their profile.
   */
  private void openFriendPicker(boolean multi)
  {
    W3_Log.Log(gltxy.HNRSW(""));

    // Firstly, make sure there is an open active session.
    Session session = Session.getActiveSession();
    if ((session!=null) && (session.isOpened()))
    {
      // We must load the fragment if it does not exist
      FragmentManager fragMan = m_activity.getSupportFragmentManager();
      View overlayBase = m_activity.getCurrentFocus();
      ViewGroup base = null;
      if (overlayBase!=null)
      {
        // Now we should now establish a container view for this fragmentation.
        if (overlayBase instanceof ViewGroup)
        {
          base = (ViewGroup) overlayBase;
        }
        else
        {
          ViewParent parentView = overlayBase.getParent();
          while ((parentView!=null) && (!(parentView instanceof ViewGroup)))
          {
            parentView = parentView.getParent();
          }
          if ((parentView!=null) && (parentView instanceof ViewGroup))
          {
            base = (ViewGroup) parentView;
          }
        }
      }
      if ((base!=null)
      &&  (fragMan!=null)
      &&  (fragMan.findFragmentByTag(gltxy.HNRSW(""))==null)
      &&  (m_userID!=null))
      {
        FragmentTransaction transaction = fragMan.beginTransaction();

        // Create a new Bundle that has been populated with specific friend
        // picking criteria.
        Bundle args = new Bundle();
        // ID of this user
        args.putString(gltxy.HNRSW(""), m_userID);
        // Whether we should multi-select or not.
        args.putBoolean(gltxy.HNRSW(""), multi);
        args.putBoolean(gltxy.HNRSW(""), true);

        FriendPickerFragment fragment = new LoadingFriendPickerFragment(args);

        // On an error, cancel the selection and close the picker.
        fragment.setOnErrorListener
        (
          new PickerFragment.OnErrorListener()
          {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error)
            {
              FragmentManager fragMan = fragment.getFragmentManager();
              FragmentTransaction transaction = fragMan.beginTransaction();

              // Report this error to the native layer.
              W3_Log.Log(gltxy.HNRSW("")+error.toString());
              nativeCancelFriendSelection();

              // Remove and commit this view fragment
              transaction.remove(fragment);
              transaction.commit();
            }
          }
        );

        // When finished, pass the selected friend back up to the native layer.
        fragment.setOnDoneButtonClickedListener
        (
          new PickerFragment.OnDoneButtonClickedListener()
          {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment)
            {
              FragmentManager fragMan = fragment.getFragmentManager();
              FragmentTransaction transaction = fragMan.beginTransaction();
              FriendPickerFragment picker = (FriendPickerFragment) fragment;

              // Get the current selection and pass it up to the calling
              // function.
              Collection<GraphUser> selectedUsers = picker.getSelection();
              if ((selectedUsers==null) || (selectedUsers.size()==0))
              {
                // NULL or 0 friends selected, so cancel
                nativeCancelFriendSelection();
              }
              else if (selectedUsers.size()==1)
              {
                // Exactly 1 user selected.
                for (GraphUser selectedUser : selectedUsers)
                {
                  // Select the first user in the list.
                  nativeFriendSelected(selectedUser.getName(), selectedUser.getId());
                  break;
                }
              }
              else
              {
                W3_Log.Log(gltxy.HNRSW(""));
                // Several users selected: each of them is passed up.
                for (GraphUser selectedUser : selectedUsers)
                {
                  nativeFriendSelected(selectedUser.getName(), selectedUser.getId());
                }
              }

              // Remove and commit this view fragment
              transaction.remove(fragment);
              transaction.commit();
            }
          }
        );

        transaction.add(base.getId(), fragment, gltxy.HNRSW(""));
        transaction.commit();
      }
    }
  }

  /**
   * Send an app request to the specified player.
   */
  public void sendAppRequest(final String message,
                  final String user,
                  final String link)
  {
    m_activity.runOnUiThread
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          // Grab the active session.
          Session session = Session.getActiveSession();

          // If this session is active then proceed.
          if ((session!=null) && (session.isOpened()))
          {
            // Generate and display the data picker dialog
            Bundle params = new Bundle();
            params.putString(gltxy.HNRSW(""), message);
            params.putString(gltxy.HNRSW(""), user);
            params.putString(gltxy.HNRSW(""), link);

            // Show the dialog
            WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(m_activity, session, params)
              .setOnCompleteListener(new WebDialog.OnCompleteListener()
              {
                @Override
                public void onComplete(Bundle requestData, FacebookException error)
                {
                  if (error!=null)
                  {
                    W3_Log.Log(gltxy.HNRSW("")+error.toString());
                  }
                  else
                  {
                    // Retrieve the ID
                    requestData.getString(gltxy.HNRSW(""));
                  }
                }
              })
              .build();
            requestsDialog.show();
          }
        }
      }
    );
  }

  /* ----------------------------------------------------------------------------
   * Post content to the users wall.
   */
  public void postToWall(final String titleText,
                  final String messageText,
                  final String pictureURL,
                  final String linkURL)
  {
    m_activity.runOnUiThread
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          // Grab the active session.
          Session session = Session.getActiveSession();

          // If this session is active then proceed.
          if ((session!=null) && (session.isOpened()))
          {
            Bundle params = new Bundle();
            params.putString(gltxy.HNRSW(""), linkURL);
            params.putString(gltxy.HNRSW(""), titleText);
            params.putString(gltxy.HNRSW(""), pictureURL);
            params.putString(gltxy.HNRSW(""), messageText);
            WebDialog feedDialog = new WebDialog.FeedDialogBuilder(m_activity, session, params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener()
                {
                  @Override
                  public void onComplete(Bundle values, FacebookException error)
                  {
                    if (error != null)
                    {
                      W3_Log.Log(gltxy.HNRSW("")+error.toString());
                      nativePostFailure();
                    }
                    else
                    {
                      // Obtain the data which has been returned from facebook
                      String postId = values.getString(gltxy.HNRSW(""));

                      // Display what has been returned
                      W3_Log.Log(gltxy.HNRSW("")+values.toString());
                      if (postId != null)
                      {
                        nativePostSuccess();
                      }
                      else
                      {
                        nativePostFailure();
                      }
                    }
                  }
                }).build();
            feedDialog.show();
          }
        }
      }
    );
  }

  /**
   * Run a generic Facebook graph request.
   */
  public void graphAction(final String path,
                final String[] tags,
                final String[] values,
                final String method)
  {
    // Start an active session for the current controller
    Session session = Session.getActiveSession();
    if ((session!=null) && (session.isOpened()))
    {
      // See if the request we receive might need elevated permissions.
      if (!method.equals(gltxy.HNRSW("")) && !method.equals(gltxy.HNRSW("")))
      {
        runGraphRequest(path, tags, values, method);
      }
      else
      {
        List<String> permissions = session.getPermissions();

        // Loop through the permissions to see whether the required one is granted
        boolean granted = false;
        if (permissions != null)
        {
          for (String permission : permissions)
          {
            if (permission.equals(gltxy.HNRSW("")))
            {
              granted = true;
              break;
            }
          }
        }

        // Work out the next free integer ID for the permission
        int count = ms_kRequestCode;
        boolean reloop = true;
        while (reloop)
        {
          reloop = false;
          for (RequestInformation info : m_requests)
          {
            if (info.m_code == count)
            {
              count++;
              reloop = true;
              break;
            }
          }
        }

        if (!granted)
        {
          // Permission not granted,  request permission, store the request for
          // later, generate an integer that will be used for a responding request.
          ArrayList<String> newPermissions = new ArrayList<String>(0);
          newPermissions.add(gltxy.HNRSW(""));
          Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(m_activity, newPermissions);

          // Save this new request locally for later retrieval
          m_requests.add(new RequestInformation(path, tags, values, method, count));
          request.setRequestCode(count);

          session.requestNewPublishPermissions(request);
        }
        else
        {
          runGraphRequest(path, tags, values, method);
        }
      }
    }
  }

  /**
   * Retrieve the subset of friends who are invitable.
   *
   * - excludeIDs : IDs of friends to leave out of the list.
   * - limit      : Load only this number of friends
   */
  public void RetrieveInvitableFriends(final String excludeIDs, final int limit)
  {
    // All this is performed on the main thread.
    m_activity.runOnUiThread
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          // Grab the active session.
          Session session = Session.getActiveSession();

          // If this session is active then proceed.
          if ((session!=null) && (session.isOpened()))
          {
            String path = gltxy.HNRSW("");
            Bundle params = new Bundle();
            params.putInt(gltxy.HNRSW(""), limit);
            if (excludeIDs.length()>0)
            {
              params.putString(gltxy.HNRSW(""), gltxy.HNRSW("")+excludeIDs+gltxy.HNRSW(""));
            }
            params.putString(gltxy.HNRSW(""), gltxy.HNRSW(""));

            Request request = new Request
            (
              session,
              path,
              params,
              HttpMethod.GET,
              new Request.Callback()
              {
                public void onCompleted(Response response)
                {
                  W3_Log.Log(gltxy.HNRSW(""));
                  W3_Log.Log(response.toString());

                  // If we get something back we can try and parse the JSON
                  GraphObject graph = response.getGraphObject();

                  // Check for errors.
                  FacebookRequestError error = response.getError();
                  if (error!=null)
                  {
                    W3_Log.Log(error.toString());
                    nativeRetrieveInvitableFriendsDone();
                  }
                  else if (graph!=null)
                  {
                    // Should have a listing of invitable friends.
                    JSONArray friends = (JSONArray) graph.getProperty(gltxy.HNRSW(""));
                    int itemCount = friends.length();
                    int index;
                    for (index=0;index<itemCount;index++)
                    {
                      try
                      {
                        JSONObject friendObject = friends.getJSONObject(index);

                        String obj_id = friendObject.getString(gltxy.HNRSW(""));
                        String obj_name = friendObject.getString(gltxy.HNRSW(""));
                        String obj_firstName = friendObject.getString(gltxy.HNRSW(""));
                        String obj_lastName = friendObject.getString(gltxy.HNRSW(""));
                        JSONObject obj_pictureObject = friendObject.getJSONObject(gltxy.HNRSW(""));
                        JSONObject obj_pictureDataObject = obj_pictureObject.getJSONObject(gltxy.HNRSW(""));
                        String obj_pictureURL = obj_pictureDataObject.getString(gltxy.HNRSW(""));

                        // Construct the formal name of this friend
                        String name = obj_name.toString();
                        if ((obj_firstName!=null)
                        &&  (obj_lastName!=null))
                        {
                          if (obj_lastName.length()>0)
                          {
                            name = obj_firstName.toString()+gltxy.HNRSW("")+obj_lastName.substring(0,1);
                          }
                        }
                        else if (obj_firstName!=null)
                        {
                          name = obj_firstName.toString();
                        }

                        if (obj_pictureURL==null)
                        {
                          obj_pictureURL = gltxy.HNRSW("");
                        }

                        // Obtain the friend details and pass them to the native game
                        // layer to complete the population of the friends list.
                        nativeAddFriend(obj_id, obj_name, name, obj_pictureURL, true);
                      }
                      catch (JSONException e)
                      {
                        W3_Log.Log(gltxy.HNRSW("")+index);
                      }
                    }

                    // Finalise the collection of potential invitable friends.
                    nativeRetrieveInvitableFriendsDone();
                  }
                }
              }        // Callback
            );        // Request

            Request.executeBatchAsync(request);
          }
        }
      }
    );
  }

  /* ----------------------------------------------------------------------------
   * InviteFriends
   */
  public void InviteFriends(final String sTitle, final String sMessage, final String sFacebookIDs)
  {
    m_activity.runOnUiThread
    (
      new Runnable()
      {
        public void run()
        {
          // Grab the active session.
          Session session = Session.getActiveSession();

          // If this session is active then proceed.
          if ((session!=null) && (session.isOpened()))
          {
            // Show a dialog with the friends list created using
            // the previous retrieval.
            Bundle params = new Bundle();
            params.putString(gltxy.HNRSW(""), sMessage);
            params.putString(gltxy.HNRSW(""), sFacebookIDs);
            params.putString(gltxy.HNRSW(""), sTitle);

            WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(m_activity, session, params)
              .setOnCompleteListener(new WebDialog.OnCompleteListener()
              {
                @Override
                public void onComplete(Bundle requestData, FacebookException error)
                {
                  if (error!=null)
                  {
                    W3_Log.Log(gltxy.HNRSW("")+error.toString());
                    nativeInviteFailure();
                  }
                  else
                  {
                    // Retrieve the ID
                    String requestID = requestData.getString(gltxy.HNRSW(""));
                    if (requestID!=null)
                    {
                      nativeInviteSuccess();
                    }
                    else
                    {
                      nativeInviteFailure();
                    }
                  }
                }
              })
              .build();
            requestsDialog.show();
          }
        }
      }
    );
  }

  //------------------------------------------------------------
  // Native methods
  /**
   * Return the application ID of the Facebook application for initiating
   * the session.
   */
  private static native String nativeGetFacebookAppID();

  /**
   * The Facebook system has failed to log the user into the system
   * correctly.
   */
  private native void nativeFacebookLoginFailed();

  /**
   * The Facebook system has confirmed that the player has logged in.
   */
  private native void nativeConfirmFacebookLogin();

  /**
   * The Facebook system has confirmed that the player has logged out.
   */
  private native void nativeConfirmFacebookLogout();

  /**
   * SET the details for this user.
   */
  private native void nativeSetUserDetails(String webID, String name, String appID, String trueName);

  /**
   * Add a new friend to the array.
   */
  private native void nativeAddFriend(String id, String name, String fname, String pictureUrl, boolean bAppUser);

  /**
   * Retrieving the invitable friends has finished.
   */
  private native void nativeRetrieveInvitableFriendsDone();

  /**
   * The feed dialog has closed and the post has occurred successfully.
   */
  private native void nativePostSuccess();

  /**
   * The feed dialog has closed and the post has failed to occur successfully.
   */
  private native void nativePostFailure();

  /**
   * The player has selected a friend and the id and name has been captured;
   * called once for each friend of a multiple selection.
   */
  private native void nativeFriendSelected(String name, String facebookID);

  /**
   * The player has cancelled or the friend selection has failed.
   */
  private native void nativeCancelFriendSelection();

  /* ----------------------------------------------------------------------------
   * nativeInviteSuccess
   *
   * The facebook invite window has closed and the invites have been sent.
   */
  private native void nativeInviteSuccess();

  /* ----------------------------------------------------------------------------
   * nativeInviteFailure
   *
   * The facebook invite window has closed without the invites being sent.
   */
  private native void nativeInviteFailure();
}
