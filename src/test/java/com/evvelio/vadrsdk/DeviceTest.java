/*
 * Tests the Device singleton and Connectivity. With a fake advertising-id binder, the JSON
 * snapshot carries the id, a false tracking value and the host fields. Without Play services or
 * location permission there is no id and no location. Location comes from a provider's last known
 * fix, and tracking is stopped afterwards. Connectivity maps network types to labels and falls
 * back to WF. Each test clears the singleton first, so getInstance reads the shadow state that the
 * test has set up.
 */
package com.evvelio.vadrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Application app;

    @Before
    public void freshDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Device is held in a private static field. Setting it to null makes the next getInstance
        // build a fresh instance, which is why the location test calls this method again halfway
        // through.
        Field instance = Device.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void snapshotTakesAdvertisingIdFromPlayServicesAndEveryHostField() throws Exception {
        Intent service = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binding the Play services intent now connects to this in-process binder, so
        // AdvertisingIdClientInfo's transactions land in onTransact.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the request does not start with the interface token that
                // AdvertisingIdClientInfo writes.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // Code 1 answers with a fixed id string. Any other code checks the extra int 1 and
                // answers 0, which reads as limit tracking off.
                if (code == 1) {
                    reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                } else {
                    assertEquals(1, data.readInt());
                    reply.writeInt(0);
                }
                return true;
            }
        });
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier One");

        Device device = Device.getInstance(app);
        // Polls until getDeviceId is non-empty, idling the main looper and sleeping 10 ms each
        // round, for up to 500 rounds.
        for (int i = 0; i < 500 && device.getDeviceId().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        JSONObject json = device.getDeviceJson();
        for (String field : new String[]{"model", "useragent", "language", "os", "osv", "h", "w", "ppi", "connection_type"}) {
            assertTrue(field, json.has(field));
        }
        assertEquals("Carrier One", json.getString("carrier"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", json.getString("device_id"));
        // The fake's 0 makes the limit flag false, and the snapshot's device_tracking is false
        // with it.
        assertFalse(json.getBoolean("device_tracking"));
    }

    @Test
    public void withoutPlayServicesOrPermissionThereIsNoIdAndNoLocation() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and has a fix, yet ACCESS_FINE_LOCATION is not granted. GpsTracker
        // therefore returns before reading any provider, and no location JSON results.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));

        Device device = Device.getInstance(app);
        JSONObject json = device.getDeviceJson();

        // No binder is registered for the bind intent, so there is no device_id; device_tracking
        // then reads true.
        assertFalse(json.has("device_id"));
        assertTrue(json.optBoolean("device_tracking"));
        assertNull(device.getLocationJson());
    }

    @Test
    public void locationComesFromTheLastKnownFixAndTrackingStops() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permission is granted, but GPS is off and no fix is set, so there is nothing to report.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertNull(Device.getInstance(app).getLocationJson());

        // Clears the singleton so that the next getInstance reads the network provider set up
        // below.
        freshDevice();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        JSONObject location = Device.getInstance(app).getLocationJson();
        assertEquals(48.8566, location.getDouble("latitude"), 0);
        assertEquals(2.3522, location.getDouble("longitude"), 0);
        // An empty listener list shows that updates were removed after the fix was read.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void connectionTypeFollowsTheActiveNetworkAndFallsBackToWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile EDGE network, which still reads as WF without ACCESS_NETWORK_STATE.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("WF", Connectivity.getConnectionType(app));

        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        // With the permission, EDGE maps to 2G. The static mapping gives 3G for UMTS, 4G for LTE
        // and WF for any wifi subtype.
        assertEquals("2G", Connectivity.getConnectionType(app));
        assertEquals("3G", Connectivity.ConnectionType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("4G", Connectivity.ConnectionType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("WF", Connectivity.ConnectionType(ConnectivityManager.TYPE_WIFI, 0));

        // No active network falls back to WF as well.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("WF", Connectivity.getConnectionType(app));
    }
}
