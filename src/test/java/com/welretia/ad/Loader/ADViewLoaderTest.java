/*
 * Robolectric tests of ADViewLoader's banner, interstitial, splash and video calls, each on a
 * freshly built UnityPlayerActivity that the loader is initialized with. Results are read from the
 * content view's children, the latest dialog, started activities and log lines.
 */
package com.welretia.ad.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ADViewLoaderTest {

    private final ADViewLoader loader = new ADViewLoader();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        content = (ViewGroup) activity.findViewById(android.R.id.content);
        loader.init(activity);
    }

    private List<View> banners(String key) {
        List<View> found = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (key.equals(content.getChildAt(i).getTag())) {
                found.add(content.getChildAt(i));
            }
        }
        return found;
    }

    private int gravity(View banner) {
        return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
    }

    @Test
    public void bannerSitsTopOrBottomOnceAndGoesWhenClosed() {
        String[] keys = {"banner-1"};
        loader.bannerDisplay(activity, keys, "banner-1", "0");
        assertEquals(1, banners("banner-1").size());
        // 49 is Gravity.TOP (48) | CENTER_HORIZONTAL (1), so position "0" puts the banner at the
        // top.
        assertEquals(49, gravity(banners("banner-1").get(0)));

        // Showing the same key again with position "1" must move the one banner, not add a second;
        // 81 is BOTTOM (80) | CENTER_HORIZONTAL (1).
        loader.bannerDisplay(activity, keys, "banner-1", "1");
        assertEquals(1, banners("banner-1").size());
        assertEquals(81, gravity(banners("banner-1").get(0)));

        // The banner manager reports onAdClose on a tap only when its configuration lets banners
        // close, so this removal relies on the loader enabling that.
        banners("banner-1").get(0).performClick();
        assertTrue(banners("banner-1").isEmpty());

        // banner-2 is not in keys, so the manager reports onAdFailed and nothing is added.
        loader.bannerDisplay(activity, keys, "banner-2", "0");
        assertTrue(banners("banner-2").isEmpty());
    }

    @Test
    public void ondestroyDisplayRemovesTheManifestKeysBanner() {
        loader.bannerDisplay(activity, new String[]{"orcraft-banner"}, "orcraft-banner", "1");
        assertEquals(1, banners("orcraft-banner").size());
        loader.ondestroyDisplay(activity);
        assertTrue(banners("orcraft-banner").isEmpty());
    }

    @Test
    public void interstitialShowsOnlyWhenReceived() {
        // A key outside the key set fails at request, so no dialog is shown.
        loader.instlDisplay(activity, new String[]{"instl-1"}, "instl-2");
        assertNull(ShadowDialog.getLatestDialog());
        loader.instlDisplay(activity, new String[]{"instl-1"}, "instl-1");
        // The interstitial manager removes a received key when it shows it, so each request shows
        // its dialog at most once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashShowsLogoOnWhiteThenStartsTheGame() {
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        loader.spreadScreenDisplay(activity, new String[]{"spread-1"}, "spread-1", layout);

        // The splash is the layout's first child, and its first child is the logo ImageView, which
        // the manager adds only for a non-zero logo resource.
        ViewGroup splash = (ViewGroup) layout.getChildAt(0);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) splash.getBackground()).getColor());
        assertEquals(0x7f020008, shadowOf(((ImageView) splash.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.isFinishing());

        // The splash close is posted 3000 ms later (AdViewSpreadManager.SHOW_MILLIS), so idling
        // three seconds runs it; the loader must then start UnityPlayerActivity and finish this
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSplashStartsTheGameAtOnce() {
        // spread-2 is not served, so onAdFailed fires at once and no looper idling is needed
        // before the checks.
        loader.spreadScreenDisplay(activity, new String[]{"spread-1"}, "spread-2", new FrameLayout(activity));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private List<String> videoEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("videoRequest")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void videoPlaysOnlyWhatWasRequested() {
        String[] keys = {"video-1"};
        loader.videoDisplay(activity, keys, "video-1");
        assertTrue(videoEvents().isEmpty());

        loader.videoRequest(activity, keys, "video-1");
        loader.videoDisplay(activity, keys, "video-1");
        // playVideo removes the loaded key, so the four events appear once and a further display
        // would log nothing until the next request.
        assertEquals("[onAdRecieved, onAdPlayStart, onAdPlayEnd, onAdClose]", videoEvents().toString());
    }
}
