/*
 * Shows an ad WebView, held by AdBrowser under a key from the launch intent, full screen, and
 * drives playback in its page through JavaScript calls. onCreate moves that WebView into a new
 * full-size LinearLayout and stores its prior visibility in the view tag. A layout listener calls
 * the page's start function once the view turns visible. Lifecycle callbacks pause and resume
 * playback. onDestroy releases the key and destroys the WebView unless the ad is inline. A close
 * broadcast or the back button finishes the activity.
 */
package com.evvelio.vadrsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class InterstitialAdActivity extends Activity {
    
    WebView browser;
    InterstitialAdActivity self;
    
    private String webViewKey = "";
    private String adType = "";
    /**
     * Finishes the activity on any broadcast matching the filter registered in onCreate; it is
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            InterstitialAdActivity.this.finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        self = this;
        //Remove notification bar
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Close the activity when the close broadcast arrives
        IntentFilter filter = new IntentFilter();
        filter.addAction(AdConfig.CLOSE_ACTION);
        // Registered before the extras check because onDestroy always unregisters a non-null
        // receiver, and unregistering one that was never registered throws
        // IllegalArgumentException.
        registerReceiver(receiver, filter);

        Bundle extras = getIntent().getExtras();

        // If no data was given in the intent.
        if (extras == null) {
            // An empty key makes onStop and onDestroy skip their pause and cleanup steps.
            webViewKey = "";
            this.finish();
        }else{
            this.adType = extras.getString(AdConfig.AD_TYPE, "");
            webViewKey = extras.getString(AdConfig.AD_BROWSER_KEY, "");

            browser = AdBrowser.getInstance().getBrowser(webViewKey);
            if(browser != null) {
                
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so it is detached from its previous container first.
                if( browser.getParent() != null)
                {
                    ((ViewGroup)browser.getParent()).removeView(browser);
                }
                LinearLayout thislayout = new LinearLayout(self);
                this.addContentView(thislayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                browser.setLayoutParams(params);
                thislayout.addView(browser);
                // The tag keeps the visibility from before it is forced visible. If it was GONE,
                // the first layout sees VISIBLE against GONE and calls the start function. If it
                // was already VISIBLE, no start call follows.
                browser.setTag(browser.getVisibility());
                browser.setVisibility(View.VISIBLE);
                //To catch when players visibility has changed
                browser.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout()
                    {
                        int newVis = browser.getVisibility();
                        // The cast relies on the Integer tag stored in onCreate.
                        if ((Integer)browser.getTag() == newVis) return;
                        if (newVis == View.VISIBLE)
                        {
                            // The tag is only ever rewritten to VISIBLE, so later hide and show
                            // cycles return early and the start call runs at most once per
                            // activity.
                            browser.setTag(browser.getVisibility());
                            // evaluateJavascript exists only from API 19, so older devices run no
                            // script.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Inline ads resume with playVideoAd and others start with
                                // startAd; both then set volume to 1.
                                if(adType.equals(AdConfig.AD_INLINE)){
                                    browser.evaluateJavascript("javascript:playVideoAd();setVolume(1);console.log('Javascript Called.')", null);
                                }else{
                                    browser.evaluateJavascript("javascript:startAd();setVolume(1);console.log('Javascript Called.')", null);
                                }
                            }
                        }
                    }
                });
            }else{
                this.finish();
            }
        }
    }

    protected void onStop() {
        super.onStop();
        if(webViewKey.length() > 0 && browser != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                browser.evaluateJavascript("javascript:pauseVideoAd();", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        
        if(webViewKey.length() > 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if(browser != null){
                    browser.evaluateJavascript("javascript:pauseVideoAd();", null);
                    // The key is removed from AdBrowser only inside the API 19 check, together
                    // with the pause call.
                    AdBrowser.getInstance().removeBrowser(webViewKey);
                }
            }
            // Non-inline WebViews are destroyed here and cannot be shown again; inline ones are
            // left alive.
            if(!this.adType.equals(AdConfig.AD_INLINE)){
                if(browser != null){
                    browser.destroy();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(browser != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // onResume also follows onCreate, so playVideoAd is sent on first display as well
                // as on return.
                browser.evaluateJavascript("javascript:playVideoAd();setVolume(1);", null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(browser != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                browser.evaluateJavascript("javascript:pauseVideoAd();", null);
            }
        }
    }

    /**
     * Finishes directly instead of calling the superclass handler.
     */
    public void onBackPressed() {
        this.finish();
    }

}
