/*
 * Checks that the manifest's launcher is UnityPlayerActivity and that starting it runs inside
 * WelreTiaADApplication, which passed its own base context to DaemonAppAttach.init.
 */
package com.welretia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.security.guard.agent.DaemonAppAttach;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelreTiaADApplicationTest {

    @Test
    public void launcherActivityStartsInsideTheApplicationThatAttachedTheDaemon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and the next
        // line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();

        assertTrue(activity.getApplication() instanceof WelreTiaADApplication);
        // assertSame checks identity, so the very base context object, not an equal one, must have
        // been stored.
        assertSame(app.getBaseContext(), DaemonAppAttach.getContext());
    }
}
