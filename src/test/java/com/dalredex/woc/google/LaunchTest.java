/*
 * Checks start-up through the launcher. The splash hands over to the game screen with its overlay
 * layers hidden and the native paths set, and a device without GLES 2.0 gets a dialog whose Ok
 * button closes the game.
 */
package com.dalredex.woc.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.dalredex.woc.google.datamanager.Datamanager;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenGameScreen() {
        // Marking first limits awaitNative to lines the game wrote during this launch.
        TestSupport.mark();
        RocActivity game = TestSupport.startGame();

        assertNull(SplashMinoraxisActivity.m_splashActivity);
        assertTrue(game.findViewById(R.id.glView1).isShown());
        assertEquals(View.GONE, game.findViewById(R.id.inputTextLayout).getVisibility());
        // Each web view and loading view sits in its own layer directly under framelayout, and
        // every such layer starts hidden.
        for (int id : new int[] {R.id.webview, R.id.webview2, R.id.loading_screen, R.id.loading_screen_image}) {
            View layer = (View) game.findViewById(id).getParent();
            assertEquals(game.framelayout, layer.getParent());
            assertEquals(View.GONE, layer.getVisibility());
        }
        assertNotNull(Cocos2dxActivity.entryClient);
        assertNotNull(Cocos2dxActivity.gameClient);
        assertTrue(TestSupport.awaitNative("nativeSetPaths").contains(game.getApplicationInfo().sourceDir));

        // A splash that is built on its own and backed out of must, after its full splash time,
        // finish without starting the game.
        SplashMinoraxisActivity splash = Robolectric.buildActivity(SplashMinoraxisActivity.class).setup().get();
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashMinoraxisActivity.SPLASH_TIME_MS));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deviceWithoutGles2ShowsDialogAndOkFinishes() {
        Datamanager.getInstance().setGLView(null);
        // A reported GLES version of 0 is below 2.0, which sends the launch to the error dialog.
        ActivityController<RocActivity> controller = TestSupport.launch(0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("don't support gles2.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(controller.get().isFinishing());
        // The controller then takes the finished activity through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }
}
