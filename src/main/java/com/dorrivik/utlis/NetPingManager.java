package com.dorrivik.utlis;

import android.content.Context;

import java.net.InetAddress;

/**
 * Measures the delay to a host off the UI thread: the name is resolved by the system, then the time
 * that the host takes to answer a reachability check is reported in milliseconds.
 */
public class NetPingManager {

    private static final int TIMEOUT_MS = 3000;

    private final String host;
    private final IOnNetPingListener listener;

    public NetPingManager(Context context, String host, IOnNetPingListener listener) {
        this.host = host;
        this.listener = listener;
    }

    public void startGetDelay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(host);
                    // Timing starts after the name lookup, so the delay covers only the
                    // reachability check.
                    long start = System.currentTimeMillis();
                    if (address.isReachable(TIMEOUT_MS)) {
                        // This runs on the worker thread, so a listener that touches views must
                        // move to the UI thread itself.
                        listener.ontDelay(System.currentTimeMillis() - start);
                        return;
                    }
                } catch (Exception e) {
                    MethodUtils.e("ping " + host + ": " + e);
                }
                // This is reached both on no answer within TIMEOUT_MS and on an exception, so each
                // call reports exactly once.
                listener.onError();
            }
        }).start();
    }

    public interface IOnNetPingListener {
        void ontDelay(long delay);

        void onError();
    }
}
