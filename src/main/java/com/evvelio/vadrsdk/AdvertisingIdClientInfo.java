/*
 * Binds to the Google Play services advertising-id service and waits on a one-slot queue for the
 * binder that the connection callback passes over. With that binder it makes two raw transactions:
 * code 1 reads the id string and code 2 reads the limit-ad-tracking flag. Once the bind has
 * succeeded, it is undone in a finally block, whether the wait times out or a transaction throws.
 * Each read writes the interface token first and recycles both of its parcels.
 */
package com.evvelio.vadrsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. Blocks, so call it
 * off the main thread.
 */
public class AdvertisingIdClientInfo {

    /**
     * Interface token written at the head of each request parcel; a receiver that calls
     * enforceInterface, like the fake binder in DeviceTest, rejects a request without it.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final long TIMEOUT_SECONDS = 10;

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Throws when the service is absent or does not answer within TIMEOUT_SECONDS.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Capacity one: only the first non-null binder is kept, and a later offer returns false at
        // once instead of blocking the callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A false result throws here, before the try, so unbindService is not called in that case.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Waits at most TIMEOUT_SECONDS for onServiceConnected; poll returns null when the
            // time runs out.
            IBinder binder = binders.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            // The id is read before the flag, and both reads happen while the service is still
            // bound.
            return new AdInfo(readId(binder), readLimitAdTracking(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply, before any result is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // An extra int 1 follows the token; the fake service in DeviceTest asserts that it is
            // 1.
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            // Any non-zero int means limit ad tracking is on, and 0 gives false.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
