/*
 * Builds the launcher activity in the default sandbox, without the instrumentedPackages setting
 * the other tests use. It checks that the manifest's application class ran and that the activity
 * came up with its splash view and GL view.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsThroughTheManifestClassesWithTheSplashShown() {
        // There is no LazyApplication here, so the application already exists before the first
        // line runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        int startedBefore = MainApplication.foregroundActivityCount; // a static: earlier tests' activities stay counted
        // setup() drives the activity through create, start and resume, so the foreground count
        // rises by exactly one.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertNotNull(MainApplication.appContext);
        assertEquals(startedBefore + 1, MainApplication.foregroundActivityCount);
        assertTrue(AppActivity.onCreateStartTime > 0);
        assertEquals(View.VISIBLE, AppActivity.sSplashBgImageView.getVisibility());
        assertNotNull(activity.getGLSurfaceView());
    }
}
