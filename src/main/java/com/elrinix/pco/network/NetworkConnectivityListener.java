/*
 * Turns connectivity broadcasts into Handler messages. startListening registers the inner receiver
 * on the application context. Each broadcast the receiver accepts overwrites the shared state
 * fields, and notifyHandlers then sends every registered Handler its own message built from them.
 * Handlers can be added or removed whether or not listening is on; a handler added later gets
 * nothing until the next broadcast. stopListening unregisters the receiver and clears the state.
 */
package com.elrinix.pco.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches connectivity broadcasts and sends a message to each registered Handler when the network
 * state changes. The message data holds IS_CONNECTED (boolean), NETWORK_INFO and
 * OTHER_NETWORK_INFO (NetworkInfo), REASON (String) and IS_FAILOVER (boolean).
 */
public class NetworkConnectivityListener {

    public static final String IS_CONNECTED = "IS_CONNECTED";
    public static final String NETWORK_INFO = "NETWORK_INFO";
    public static final String OTHER_NETWORK_INFO = "OTHER_NETWORK_INFO";
    public static final String REASON = "REASON";
    public static final String IS_FAILOVER = "IS_FAILOVER";

    /**
     * UNKNOWN holds before the first broadcast and after stopListening; in messages, only
     * CONNECTED is reported as true.
     */
    private enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    /**
     * Keyed by Handler, so registering the same handler again replaces its what value instead of
     * adding a second entry.
     */
    private final Map<Handler, Integer> handlers = new HashMap<>();

    private final ConnectivityBroadcastReceiver receiver = new ConnectivityBroadcastReceiver();

    private boolean listening;

    private State state = State.UNKNOWN;

    private NetworkInfo networkInfo;

    private NetworkInfo otherNetworkInfo;

    private String reason;

    private boolean isFailover;

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after stopListening has set listening to false is dropped,
            // so the cleared state is not filled in again.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || !listening) {
                return;
            }
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // Connected is inferred only from the no-connectivity extra, which defaults to false,
            // so a broadcast without that extra counts as connected.
            state = noConnectivity ? State.NOT_CONNECTED : State.CONNECTED;
            networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            notifyHandlers();
        }
    }

    private synchronized void notifyHandlers() {
        for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
            // Message.obtain sets the target handler and the what value. Each message gets its own
            // new Bundle, so no two messages share data.
            Message message = Message.obtain(entry.getKey(), entry.getValue());
            Bundle data = new Bundle();
            data.putBoolean(IS_CONNECTED, state == State.CONNECTED);
            data.putParcelable(NETWORK_INFO, networkInfo);
            data.putParcelable(OTHER_NETWORK_INFO, otherNetworkInfo);
            data.putString(REASON, reason);
            data.putBoolean(IS_FAILOVER, isFailover);
            message.setData(data);
            // sendMessage only queues the message, so each handler processes it later on its own
            // looper thread, not inside this loop.
            entry.getKey().sendMessage(message);
        }
    }

    /**
     * Starts watching connectivity changes; does nothing when already watching.
     */
    public synchronized void startListening(Context context) {
        if (!listening) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registers on the application context rather than the caller's context; stopListening
            // also unregisters through the application context.
            context.getApplicationContext().registerReceiver(receiver, filter);
            listening = true;
        }
    }

    /**
     * Stops watching; the last known state is forgotten.
     */
    public synchronized void stopListening(Context context) {
        if (listening) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is ignored so the state below is still reset.
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // was not registered
            }
            listening = false;
            state = State.UNKNOWN;
            networkInfo = null;
            otherNetworkInfo = null;
            reason = null;
            isFailover = false;
        }
    }

    /**
     * The handler gets a message with the given what on every change.
     */
    public synchronized void registerHandler(Handler target, int what) {
        handlers.put(target, what);
    }

    public synchronized void unregisterHandler(Handler target) {
        handlers.remove(target);
    }
}
