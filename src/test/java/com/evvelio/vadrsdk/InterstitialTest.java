/*
 * Tests Interstitial and its parts against the local ad server, with fetches parked on a paused
 * executor. A VR load keeps a JavaScript-enabled WebView in AdBrowser. The page bridge reports
 * loaded, displayAd shows the WebView in InterstitialAdActivity, and clicked, completed and close
 * reach the listener on the main thread. Other cases cover an invalid mode, a missing ad id, a
 * request body that is not JSON, an activity without a known key, link handling and a load
 * timeout. fromPage is shared with InlineViewTest.
 */
package com.evvelio.vadrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Action of the broadcast sent when an external link is opened, which closes the ad activity.
     */
    static final String CLOSE = "com.evvelio.vadrsdk.InterstitialAdActivity.Close";

    private final PausedExecutorService background = new PausedExecutorService();
    private final List<String> events = new ArrayList<String>();
    private Application app;
    private Interstitial interstitial;

    @BeforeClass
    public static void startAdServer() throws Exception {
        AdServer.start();
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = RuntimeEnvironment.getApplication();
        interstitial = new Interstitial(app);
        interstitial.setAdListeners(new AdEventListener() {
            public void onAdLoaded() { seen("loaded"); }
            public void onAdLoadError(String message) { seen("error: " + message); }
            public void onAdDisplayed() { seen("displayed"); }
            public void onAdDismissed() { seen("dismissed"); }
            public void onAdClicked() { seen("clicked"); }
            public void onAdCompleted() { seen("completed"); }
        });
    }

    private void seen(String event) {
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the main thread");
    }

    /** Calls the ad page's bridge as a WebView does: from a thread of its own. */
    static void fromPage(Runnable call) throws InterruptedException {
        // join waits for the call to return, so work done on that thread is complete afterwards.
        // Anything it posted to the main looper still needs idling.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
    }

    /** Runs the queued fetches, then their onPostExecute on the main thread. */
    private void finishFetches() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView keptWebView() throws Exception {
        Field key = Interstitial.class.getDeclaredField("key");
        key.setAccessible(true);
        // The key is null when no WebView was kept; otherwise AdBrowser returns the WebView stored
        // under it.
        return key.get(interstitial) == null ? null : AdBrowser.getInstance().getBrowser((String) key.get(interstitial));
    }

    private WebView loadAd() throws Exception {
        // Loads in VR mode with an ad id and true, then runs the fetch to completion.
        interstitial.loadAd("VR", "vr-ad-7", true);
        finishFetches();
        return keptWebView();
    }

    @Test
    public void loadedAdIsShownInInterstitialActivityAndClosedByThePage() throws Exception {
        WebView webView = loadAd();
        assertEquals("https://adserver.example/getad/v1/load/360ad/vr-ad-7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        Interstitial.JavaScriptInterface page = (Interstitial.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");

        // isAdLoaded is true as soon as the bridge thread joins, but the listener call waits until
        // the main looper is idled.
        fromPage(page::adLoaded);
        assertTrue(interstitial.isAdLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.displayAd();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        // Built from the started intent, the activity shows the very WebView that is kept in
        // AdBrowser.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        assertSame(webView, controller.get().browser);
        assertTrue(webView.isShown());

        // Three bridge calls run on one thread. Their events and the activity's finish appear only
        // after the main looper idles.
        fromPage(() -> { page.clicked(); page.adCompleted(); page.close(); });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals("[loaded, displayed, clicked, completed, dismissed]", events.toString());
    }

    @Test
    public void invalidModeSendsNothing() {
        // AR is not an accepted mode, so no fetch is queued.
        interstitial.loadAd("AR", "vr-ad-7", true);
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void missingAdIdMakesNoWebViewAndTheServerMessageReachesTheListener() throws Exception {
        // An empty id with mode NM: once the fetch finishes, no WebView is kept, the error is
        // logged under VadR Error and the listener gets it once.
        interstitial.loadAd("NM", "", false);
        finishFetches();
        assertNull(keptWebView());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VadR Error")) {
            logged |= item.msg.equals("Ad Id not provided");
        }
        assertTrue(logged);
        assertEquals("[error: Ad Id not provided]", events.toString());
    }

    @Test
    public void rejectedRequestIsReportedOnceOnTheMainThread() {
        // toString is overridden, so the body sent is not JSON; the callback gets a single error
        // on the main thread.
        new FetchAd().fetch_360_ad(new JSONObject() {
            public String toString() { return "adid=vr-ad-7"; }
        }, new FetchAdCallback() {
            public void callback(String adUrl) { seen("ad " + adUrl); }
            public void error(String message) { seen("error: " + message); }
        });
        finishFetches();
        assertEquals("[error: Request body is not JSON]", events.toString());
    }

    @Test
    public void activityWithoutKnownKeyFinishesAtOnce() {
        // An unknown key and a missing key both make the activity finish during setup.
        Intent intent = new Intent(app, InterstitialAdActivity.class).putExtra("adBrowserKey", "unknown");
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void externalLinkOpensBrowserAndClosesAdWhileLoadErrorsReachTheListener() throws Exception {
        WebView webView = loadAd();
        // A URL on the ad server stays in the WebView (false). Any other URL is taken over (true)
        // with a browsable VIEW intent plus a close broadcast.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://adserver.example/getad/v1/load/360ad/vr-ad-7"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/item"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://shop.example/item", browser.getDataString());
        // The close broadcast is the first broadcast sent in this test.
        assertEquals(CLOSE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A timeout error with no request reaches the listener as a single load error, and nothing
        // else was reported before it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "timeout"; }
        });
        assertEquals("[error: Timeout in fetching Ad]", events.toString());
    }
}
