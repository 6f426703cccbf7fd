package com.prireto.jaguar.app.services;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote-service state of the open screens (a command in progress, the last status) registers
 * a cleaner here while it lives; clean() runs them all when the user signs out.
 */
public final class ServiceStateCleaner {

    private static final List<Runnable> cleaners = new ArrayList<>();

    private ServiceStateCleaner() {
    }

    public static synchronized void register(Runnable cleaner) {
        if (!cleaners.contains(cleaner)) {
            cleaners.add(cleaner);
        }
    }

    public static synchronized void unregister(Runnable cleaner) {
        cleaners.remove(cleaner);
    }

    public static synchronized void clean() {
        for (Runnable cleaner : new ArrayList<>(cleaners)) {
            cleaner.run();
        }
    }
}
