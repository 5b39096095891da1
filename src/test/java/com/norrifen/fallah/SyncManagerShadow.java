package com.norrifen.fallah;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's sync manager keeps which syncs wait and who watches them; Robolectric's content
 * resolver keeps only the requests. Here a requested sync waits until a run takes it.
 */
@Implements(ContentResolver.class)
public class SyncManagerShadow extends ShadowContentResolver {

    /**
     * No resetter clears this map, so a listener that is never removed stays registered for later
     * tests in the same sandbox. The concurrent map lets listeners change while notifyObservers
     * iterates.
     */
    static final Map<Object, SyncStatusObserver> observers = new ConcurrentHashMap<Object, SyncStatusObserver>();

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }

    /** A requested sync waits, and the watchers hear of it. */
    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // The request is recorded before watchers are told, so a watcher that calls isSyncPending
        // sees it pending.
        ShadowContentResolver.requestSync(account, authority, extras);
        notifyObservers();
    }

    /**
     * The mask is ignored, so every listener hears every change.
     */
    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver observer) {
        Object handle = new Object();
        observers.put(handle, observer);
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    /** Tells every watcher that the sync state changed, as the sync manager does. */
    static void notifyObservers() {
        for (SyncStatusObserver observer : observers.values()) {
            // SYNC_OBSERVER_TYPE_ACTIVE is always reported, whatever changed.
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }
}
