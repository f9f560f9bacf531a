/*
 * Tests InlineView with background fetches parked on a paused executor, so each test chooses when
 * they run. A view from a layout stays GONE and queues its request only at 1000 ms. It shows once
 * the page reports loaded, expands into InterstitialAdActivity and comes back on minimize, then
 * reloads 2000 ms later. A view made in code loads the id it is given. A layout without an id logs
 * an error and sends nothing. The event list also records whether each listener call came on the
 * main thread.
 */
package com.evvelio.vadrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InlineViewTest {

    /**
     * Fetches queue here until runAll runs them, which lets the tests check exactly when a request
     * is queued.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final List<String> events = new ArrayList<String>();
    private Activity activity;

    @BeforeClass
    public static void startAdServer() throws Exception {
        AdServer.start();
    }

    @Before
    public void setUp() {
        // Installed before the activity is built, so every AsyncTask in the test goes to the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private InlineView inflate(String layout) {
        activity.setContentView(activity.getResources().getIdentifier(layout, "layout", activity.getPackageName()));
        return (InlineView) activity.findViewById(activity.getResources().getIdentifier("inline_ad", "id", activity.getPackageName()));
    }

    private void seen(String event) {
        // Marks calls made off the main looper, so the event list also checks which thread each
        // callback used.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the main thread");
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WebView loadedBrowser(InlineView view) throws Exception {
        // Runs the queued fetch, then idles the main looper for its result; browserNew is private
        // and is read by reflection.
        background.runAll();
        idleFor(0);
        Field browserNew = InlineView.class.getDeclaredField("browserNew");
        browserNew.setAccessible(true);
        return (WebView) browserNew.get(view);
    }

    @Test
    public void layoutAdLoadsShowsExpandsMinimizesAndReloadsAfterRefreshInterval() throws Exception {
        InlineView view = inflate("inline_ad");
        view.setAdListeners(new InlineAdEventListener() {
            public void onAdLoaded() { seen("loaded"); }
            public void onAdLoadError(String message) { seen("error: " + message); }
            public void onAdDisplayed() { seen("displayed"); }
            public void onAdClicked() { seen("clicked"); }
            public void onAdCompleted() { seen("completed"); }
            public void onAdExpnded() { seen("expanded"); }
            public void onAdDismissed() { seen("dismissed"); }
        });
        assertEquals(View.GONE, view.getVisibility());
        // Nothing is queued at 900 ms; the next 100 ms reaches 1000 ms, when the load is queued.
        idleFor(900);
        assertFalse(background.hasQueuedTasks());
        idleFor(100);
        WebView browser = loadedBrowser(view);
        assertEquals("https://adserver.example/getad/v1/load/360ad/inline-42", shadowOf(browser).getLastLoadedUrl());

        InlineView.InlineJavascriptInterface page = (InlineView.InlineJavascriptInterface) shadowOf(browser).getJavascriptInterface("Android");
        // Calls the bridge from a thread of its own and joins it. The idle that follows runs
        // whatever it posted to the main thread.
        InterstitialTest.fromPage(page::adLoaded);
        idleFor(0);
        // After loaded, the view is visible and holds the browser as its child.
        assertTrue(view.isAdLoaded());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(view, browser.getParent());

        // maximize starts InterstitialAdActivity with type "inline", and the activity shows this
        // same WebView.
        InterstitialTest.fromPage(page::maximize);
        idleFor(0);
        Intent expanded = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), expanded.getComponent().getClassName());
        assertEquals("inline", expanded.getStringExtra("type"));
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, expanded).setup();
        assertEquals(browser, controller.get().browser);

        // The refresh interval is measured from this moment.
        long minimized = SystemClock.uptimeMillis();
        InterstitialTest.fromPage(page::minimize);
        // Checked before any idling, so any WebView change made by minimize would have to come
        // from the page's thread.
        assertEquals("the page's thread leaves the WebView alone", "javascript:playVideoAd();setVolume(1);", shadowOf(browser).getLastEvaluatedJavascript());
        idleFor(100);
        assertTrue(controller.get().isFinishing());
        assertEquals(view, browser.getParent());
        // Nothing is queued 1900 ms after minimize; at 2000 ms a reload is queued, which gives a
        // 2000 ms interval.
        idleFor(minimized + 1900 - SystemClock.uptimeMillis());
        assertFalse(background.hasQueuedTasks());
        idleFor(minimized + 2000 - SystemClock.uptimeMillis());
        assertTrue(background.hasQueuedTasks());

        // Runs that reload so the queue is empty again before adCompleted.
        loadedBrowser(view);
        InterstitialTest.fromPage(page::adCompleted);
        // 2000 ms after adCompleted, a reload is queued again.
        idleFor(2000);
        assertTrue(background.hasQueuedTasks());
        InterstitialTest.fromPage(page::close);
        idleFor(0);
        // Every event came on the main thread. dismissed is seen twice, once after minimize and
        // once after close.
        assertEquals("[loaded, displayed, expanded, dismissed, completed, dismissed]", events.toString());
    }

    @Test
    public void viewMadeInCodeLoadsTheAdIdItIsGiven() throws Exception {
        InlineView view = new InlineView(activity);
        // In code, the id is set first and loadAd is called explicitly, with no waiting for a
        // delay.
        view.setAdId("code-7");
        view.loadAd();
        assertEquals("https://adserver.example/getad/v1/load/360ad/code-7", shadowOf(loadedBrowser(view)).getLastLoadedUrl());
    }

    @Test
    public void layoutWithoutAdIdSendsNothing() {
        // The layout gives no ad id, so after the full 1000 ms nothing is queued and only the
        // error log remains.
        inflate("inline_ad_without_id");
        idleFor(1000);
        assertFalse(background.hasQueuedTasks());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VadR Error")) {
            logged |= item.msg.equals("Ad Id not provided for inline ad unit");
        }
        assertTrue(logged);
    }
}
