/*
 * WebView subclass in which every constructor calls enableSettings, turning on JavaScript and DOM
 * storage.
 */
package com.evvelio.vadrsdk;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Custom WebView implemented to be used in Rich Media Ads.
 */

public class AdBrowserView extends WebView {

    public AdBrowserView(Context ctx) {
        super(ctx);
        enableSettings();
    }

    public AdBrowserView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        enableSettings();
    }

    public AdBrowserView(Context ctx,AttributeSet attrs,int defStyle ) {
        super(ctx, attrs, defStyle);
        enableSettings();
    }

    public void enableSettings(){
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17 (JELLY_BEAN_MR1), hence the
        // version check; passing false lets media start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

    }
}
