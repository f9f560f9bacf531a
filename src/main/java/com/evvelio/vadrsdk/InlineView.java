/*
 * Shows a 360 inline ad inside a LinearLayout that starts hidden. loadAd builds a JSON request and
 * passes it to fetchAd, whose callback gives an ad URL that loadAdResources loads into a fresh,
 * detached WebView (browserNew) prepared by init. When the page calls Android.adLoaded, showAd
 * swaps that WebView in as browser, registers it with AdBrowser under a random key and makes the
 * view visible. A 100 ms poll then plays or pauses the video as the view's centre enters or leaves
 * the screen. expandAd opens InterstitialAdActivity with that key, and the bridge's close,
 * minimize and adCompleted calls schedule the next loadAd after refreshInterval.
 */
package com.evvelio.vadrsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class InlineView extends LinearLayout {
    private Context ctx;
    private int screenWidth;
    private int screenHeight;
    private WebView browser;
    /**
     * WebView that loads the next ad off screen; addNewBrowser promotes it to browser once the
     * page reports it has loaded.
     */
    private WebView browserNew;
    private String key;
    /**
     * Delay in milliseconds before loadAd runs again after the ad is closed, minimized or
     * completed; 0 or less turns reloading off, and the XML attribute can replace this default.
     */
    private long refreshInterval = 5000;
    /**
     * Keeps the visibility poll in addNewBrowser alive; once cleared, the next tick returns
     * without rescheduling itself.
     */
    private boolean checkVisibilty;
    /**
     * Volatile because the bridge methods that set it run on a WebView thread while isAdLoaded is
     * read from app code.
     */
    private volatile boolean isLoaded;
    private String AD_BROWSER_KEY = "adBrowserKey";
    private String adId;
    private String mode;
    private String origin;
    private String adType;
    /**
     * Alias of this used inside the anonymous and inner classes.
     */
    InlineView self;
    /**
     * Last play state sent to the page, so the poll issues playVideoAd or pauseVideoAd only when
     * the centre crosses a screen edge, not on every 100 ms tick.
     */
    private boolean adVisible;
    /**
     * True from expandAd until the next addNewBrowser minimizes the page; while set, adCompleted
     * schedules no reload.
     */
    private boolean expandState;
    private boolean testMode;
    Device device;
    FetchAd fetchAd;

    private InlineJavascriptInterface inlineJavascriptInterface;
    private InlineAdEventListener adEventListener;
    private AttributeSet attributes;

    /**
     * Code-only construction; unlike the XML constructor it schedules no load, so the caller sets
     * an ad id and calls loadAd.
     */
    public InlineView(Context context) {
        super(context);

        ctx = context;
        adType = AdConfig.INLINE360;
        origin = AdConfig.SDK;
        mode = AdConfig.NORMAL;
        device = Device.getInstance(ctx);
        adVisible = false;
        self = this;
        // GONE takes no layout space while no ad is ready; showAd makes it visible.
        setVisibility(LinearLayout.GONE);
        expandState = false;
        testMode = false;
        fetchAd = new FetchAd();
    }

    /**
     * XML construction: reads ad_id, refresh_interval (default 5000 ms) and test_mode from the
     * attributes, then schedules loadAd on the main looper.
     */
    public InlineView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
        adType = AdConfig.INLINE360;
        origin = AdConfig.SDK;
        mode = AdConfig.NORMAL;
        device = Device.getInstance(ctx);
        adVisible = false;
        self = this;
        setVisibility(LinearLayout.GONE);
        expandState = false;
        fetchAd = new FetchAd();

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.InlineView,
                0, 0);

        try {
            adId = a.getString(R.styleable.InlineView_ad_id);
            refreshInterval = a.getInteger(R.styleable.InlineView_refresh_interval, 5000);
            testMode = a.getBoolean(R.styleable.InlineView_test_mode, false);
            Log.d("VadR Inline Ad", "AdId: " + adId + " Refresh Interval: " + refreshInterval);

            Runnable addWebViewRunnable = new Runnable() {
                @Override
                public void run() {
                    self.loadAd();
                }
            };

            Handler handler = new Handler(self.ctx.getMainLooper());
            // Posted with a one-second delay so loadAd runs on the main thread after the
            // constructor has returned.
            handler.postDelayed(addWebViewRunnable, 1000);
        } finally {
            // The TypedArray must be recycled; finally does so even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    private void addWebView() {
        browser = new WebView(ctx);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        browser.setLayoutParams(params);
        addView(browser);
    }

    /**
     * Runs for every ad URL: captures the screen size in pixels for the visibility test and builds
     * a new browserNew with its own bridge, so the page in the displayed browser keeps running
     * until the swap.
     */
    private void init() {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        browserNew = new WebView(ctx);
        inlineJavascriptInterface = new InlineJavascriptInterface(ctx);

        // Open external links in a browser and close the expanded ad
        browserNew.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                // Any link other than the ad-load link opens in an external browsable activity,
                // CLOSE_ACTION closes the expanded ad, and 100 ms later browserNew is swapped in;
                // returning true stops the WebView from following the link, while ad-load links
                // and a null URL return false and load in place.
                if (url != null && !url.contains(AdConfig.AD_LOAD_LINK)) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    view.getContext().startActivity(viewIntent);

                    Intent i = new Intent();
                    i.setAction(AdConfig.CLOSE_ACTION);
                    self.ctx.sendBroadcast(i);

                    Runnable addWebViewRunnable = new Runnable() {
                        @Override
                        public void run() {

                            self.addNewBrowser();
                            self.checkVisibilty = false;

                        }
                    };

                    Handler handler = new Handler(self.ctx.getMainLooper());
                    handler.postDelayed(addWebViewRunnable, 100);

                    override = true;
                } else {
                    override = false;
                }
                return override;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The two onReceivedError overloads are gated on API 23 (M) in opposite directions
                // so each failure is reported once: the request/error form from M on, the int form
                // before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String errorMessage = getErrorMessage(error.getErrorCode());
                    inlineJavascriptInterface.adError(errorMessage);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    String errorMessage = getErrorMessage(errorCode);
                    inlineJavascriptInterface.adError(errorMessage);
                }
            }

            // Maps a WebViewClient error code to listener text; for example ERROR_TIMEOUT gives
            // "Timeout in fetching Ad", and a code not listed, such as ERROR_UNKNOWN, falls to
            // "Unknown Error".
            private String getErrorMessage(int errorCode) {
                String errorMessage = "";
                if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
                    errorMessage = "Unable to authenticate.";
                } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
                    errorMessage = "The Ad resource is not proper.";
                } else if (errorCode == WebViewClient.ERROR_CONNECT) {
                    errorMessage = "Unable to connect to the server.";
                } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                    errorMessage = "Unable to connect to the server.";
                } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                    errorMessage = "Ad Resource not Found.";
                } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    errorMessage = "Error in Authenticating Proxy.";
                } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
                    errorMessage = "Caught in Redirect Loop.";
                } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    errorMessage = "Timeout in fetching Ad";
                } else {
                    errorMessage = "Unknown Error";
                }

                return errorMessage;
            }

        });
        // Exposes the bridge to page scripts as window.Android; from API 17 only its
        // @JavascriptInterface methods are callable.
        browserNew.addJavascriptInterface(inlineJavascriptInterface, "Android");

        // enable JavaScript for Web View
        browserNew.getSettings().setJavaScriptEnabled(true);
        browserNew.getSettings().setDomStorageEnabled(true);


        // From API 17 video may start without a tap, which the muted autostart in addNewBrowser
        // and the visibility poll rely on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            browserNew.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * May be null; every callback site checks before calling it.
     */
    public void setAdListeners(InlineAdEventListener eventListener) {
        adEventListener = eventListener;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isAdLoaded() {
        return isLoaded;
    }

    /**
     * A missing or empty adId only logs and returns, with no listener call. On success the
     * returned URL goes to loadAdResources; on failure the message is logged and passed to
     * onAdLoadError.
     */
    public void loadAd() {
        JSONObject request = new JSONObject();
        JSONObject deviceObj = device.getDeviceJson();
        JSONObject locationObj = device.getLocationJson();

        if (adId == null || adId.length() == 0) {
            Log.e("VadR Error", "Ad Id not provided for inline ad unit");
            return;
        }

        try {
            request.put("adid", adId);
            request.put("adtype", adType);
            request.put("origin", origin);
            request.put("mode", mode);
            request.put("host", "evvelio.com");

            // The test key is sent only when true and is otherwise absent.
            if (testMode) {
                request.put("test", true);
            }

            // Device and location are optional and left out when Device returns null.
            if (deviceObj != null) {
                request.put("device", deviceObj);
            }

            if (locationObj != null) {
                request.put("location", locationObj);
            }

            fetchAd.fetch_360_ad(request, new FetchAdCallback() {
                @Override
                public void callback(String adUrl) {
                    self.loadAdResources(adUrl);
                }

                @Override
                public void error(String errorMessage) {
                    Log.w("VadR Error", errorMessage);
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdLoadError(errorMessage);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure is only printed; no request is sent and the listener hears nothing.
            e.printStackTrace();
        }

    }

    /**
     * Stops the current poll while the new page loads detached; it is shown only after the page
     * calls adLoaded.
     */
    private void loadAdResources(final String adUrl) {
        init();
        checkVisibilty = false;

        browserNew.loadUrl(adUrl);
    }

    /**
     * Pauses and detaches the shown WebView, then puts browserNew in its place. When called again
     * without a new load, browser and browserNew are the same WebView, so it is removed and
     * re-added.
     */
    private void addNewBrowser() {
        if (browser != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                browser.evaluateJavascript("javascript:pauseVideoAd();", null);
            removeView(browser);
        }
        browser = browserNew;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        browser.setLayoutParams(params);
        // A View may have only one parent and addView throws if it still has one, so it is
        // detached from any current parent first.
        if (browser.getParent() != null) {
            ((ViewGroup) browser.getParent()).removeView(browser);
        }
        addView(browser);
        // evaluateJavascript exists from API 19 (KITKAT); below that the page is not started from
        // here. setVolume(0) starts the ad muted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            browser.evaluateJavascript("javascript:startAd();setVolume(0);", null);

        // new Handler() binds to the calling thread's looper; the callers here all run on the main
        // looper.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // If expandAd ran, the page is paused and minimized 100 ms after the swap and the
                // flag is reset.
                if (self.expandState) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        self.browser.evaluateJavascript("javascript:pauseVideoAd(); minimizeAd();", null);
                    self.expandState = false;
                }

            }
        };
        handler.postDelayed(r, 100);

        // A fresh key for each swap; registering the browser under it lets expandAd hand only the
        // key to the activity.
        key = generateKey();
        AdBrowser.getInstance().addBrowser(key, browser);

        checkVisibilty = true;
        final Handler ha = new Handler();
        // Poll every 100 ms: play the ad while its centre is on screen, pause it otherwise
        ha.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (self == null || !self.checkVisibilty)
                    return;
                // Rescheduled before the checks so the loop keeps ticking while the view is hidden
                // or off screen; it ends only when checkVisibilty is cleared.
                ha.postDelayed(this, 100);
                if (self == null || !self.isShown()) {
                    if (self != null && self.browser != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        self.browser.evaluateJavascript("javascript:pauseVideoAd();", null);
                    return;
                }

                int location[] = new int[2];
                self.getLocationOnScreen(location);
                int viewHeight = self.getHeight();
                int viewWidth = self.getWidth();

                // The view's centre must lie strictly inside the screen. Example: screenWidth 1080
                // and view width 1080 at x = -600 gives a centre x of -60, which fails > 0, so the
                // ad pauses; at x = -400 the centre is 140 and it plays.
                if (location[0] + viewWidth / 2 < screenWidth && location[1] + viewHeight / 2 < screenHeight && location[0] + viewWidth / 2 > 0 && location[1] + viewHeight / 2 > 0) {
                    // adVisible makes the play call fire once per entry rather than on every tick.
                    if (self.browser == null || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || self.adVisible)
                        return;
                    self.adVisible = true;
                    self.browser.evaluateJavascript("javascript:playVideoAd();setVolume(0)", null);
                } else {
                    if (self.browser == null || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || !self.adVisible)
                        return;
                    self.adVisible = false;
                    self.browser.evaluateJavascript("javascript:pauseVideoAd();", null);
                }
            }
        }, 100);
    }

    /**
     * Drops the previous key from AdBrowser before addNewBrowser registers a new one, then shows
     * the view. The prior visibility is kept as the view's tag so the layout listener can tell
     * when the view becomes VISIBLE.
     */
    public void showAd() {
        if (key != null)
            AdBrowser.getInstance().removeBrowser(key);
        addNewBrowser();

        setTag(getVisibility());
        setVisibility(VISIBLE);

        self.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newVis = self.getVisibility();
                // The tag holds a boxed Integer that is unboxed for the comparison. Example: tag
                // GONE (8) against visibility VISIBLE (0) differs, so onAdDisplayed fires and the
                // tag becomes 0, which keeps later layouts quiet until visibility changes again.
                if ((Integer) self.getTag() != newVis) {
                    if (newVis == VISIBLE) {
                        self.setTag(self.getVisibility());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            self.inlineJavascriptInterface.adDisplayed();
                    }
                }
            }
        });
    }

    /**
     * Stops the poll and opens InterstitialAdActivity with the inline type and the current browser
     * key; expandState then tells the next addNewBrowser to minimize the page.
     */
    public void expandAd() {
        checkVisibilty = false;
        Intent intent = new Intent(ctx, InterstitialAdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(AdConfig.AD_TYPE, AdConfig.AD_INLINE);
        bundle.putString(AD_BROWSER_KEY, key);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
        expandState = true;
    }

    /**
     * 130 random bits written in base 32 give at most 26 digits, since each digit carries 5 bits.
     */
    private String generateKey() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Bridge the page calls as window.Android. Annotated methods run on a WebView thread rather
     * than the main thread, so work touching views or the listener is posted through mainHandler.
     */
    public class InlineJavascriptInterface {
        Context mContext;
        Handler mainHandler;

        /**
         * Instantiate the interface and set the context
         */
        InlineJavascriptInterface(Context c) {
            mContext = c;
            mainHandler = new Handler(c.getMainLooper());
        }

        /**
         * showAd and the onAdLoaded notice are posted in that order to the main thread, while
         * isLoaded is set at once on the calling thread.
         */
        @JavascriptInterface
        public void adLoaded() {
            Runnable adShowRunnable = new Runnable() {
                @Override
                public void run() {
                    self.showAd();
                }
            };
            mainHandler.post(adShowRunnable);

            self.isLoaded = true;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdLoaded();
                    }
                }
            });
        }

        /**
         * Posts expandAd and then the expanded notice, marking the ad loaded.
         */
        @JavascriptInterface
        public void maximize() {
            Runnable adShowRunnable = new Runnable() {
                @Override
                public void run() {
                    self.expandAd();
                }
            };
            mainHandler.post(adShowRunnable);

            self.isLoaded = true;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdExpnded();
                    }
                }
            });
        }

        /**
         * Not annotated, so page scripts cannot call it from API 17; showAd's layout listener
         * calls it on the main thread.
         */
        public void adDisplayed() {
            if (self.adEventListener != null) {
                self.adEventListener.onAdDisplayed();
            }
        }

        /**
         * Called by the WebViewClient error handlers and passed to the listener on the caller's
         * thread without posting.
         */
        public void adError(final String message) {
            if (self.adEventListener != null) {
                self.adEventListener.onAdLoadError(message);
            }
        }

        /**
         * Queues the next loadAd after refreshInterval when positive, broadcasts CLOSE_ACTION,
         * notifies dismissal and pauses the page, then 100 ms later re-runs addNewBrowser to put
         * the WebView back into this view and clears checkVisibilty.
         */
        @JavascriptInterface
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void minimize() {
            if (self.refreshInterval > 0) {
                Runnable adShowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        self.loadAd();
                    }
                };
                mainHandler.postDelayed(adShowRunnable, self.refreshInterval);
            }

            Intent i = new Intent();
            i.setAction(AdConfig.CLOSE_ACTION);
            mContext.sendBroadcast(i);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdDismissed();
                    }

                    // Posted because evaluateJavascript must be called on the main thread.
                    self.browser.evaluateJavascript("javascript:pauseVideoAd();", null);
                }
            });

            Runnable addWebViewRunnable = new Runnable() {
                @Override
                public void run() {

                    self.addNewBrowser();
                    self.checkVisibilty = false;

                }
            };

            mainHandler.postDelayed(addWebViewRunnable, 100);
        }

        /**
         * Same steps as minimize except the page is not paused before the swap.
         */
        @JavascriptInterface
        public void close() {
            if (self.refreshInterval > 0) {
                Runnable adShowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        self.loadAd();
                    }
                };
                mainHandler.postDelayed(adShowRunnable, self.refreshInterval);
            }

            Intent i = new Intent();
            i.setAction(AdConfig.CLOSE_ACTION);
            mContext.sendBroadcast(i);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdDismissed();
                    }
                }
            });

            Runnable addWebViewRunnable = new Runnable() {
                @Override
                public void run() {

                    self.addNewBrowser();
                    self.checkVisibilty = false;

                }
            };

            mainHandler.postDelayed(addWebViewRunnable, 100);
        }

        /**
         * Stops the poll; a reload is queued only while the ad is not expanded.
         */
        @JavascriptInterface
        public void adCompleted() {
            self.checkVisibilty = false;
            if (self.refreshInterval > 0 && !self.expandState) {
                Runnable adShowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        self.loadAd();
                    }
                };
                mainHandler.postDelayed(adShowRunnable, self.refreshInterval);
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdCompleted();
                    }
                }
            });
        }

        @JavascriptInterface
        public void clicked() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdClicked();
                    }
                }
            });
        }

        @JavascriptInterface
        public void setNotification(String title, String description, String imageUrl, String redirectUrl) {
            // Forwards the page's four strings to NotificationUtil with this view's context.
            NotificationUtil notification = new NotificationUtil(self.ctx);
            notification.setNotification(title, description, imageUrl, redirectUrl, self.ctx);
        }

        /**
         * Page-reported failure, delivered to the listener as a fixed message on the main thread.
         */
        @JavascriptInterface
        public void error() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (self.adEventListener != null) {
                        self.adEventListener.onAdLoadError("Some Error occurred in fetching ad.");
                    }
                }
            });
        }


    }

}
