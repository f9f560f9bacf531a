/*
 * Robolectric tests that NotificationUtil.setNotification posts exactly one notification. It must
 * carry the given title and text, a small icon, a large icon from the image URL and a tap intent
 * that views the redirect link. An unparsable image URL must still post, only without a large
 * icon. AsyncTask background work goes to a paused executor, which each test drains before idling
 * the main looper.
 */
package com.evvelio.vadrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    /**
     * JUnit creates a new test object for each method, so each test gets its own executor, and
     * work queued on it runs only when runAll is called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Application app;

    @BeforeClass
    public static void startAdServer() throws Exception {
        // start returns early once a system property marks the server as running, so each test
        // class may call it.
        AdServer.start();
    }

    @Before
    public void setUp() {
        // This must come before setNotification, or its AsyncTask work would not go to the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = RuntimeEnvironment.getApplication();
    }

    private Notification post(String imageUrl) {
        new NotificationUtil(app).setNotification("New level", "Play it now", imageUrl, "https://shop.example/level", app);
        background.runAll();
        // Runs the main-thread work that the finished background step posted; without it the
        // notification may not be posted yet.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void notificationCarriesDownloadedImageTextIconAndRedirect() {
        Notification notification = post("https://adserver.example/images/level.png");

        assertNotNull(notification.getLargeIcon());
        assertEquals(0x7f020001, notification.getSmallIcon().getResId());
        assertEquals("New level", shadowOf(notification).getContentTitle());
        assertEquals("Play it now", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://shop.example/level", tap.getDataString());
    }

    @Test
    public void malformedImageUrlStillPostsWithoutImage() {
        assertNull(post("not a url").getLargeIcon());
    }
}
