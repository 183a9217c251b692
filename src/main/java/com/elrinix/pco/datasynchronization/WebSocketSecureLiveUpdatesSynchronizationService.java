/*
 * Keeps one WebSocket open to the push server for the organization passed in the start intent,
 * turns each incoming JSON message into a queued WorkManager job, and opens or closes the socket
 * as network state changes. onStartCommand stores the ids, builds and connects the socket when the
 * start action is given, and registers NetworkStateChangeHandler with the connectivity listener.
 * Network reports reach onNetworkStateChanged, which calls checkConnectionState to start a fresh
 * socket or rebuild a closed one, or closeWebSocket to drop it. Text messages flow from
 * webSocketListener through handleWebSocketMessage, which routes by channel and event name to one
 * of the enqueue methods.
 */
package com.elrinix.pco.datasynchronization;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.datasynchronization.plans.AvailableSignupsChangedWorker;
import com.elrinix.pco.datasynchronization.plans.ItemAttachmentChangedWorker;
import com.elrinix.pco.datasynchronization.plans.PlanContributionsUpdatedWorker;
import com.elrinix.pco.datasynchronization.plans.PlanPersonStatusChangedWorker;
import com.elrinix.pco.datasynchronization.plans.ReorderPlanItemsWorker;
import com.elrinix.pco.datasynchronization.plans.UpdateNeededPositionsWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanAttendancesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanItemTimesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanItemsWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanNotesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanPeopleWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanTimesWorker;
import com.elrinix.pco.datasynchronization.plans.UpdatePlanWorker;
import com.elrinix.pco.network.NetworkConnectivityListener;

