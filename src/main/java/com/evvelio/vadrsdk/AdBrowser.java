/*
 * Process-wide registry of WebViews by string key. The constructor is private, so every instance
 * comes from getInstance, which also creates the map; the other methods can rely on browserMap
 * being set.
 */
package com.evvelio.vadrsdk;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class AdBrowser {
    private static Map<String,WebView> browserMap;
    private static AdBrowser obj;

    private AdBrowser(){

    }

    public static AdBrowser getInstance(){
        if (obj == null)
            obj = new AdBrowser();
        if (browserMap == null)
            browserMap = new HashMap<String, WebView>();
        return obj;
    }

    public WebView getBrowser(String key){
        return browserMap.get(key);
    }

    public void addBrowser(String key,WebView wv){
        // A null WebView is ignored, and a repeated key replaces the earlier view.
        if (wv != null)
            browserMap.put(key, wv);
    }

    public void removeBrowser(String key){
       browserMap.remove(key);
    }
}
