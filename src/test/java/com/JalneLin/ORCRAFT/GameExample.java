/*
 * Drives one whole session under Robolectric. It starts the local ad server and launches the app's
 * launcher activity. The ad glue's splash then starts the game activity after three simulated
 * seconds. Next come banners, an interstitial dialog and video calls, a VR interstitial with its
 * page bridge and a notification, an inline ad from a layout, and the options button drawn through
 * GL. No step asserts; each prints what it observed through say, so the run fails only on an
 * exception. The helpers field and start read private state by reflection and turn
 * started-activity intents into running activities.
 */
package com.JalneLin.ORCRAFT;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evvelio.unitysdk.OptionsTab;
import com.evvelio.vadrsdk.AdBrowser;
import com.evvelio.vadrsdk.InlineView;
import com.evvelio.vadrsdk.Interstitial;
import com.welretia.ad.ADTools;
import com.welretia.ad.Loader.ADViewLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part (Android launching the app, the ad page in the WebView) and the part of the
 * game's C# scripts, which call the ad glue, the VR ad SDK and the options button. Run it with
 * {@code mvn -B test -Dtest=GameExample}; it prints one line per step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static void say(String line) {
        System.out.println("GameExample: " + line);
    }

    /** The host's main thread: runs what is due until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s in all. The condition is
        // checked before each round, and giving up just ends the loop without failing, so later
        // steps see whatever state is left.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself and not at its superclasses, so
        // the named field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must carry an explicit component. Its class is loaded by name and driven by
        // setup through create, start and resume until visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void playTheGame() throws Exception {
        // Started before any ad is requested, since the ad loads below fetch from it.
        AdServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Grants only the network permissions; location permission stays ungranted in this run.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // Uses the launch intent for the package, as the launcher would, and starts its activity.
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        say("launched " + splash.getClass().getName() + " in " + splash.getApplication().getClass().getName());

        ADViewLoader loader = new ADViewLoader();
        loader.init(splash);
        FrameLayout splashLayout = new FrameLayout(splash);
        splash.setContentView(splashLayout);
        // The splash view is added into splashLayout, so a single child afterwards means it was
        // shown.
        loader.spreadScreenDisplay(splash, new String[]{"splash"}, "splash", splashLayout);
        say("splash shown: " + (splashLayout.getChildCount() == 1));
        // Three simulated seconds on the main looper let the splash's delayed work run. The
        // activity it started is then read from the shadow and started in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        say("splash closed, started " + next.getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());
        Activity game = start(next);

        // The banner key is the manifest's AD_KEY value, and the same string is the view tag that
        // the banner is found by.
        String key = ADTools.getKey(game);
        String[] keys = {key, "interstitial", "video"};
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        // Shows the banner at location "0" and then at "1" and prints the FrameLayout gravity that
        // each one gets.
        for (String location : new String[]{"0", "1"}) {
            loader.bannerDisplay(game, keys, key, location);
            View banner = content.findViewWithTag(key);
            say("banner " + key + " at location " + location + ": gravity " + ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        }
        loader.ondestroyDisplay(game);
        say("after ondestroyDisplay, banner left: " + (content.findViewWithTag(key) != null));

        // The interstitial is shown as a dialog, so the latest dialog must be showing.
        loader.instlDisplay(game, keys, "interstitial");
        say("interstitial dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        loader.videoRequest(game, keys, "video");
        loader.videoDisplay(game, keys, "video");
        StringBuilder video = new StringBuilder();
        // The outcome of the video calls is read back from the log lines under the tag
        // "videoRequest".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("videoRequest")) {
            video.append(' ').append(item.msg);
        }
        say("video:" + video);

        final Interstitial interstitial = new Interstitial(game);
        interstitial.loadAd("VR", "vr-lobby", true);
        // The private key stays null until the background fetch finishes. The WebView is then
        // looked up in AdBrowser under that key.
        waitFor(() -> field(interstitial, "key") != null);
        WebView webView = AdBrowser.getInstance().getBrowser((String) field(interstitial, "key"));
        say("VR interstitial loaded " + shadowOf(webView).getLastLoadedUrl());
        // Calls the page's "Android" bridge directly on this thread, unlike
        // InterstitialTest.fromPage.
        Interstitial.JavaScriptInterface page = (Interstitial.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        page.adLoaded();
        interstitial.displayAd();
        // displayAd starts an activity from the game; it is built here so the WebView is attached
        // and shown.
        Activity shown = start(shadowOf(game).getNextStartedActivity());
        say("displayAd opened " + shown.getClass().getSimpleName() + " showing the ad: " + webView.isShown());
        // Title, text, image URL and link for the notification. Posting is waited for below, and
        // the saved content intent shows the link it opens.
        page.setNotification("New armour", "Try it in the lobby", "https://adserver.example/images/armour.png", "https://shop.example/armour");
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        say("notification posted: \"" + shadowOf(notification).getContentTitle() + "\", image: " + (notification.getLargeIcon() != null)
                + ", opens " + shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        // close is followed by idling, so the main-thread work that finishes the activity has run.
        page.close();
        shadowOf(Looper.getMainLooper()).idle();
        say("ad page closed the ad, activity finishing: " + shown.isFinishing());

        // Layout and view ids are looked up by name at run time, since the game's resources are
        // resolved through getIdentifier.
        game.setContentView(game.getResources().getIdentifier("game_screen", "layout", game.getPackageName()));
        final InlineView inline = (InlineView) game.findViewById(game.getResources().getIdentifier("game_inline_ad", "id", game.getPackageName()));
        // One simulated second covers the inline view's delay; InlineViewTest shows nothing is
        // queued before 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> field(inline, "browserNew") != null);
        WebView inlineBrowser = (WebView) field(inline, "browserNew");
        say("inline ad loaded " + shadowOf(inlineBrowser).getLastLoadedUrl());
        ((InlineView.InlineJavascriptInterface) shadowOf(inlineBrowser).getJavascriptInterface("Android")).adLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        say("inline ad visible: " + (inline.getVisibility() == View.VISIBLE));

        // Same arguments as OptionsTabTest. onCreate builds the shader program and texture, and
        // Draw takes a 16-float matrix, all zeros here.
        OptionsTab options = new OptionsTab(90f, 10f, 5f);
        options.onCreate(game);
        options.Draw(new float[16]);
        say("options button: program " + field(options, "buttonProgram") + ", texture " + field(options, "buttonTexture") + ", drawn");
    }
}