import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketAdapter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketSecureLiveUpdatesSynchronizationService extends Service
{

  public static final String LOG_TAG = "WebSocketSecureLiveUpdatesSynchronizationService";

  /**
   * The single live socket. It is null before startConnection and after onDestroy, and it is
   * replaced, never reused, once it reaches CLOSED; the listener below compares against this field
   * to tell the current socket from an old one.
   */
  private WebSocket webSocket;

  // binder implementation
  private final IBinder binder = new LocalBinder();
  /**
   * Static, so it is shared by every instance of the service; it guards only the assignments of
   * webSocket in startConnection and reconnectWebSocket, not the reads elsewhere.
   */
  private static final Object SYNC_LOCK = new Object();

  //networkstate
  private NetworkConnectivityListener networkConnectivityListener = new NetworkConnectivityListener();
  /**
   * Passed to the connectivity listener in onStartCommand and unregistered in onDestroy, so that
   * registration must stay paired with it.
   */
  private final NetworkStateChangeHandler networkStateChangeHandler = new NetworkStateChangeHandler(this);

  // params
  private int organizationId;
  private int organizationLegacyId;
  /**
   * Read as an int extra and formatted into the base channel name together with
   * organizationLegacyId.
   */
  private int organizationSecret;


  /**
   * Static with a weak reference to the service, so a queued message cannot keep a destroyed
   * service alive; once the service has been collected, messages are dropped.
   */
  private static class NetworkStateChangeHandler extends Handler
  {

    private final WeakReference<WebSocketSecureLiveUpdatesSynchronizationService> serviceRef;

    public NetworkStateChangeHandler(WebSocketSecureLiveUpdatesSynchronizationService service)
    {
      serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg)
    {
      WebSocketSecureLiveUpdatesSynchronizationService service = serviceRef.get();
      if (service != null)
      {
        // The bundle keys must match those the connectivity listener writes; a missing boolean
        // reads as false and a missing parcelable as null, and both lead onNetworkStateChanged to
        // close the socket.
        boolean isConnected = msg.getData().getBoolean("IS_CONNECTED");
        NetworkInfo networkInfo = msg.getData().getParcelable("NETWORK_INFO");
        NetworkInfo otherNetworkInfo = msg.getData().getParcelable("OTHER_NETWORK_INFO");
        String reason = msg.getData().getString("REASON");
        boolean isFailover = msg.getData().getBoolean("IS_FAILOVER");

        // Only the connected flag and the network info decide what happens next.
        service.onNetworkStateChanged(isConnected, networkInfo);
      }
    }
  }

  /**
   * Acts on the socket's state: a socket that has never connected is started, and a closed one is
   * thrown away and rebuilt. Any other state, such as CONNECTING or OPEN, is left alone, so
   * calling this again while a connection is in progress does nothing.
   */
  private void checkConnectionState()
  {
    if (webSocket != null)
    {
      switch (webSocket.getState())
      {

        // Needs to be started
        case CREATED:
          startWebSocket();
          break;

        // Needs to be reconnected
        case CLOSED:
          reconnectWebSocket();
          break;

        default:
          break;
      }
    }
  }

  /**
   * A closed socket of this library cannot be connected again, so a new one is built from the same
   * URL and then started through checkConnectionState.
   */
  private void reconnectWebSocket()
  {

    if (webSocket != null)
    {
      try
      {
        // Detaching the listener first keeps late callbacks from the old socket from reaching
        // handleWebSocketMessage.
        webSocket.removeListener(webSocketListener);
        webSocket.disconnect();

        synchronized (SYNC_LOCK)
        {
          this.webSocket = createWebSocket();
        }

        // The new socket is in CREATED state, so this call reaches startWebSocket and connects it;
        // if createWebSocket returned null, this does nothing.
        checkConnectionState();
      }
      catch (Exception e)
      {
        Log.e(LOG_TAG, "Error reconnecting web socket: " + e.getMessage());
      }
    }

  }

  /**
   * Expects webSocket to be set and in CREATED state; the listener is attached here so every
   * socket built by createWebSocket gets it once, before connecting.
   */
  private void startWebSocket()
  {

    webSocket.addListener(webSocketListener);
    // Returns at once; the handshake runs on a library thread and the result comes back through
    // the listener callbacks.
    webSocket.connectAsynchronously();
  }

  /**
   * The URL is the push base, then the base channel, then "/" and the attendance channel; for
   * organizationId 7 the tail is "/organization-7.services.v2.events.attendance". Returns null
   * when createSocket throws, and callers then hold a null socket.
   */
  private WebSocket createWebSocket()
  {
    // Connection timeout in milliseconds, so a handshake that stalls gives up after five seconds.
    WebSocketFactory factory = new WebSocketFactory()
        .setConnectionTimeout(5000);
    WebSocket mWebSocket = null;
    try {
      mWebSocket = factory.createSocket(ApiConstants.getPushUrl() + getBaseChannel() + getAttendanceChannelPath());
    } catch (Exception e) {
      Log.e(LOG_TAG, "Error creating web socket: " + e.getMessage());
    }

    return mWebSocket;
  }

  /**
   * Leaves the field set; the disconnected socket moves to CLOSED, so the next connected network
   * event goes through reconnectWebSocket and builds a new one.
   */
  private void closeWebSocket()
  {
    if (webSocket != null)
    {
      webSocket.removeListener(webSocketListener);
      webSocket.disconnect();
    }

  }

  /**
   * Only onTextMessage does work; the other callbacks are left empty.
   */
  private WebSocketAdapter webSocketListener = new WebSocketAdapter()
  {
    @Override
    public void onTextMessage(WebSocket mWebsocket, String text)
    {
      // Messages from a socket that has already been replaced are ignored, so only the current
      // connection feeds the work queue.
      if (mWebsocket == webSocket)
      {
        handleWebSocketMessage(text);
      }
    }

    @Override
    public void onTextFrame(WebSocket mWebsocket, WebSocketFrame textFrame)
    {

    }

    @Override
    public void onBinaryFrame(WebSocket mWebsocket, WebSocketFrame binaryFrame)
    {

    }

    @Override
    public void onDisconnected(WebSocket mWebsocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer)
    {

    }

    @Override
    public void onConnected(WebSocket mWebsocket, Map<String, List<String>> headers)
    {

    }
  };

  /**
   * Expects a JSON object with a "channel" string and a "text" object. A message for the base
   * channel is routed by its "namespace" and "event" fields; a message for the attendance channel
   * sends its whole "text" object on. Any parse error is logged and leaves the later values null,
   * so nothing is queued for it.
   */
  private void handleWebSocketMessage(String payload)
  {
    JSONObject data = null;
    try
    {
      data = new JSONObject(payload);
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "Error parsing event data: " + e.getMessage());
    }

    String channel = null;
    if (data != null)
    {
      try
      {
        channel = data.getString("channel");
      }
      catch (JSONException e)
      {
        Log.e(LOG_TAG, "Error parsing event channel: " + e.getMessage());
      }
    }

    String event = null;
    String namespace = null;
    String eventData = null;

    if (channel != null)
    {
      // The channel name is rebuilt from the current ids on each message, so it matches only if
      // the ids have not changed since the socket was built.
      if(getBaseChannel().equals(channel))
      {
        try
        {
          // All three fields come from the same "text" object; the event's "data" object is sent
          // on as a JSON string for the worker to parse.
          event = data.getJSONObject("text").getString("event");
          namespace = data.getJSONObject("text").getString("namespace");
          eventData = data.getJSONObject("text").getJSONObject("data").toString();
        }
        catch (JSONException e)
        {
          Log.e(LOG_TAG, "Error parsing base channel event data: " + e.getMessage());
        }

        if (event != null && namespace != null && eventData != null)
        {
          // Only the "plan" namespace is handled, and an event name with no case below is ignored.
          if(namespace.equals("plan"))
          {
            // Events that change the same kind of record share one worker, for example add, update
            // and remove of a plan time all go to the plan times worker.
            switch (event)
            {
              case "available_signups_changed":
                enqueueAvailableSignupsChanged(eventData);
                break;
              case "add_item_attachment":
              case "remove_item_attachment":
                enqueueItemAttachmentChanged(eventData);
                break;
              case "plan_update":
                enqueuePlanUpdate(eventData);
                break;
              case "plan_contributions_updated":
                enqueuePlanContributionsUpdated(eventData);
                break;
              case "needed_position_destroyed":
              case "needed_position_quantity":
                enqueueNeededPositionsUpdate(eventData);
                break;
              case "add_plan_time":
              case "update_plan_time":
              case "remove_plan_time":
                enqueuePlanTimesUpdate(eventData);
                break;
              case "create_item":
              case "destroy_item":
              case "update_item":
                enqueuePlanItemsUpdate(eventData);
                break;
              case "add_plan_person":
              case "update_plan_person":
              case "remove_plan_person":
                enqueuePlanPeopleUpdate(eventData);
                break;
              case "create_plan_note":
              case "destroy_plan_note":
              case "update_plan_note":
                enqueuePlanNotesUpdate(eventData);
                break;
              case "update_plan_item_time":
                enqueuePlanItemTimesUpdate(eventData);
                break;
              case "plan_item_reorder":
                enqueueReorderPlanItems(eventData);
                break;
              case "plan_person_status":
                enqueuePlanPersonStatusChanged(eventData);
            }
          }
        }
      }
      else if(getAttendanceChannel().equals(channel))
      {
        try {
          // Unlike the base channel, no event name is read; every attendance message goes to the
          // same worker.
          eventData = data.getJSONObject("text").toString();
        } catch (JSONException e) {
          Log.e(LOG_TAG, "Error parsing attendance channel event data: " + e.getMessage());
        }

        // If parsing failed, eventData is still null here and the enqueue method skips it.
        enqueueAttendancesUpdate(eventData);
      }
    }
  }



  private String getAttendanceChannelPath()
  {
    return "/" + getAttendanceChannel();
  }

  /**
   * Uses organizationId, while the base channel uses the legacy id and the int value read from
   * organization_secret.
   */
  private String getAttendanceChannel()
  {
    return String.format("organization-%s.services.v2.events.attendance",organizationId);
  }

  private String getBaseChannel()
  {
    return String.format("live_update_v2_%s_%s", organizationLegacyId, organizationSecret);
  }

  /**
   * Each enqueue method follows the same pattern: skip null input, build a one-time request for
   * one worker class with the raw event JSON as input, and add it to the shared chain.
   */
  private void enqueueAvailableSignupsChanged(String message)
  {
    if (message != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(AvailableSignupsChangedWorker.class)
          .setInputData(AvailableSignupsChangedWorker.buildInputData(message))
          .build();
      // All enqueue methods share this unique work name and the APPEND_OR_REPLACE policy. Keep them
      // matching so each update joins the same chain instead of replacing queued work.
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy
      .APPEND_OR_REPLACE, updateRequest);
    }

  }

  private void enqueueItemAttachmentChanged(String message)
  {
    if (message != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(ItemAttachmentChangedWorker.class)
          .setInputData(ItemAttachmentChangedWorker.buildInputData(message))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  /**
   * Besides the JSON, this worker gets organizationId, as do the plan, people, notes, items,
   * times, needed-positions and person-status workers; the others get only the event JSON.
   */
  private void enqueueAttendancesUpdate(String message)
  {
    if (message != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanAttendancesWorker.class)
          .setInputData(UpdatePlanAttendancesWorker.createInputData(organizationId, message))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueuePlanContributionsUpdated(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(PlanContributionsUpdatedWorker.class)
          .setInputData(PlanContributionsUpdatedWorker.buildInputData(data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueuePlanPersonStatusChanged(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(PlanPersonStatusChangedWorker.class)
          .setInputData(PlanPersonStatusChangedWorker.buildInputData(organizationId, data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueueNeededPositionsUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdateNeededPositionsWorker.class)
          .setInputData(UpdateNeededPositionsWorker.buildInputData(organizationId, data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueuePlanUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanWorker.class)
          .setInputData(UpdatePlanWorker.createInputData(organizationId, data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueuePlanItemTimesUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanItemTimesWorker.class)
          .setInputData(UpdatePlanItemTimesWorker.createInputData(data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }

  }

  private void enqueuePlanPeopleUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanPeopleWorker.class)
          .setInputData(UpdatePlanPeopleWorker.createInputData(organizationId, data))
          .build();

      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueuePlanNotesUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanNotesWorker.class)
          .setInputData(UpdatePlanNotesWorker.createInputData(organizationId, data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }

  }

  private void enqueuePlanItemsUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanItemsWorker.class)
          .setInputData(UpdatePlanItemsWorker.createInputData(organizationId, data))
          .build();

      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueuePlanTimesUpdate(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(UpdatePlanTimesWorker.class)
          .setInputData(UpdatePlanTimesWorker.createInputData(organizationId, data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  private void enqueueReorderPlanItems(String data)
  {
    if (data != null)
    {
      OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(ReorderPlanItemsWorker.class)
          .setInputData(ReorderPlanItemsWorker.buildInputData(data))
          .build();
      WorkManager.getInstance(this).enqueueUniqueWork("com.elrinix.pco.datasynchronization.PLAN_DATA_SYNCHRONIZATION_WORK", ExistingWorkPolicy.APPEND_OR_REPLACE, updateRequest);
    }
  }

  /**
   * Builds the socket only if none exists yet, so a repeated start command keeps the current
   * connection, and then connects it if it is new or rebuilds it if it has closed.
   */
  private void startConnection()
  {
    synchronized (SYNC_LOCK)
    {
      if (webSocket == null)
      {
        this.webSocket = createWebSocket();
      }
    }

    checkConnectionState();
  }

  /**
   * Called on the main thread by NetworkStateChangeHandler. The socket is kept only when the flag
   * and the NetworkInfo both say connected; a null NetworkInfo counts as disconnected.
   */
  public void onNetworkStateChanged(boolean isConnected, NetworkInfo networkInfo)
  {

    if (isConnected && networkInfo != null && networkInfo.isConnected())
    {
      // When webSocket is still null, because no start action was received, this does nothing.
      checkConnectionState();
    }
    else
    {
      closeWebSocket();
    }

  }


  /**
   * Holds no methods, so a bound client gets nothing from it except the binder.
   */
  public class LocalBinder extends Binder
  {
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  @Override
  public void onDestroy()
  {
    // The socket is closed and the field cleared before the network handler is removed; a network
    // message still queued can then reach checkConnectionState and find nothing to do.
    super.onDestroy();
    closeWebSocket();
    webSocket = null;
    networkConnectivityListener.unregisterHandler(networkStateChangeHandler);
    networkConnectivityListener.stopListening(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // When the system restarts the sticky service with a null intent, the ids keep their field
    // values and no connection is started, but network listening below is still set up.
    if (intent != null)
    {
      // Missing extras read as 0, so the channel names are then built from 0 values.
      organizationId = intent.getIntExtra("organization_id", 0);
      organizationLegacyId = intent.getIntExtra("organization_legacy_id", 0);
      organizationSecret = intent.getIntExtra("organization_secret", 0);

      // Only this exact action string opens the connection; any other start command just updates
      // the ids and registers the listener.
      if (intent.getAction() != null && intent.getAction().equals("ACTION_ACTION_START_DATA_SYNCHRONIZATION"))
      {
        startConnection();
      }
    }

    // This runs on every start command, not only the first.
    networkConnectivityListener.startListening(this);
    networkConnectivityListener.registerHandler(networkStateChangeHandler, 0);
    // START_STICKY asks the system to restart the service after it is killed, and that restart
    // delivers a null intent.
    return START_STICKY;
  }


}
