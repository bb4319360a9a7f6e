/*
 * On each broadcast it reads whether the active network is connected and compares that with the
 * last recorded state. Only on a change does it store the new state and call networkAvailable or
 * networkUnavailable on every listener. Listeners are held in a set, so adding the same one twice
 * registers it once.
 */
package com.pritador.project.ls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives CONNECTIVITY_ACTION and tells its listeners when the active network becomes connected
 * or is lost. Repeated broadcasts with the same state are not passed on.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    /**
     * Null until the first broadcast, so the first broadcast always notifies, whichever state it
     * reports.
     */
    private Boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        boolean nowConnected = networkInfo != null && networkInfo.isConnected();
        if (connected != null && connected == nowConnected) {
            return;
        }
        connected = nowConnected;
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new HashSet<>(listeners)) {
            notifyState(listener);
        }
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }
}
