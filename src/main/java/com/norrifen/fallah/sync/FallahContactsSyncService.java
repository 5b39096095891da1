package com.norrifen.fallah.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class FallahContactsSyncService extends Service {
    /**
     * The adapter is static, so all instances of this service share one adapter, built once per
     * process.
     */
    private static final String TAG = "SyncService";
    // Storage for an instance of the sync adapter
    private static FallahContactSyncAdapter sSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        // Creation is guarded by a lock, so two services starting at once can't build two
        // adapters.
        super.onCreate();
        Log.i(TAG, "Service created");
        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         */
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The application context is used because the adapter outlives any single service
                // instance.
                sSyncAdapter = new FallahContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
