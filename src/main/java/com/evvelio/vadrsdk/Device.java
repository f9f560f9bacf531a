/*
 * Collects device facts once, when the singleton is built, and turns them into JSON for ad
 * requests. The constructor runs every setter: display metrics, carrier, locale, user agent,
 * connection type and a single location fix. The advertising id arrives later, from a background
 * thread. getDeviceJson and getLocationJson leave out values that are empty, zero or missing.
 */
package com.evvelio.vadrsdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    private String model = "";
    /**
     * Written by the thread started in setDeviceId and read on the caller's thread, hence
     * volatile; it stays "" until the lookup finishes, and for good if the lookup fails.
     */
    private volatile String deviceId = "";
    private String useragent = "";
    private String language = "";
    private String os = "";
    private String osv = "";
    private String carrier = "";
    private int h = 0;
    private int w = 0;
    private float ppi = 0.0f;
    private String connectionType = "";
    /**
     * Starts true and is replaced by the lookup's limit-ad-tracking flag once the lookup
     * completes.
     */
    private volatile boolean deviceTracking = true;
    private Context ctx;
    private Double[] location;
    /**
     * getInstance keeps the Context from its first call; Contexts passed later are ignored.
     */
    private static Device instance = null;

    private Device(Context ctx) {
        this.ctx = ctx;

        // Started first so the advertising-id lookup runs alongside the remaining setters.
        setDeviceId();
        setLocation();
        setConnectionType();
        setModel();
        setUseragent();
        setLanguage();
        setOs();
        setOsv();
        setCarrier();
        setH();
        setW();
        setPpi();
    }

    public static Device getInstance(Context ctx) {
        if (instance == null) {
            instance = new Device(ctx);
        }
        return instance;
    }

    public String getModel() {
        // Empty fields are refilled when read; getUseragent, getLanguage and getOs follow the same
        // pattern.
        if (this.model.length() == 0){
            setModel();
        }
        return this.model;
    }

    public String getUseragent() {
        if (this.useragent.length() == 0){
            setUseragent();
        }
        return this.useragent;
    }

    public String getOsv() {
        return this.osv;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public int getH() {
        return this.h;
    }

    public int getW() {
        return this.w;
    }

    public float getPpi() {
        return this.ppi;
    }

    public String getLanguage() {
        if (this.language.length() == 0){
            setLanguage();
        }
        return this.language;
    }

    public String getDisplayLanguage() {
        return  Locale.getDefault().getDisplayLanguage();
    }

    public String getManufactureModel() {
        return Build.MANUFACTURER  + " " + Build.MODEL;
    }

    public String getOs() {
        if (this.os.length() ==  0){
            setOs();
        }
        return this.os;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public boolean getsDeviceTracking() {
        return this.deviceTracking;
    }

    public String getConnectionType() {
        return this.connectionType;
    }

    public Double[] getLocation() {
        return this.location;
    }

    private void setModel(){
        this.model = android.os.Build.MODEL;
    }

    private void setUseragent(){
        // A throwaway WebView is created only to read its default user-agent string.
        WebView ws = new WebView(this.ctx);
        this.useragent = ws.getSettings().getUserAgentString();
    }

    private void setLanguage(){
        this.language = Locale.getDefault().toString();
    }

    private void setOs(){
        this.os = "Android";
    }

    private void setConnectionType(){
        this.connectionType = Connectivity.getConnectionType(this.ctx);
    }

    private void setLocation(){

        GpsTracker gps = new GpsTracker(this.ctx);

        // Without a location, the field stays null and getLocationJson returns null.
        if(gps.canGetLocation()){
            this.location = new Double[2];
            this.location[0] = gps.getLatitude();
            this.location[1] = gps.getLongitude();
            Log.d("AdSdk location",location[0]+" :: "+location[1]);
        }
        // Tracking stops right after the single read, and setLocation runs only from the
        // constructor, so the location is never refreshed.
        gps.stopUsingGPS();

    }

    private void setDeviceId(){

        // The advertising id lookup blocks, so it runs off the calling thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClientInfo.AdInfo adInfo = AdvertisingIdClientInfo.getAdvertisingIdInfo(ctx);
                    deviceId = adInfo.getId();
                    deviceTracking = adInfo.isLimitAdTrackingEnabled();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setOsv(){
        this.osv = android.os.Build.VERSION.RELEASE;
    }

    public void setCarrier(){
        try {
            TelephonyManager telManager = (TelephonyManager) this.ctx.getSystemService(Context.TELEPHONY_SERVICE);
            this.carrier = telManager.getNetworkOperatorName();
        }
        catch (Exception e) {
            // On any failure the carrier becomes "", which getDeviceJson then leaves out.
            this.carrier = "";
        }
    }

    public void setH(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) this.ctx.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displaymetrics);
        this.h = displaymetrics.heightPixels;
    }

    public void setW(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) this.ctx.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displaymetrics);
        this.w = displaymetrics.widthPixels;
    }

    public void setPpi(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) this.ctx.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displaymetrics);
        // densityDpi is an int stored as a float; for example, 480 becomes 480.0.
        this.ppi = displaymetrics.densityDpi;
    }

    /**
     * Each field is added only when it is non-empty or positive, while device_tracking is always
     * added. If the id lookup has not finished, device_id is absent and a warning is logged, so a
     * later call can include it. Returns null only when a put throws JSONException.
     */
    public JSONObject getDeviceJson() {

        JSONObject deviceDetails = new JSONObject();

        try {
            if (this.model.length() > 0) deviceDetails.put("model", this.model);
            if (this.useragent.length() > 0) deviceDetails.put("useragent", this.useragent);
            if (this.language.length() > 0) deviceDetails.put("language", this.language);
            if (this.os.length() > 0) deviceDetails.put("os", this.os);
            if (this.osv.length() > 0) deviceDetails.put("osv", this.osv);
            if (this.carrier.length() > 0) deviceDetails.put("carrier", this.carrier);
            if (this.h > 0) deviceDetails.put("h", this.h);
            if (this.w > 0) deviceDetails.put("w", this.w);
            if (this.ppi > 0) deviceDetails.put("ppi", this.ppi);
            if (this.connectionType.length() > 0) deviceDetails.put("connection_type", this.connectionType);

            if (this.deviceId.length() > 0){
                deviceDetails.put("device_id", this.deviceId);
            } else {
                Log.w("Ad Load Error","Advertising Id not determined. Load ad after a some delay.");
            }

            deviceDetails.put("device_tracking", this.deviceTracking);

            return deviceDetails;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONObject getLocationJson() {

        JSONObject locationDetails = new JSONObject();

        try {
            // Both coordinates are required; otherwise the method falls through and returns null.
            if (location != null && location.length >= 2){
                locationDetails.put("latitude", this.location[0]);
                locationDetails.put("longitude", this.location[1]);

                return locationDetails;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
