/*
 * Ad type codes, intent and extra keys, and server addresses shared across the SDK; NORMAL and VR
 * are public, and the rest are visible within the package.
 */
package com.evvelio.vadrsdk;

public class AdConfig {
    public static final String NORMAL = "NM";
    public static final String VR = "VR";

    protected static final String INTERSTITIAL360 = "I360";
    protected static final String INLINE360 = "IN360";
    protected static final String AD_TYPE = "type";
    protected static final String AD_BROWSER_KEY = "adBrowserKey";
    protected static final String AD_INLINE = "inline";
    protected static final String CLOSE_ACTION = "com.evvelio.vadrsdk.InterstitialAdActivity.Close";

    protected static final String HOST = "adserver.example";
    protected static final String SDK = "sdk";
    protected static final String BASE_URL = "";
    protected static final String FETCH_AD = "https://" + HOST + "/getad/v1/360ad/";
    protected static final String AD_LOAD_LINK =  "/getad/v1/load/360ad/";

}
