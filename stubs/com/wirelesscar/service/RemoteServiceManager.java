// Stand-in for the remote-service cloud (accounts, vehicles and remote commands), which can't be
// had here. It keeps its state in memory.
package com.wirelesscar.service;

import java.util.ArrayList;
import java.util.List;

public class RemoteServiceManager {

    private static RemoteServiceManager instance;

    /** Requests sent and not yet answered. */
    private final List<Object> requests = new ArrayList<>();
    /** Objects told of the answers. */
    private final List<Object> listeners = new ArrayList<>();
    /** The signed-in account's session; null while signed out. */
    private String sessionToken;

    public static synchronized RemoteServiceManager getInstance() {
        if (instance == null) {
            instance = new RemoteServiceManager();
        }
        return instance;
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * Ends the session: the next request has to sign in again.
     */
    public synchronized void reset() {
        sessionToken = null;
    }
}
