/*
 * Drives the game screen through the static entry points of Cocos2dxActivity and
 * Cocos2dxGLSurfaceView. The tests then act as the player would, by clicking buttons, sending keys
 * or calling the web view client directly. They check views, dialogs, started intents and native
 * callbacks. The usual order is: call, TestSupport.idle to run what was posted to the main thread,
 * then assert. Where a native call is expected, mark comes before the action and awaitNative after
 * it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalredex.woc.google.R;
import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.datamanager.Datamanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game screen as the game drives it and the player uses it: text input, dialogs, keys, progress, web views. */
@RunWith(RobolectricTestRunner.class)
public class CocosScreenTest {

    @Test
    public void textInputRoundTripReachesTheGame() {
        RocActivity game = TestSupport.startGame();
        Cocos2dxGLSurfaceView view = game.mGLView;

        // The text given to showTextViewStatus pre-fills the field that openIMEKeyboard shows.
        Cocos2dxActivity.showTextViewStatus("name?");
        // With false the complete button stays visible; with true it is hidden, as the next test
        // checks. The second round trip below therefore uses the editor's done action instead.
        Cocos2dxGLSurfaceView.openIMEKeyboard(1, false);
        TestSupport.idle();
        assertEquals(View.VISIBLE, view.mInputTextLayout.getVisibility());
        assertEquals("name?", view.getTextField().getText().toString());
        assertTrue(shadowOf((InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        view.getTextField().setText("Seoul");
        // Marking just before the click means awaitNative matches only native calls made after it.
        TestSupport.mark();
        view.mBtnComplete.performClick();
        assertEquals("nativeInsertText(Seoul)", TestSupport.awaitNative("nativeInsertText"));
        // Completing the input hides the input layer.
        assertEquals(View.GONE, view.mInputTextLayout.getVisibility());

        Cocos2dxGLSurfaceView.openIMEKeyboard(1, true);
        TestSupport.idle();
        view.getTextField().setText("Busan");
        TestSupport.mark();
        view.getTextField().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("nativeInsertText(Busan)", TestSupport.awaitNative("nativeInsertText"));

        Cocos2dxActivity.hideTextViewStatus();
        TestSupport.idle();
        assertEquals(View.GONE, view.getTextField().getVisibility());
    }

    @Test
    public void keyboardOverTheScreenSizesTheInputLayerAndMarksASmallScreen() {
        RocActivity game = TestSupport.startGame();
        int screenHeight = Datamanager.getInstance().getScreenHeight();
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, screenHeight);

        Cocos2dxGLSurfaceView.openIMEKeyboard(1, true);
        // A visible frame of 3/10 of the screen marks a small screen, and the input layer is sized
        // to exactly that height. For example, an 800-pixel screen gives 240. Half the screen, 400
        // in that example, does not count as small.
        shrinkVisibleFrame(game, screenHeight * 3 / 10);
        assertTrue(Datamanager.getInstance().isSmallScreen());
        assertEquals(screenHeight * 3 / 10, game.mGLView.mInputTextLayout.getLayoutParams().height);
        assertEquals(View.GONE, game.mGLView.mBtnComplete.getVisibility());

        shrinkVisibleFrame(game, screenHeight / 2);
        assertFalse(Datamanager.getInstance().isSmallScreen());
    }

    /** The window's visible frame shrinks to the given height, as when the soft keyboard takes the rest. */
    private static void shrinkVisibleFrame(RocActivity game, int height) {
        shadowOf(game.getWindowManager().getDefaultDisplay()).setHeight(height);
        // The new display height is measured only in a layout pass, which the following idle runs.
        game.getWindow().getDecorView().requestLayout();
        TestSupport.idle();
    }

    @Test
    public void toastAndMessageBoxOkReachesTheGameWithItsTag() {
        TestSupport.startGame();
        Cocos2dxActivity.showToastMessage("saved");
        // 42 is the tag handed back to the game in onAlertViewClick when OK is pressed.
        Cocos2dxActivity.showMessageBox("Notice", "Castle ready", 42);
        TestSupport.idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // The toast is not a dialog, so the latest dialog is the message box.
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Castle ready", shadowOf(box).getMessage().toString());
        TestSupport.mark();
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("onAlertViewClick(42)", TestSupport.awaitNative("onAlertViewClick"));
    }

    @Test
    public void backKeyGoesBackInTheWebViewThenTheExitPopupsYesEndsTheApp() {
        RocActivity game = TestSupport.startGame();
        Cocos2dxActivity.showWebView(0, 0, 400, 300, "http://127.0.0.1:1/notice", false);
        TestSupport.idle();
        // Two history entries give the web view somewhere to go back to. The first back press
        // therefore goes back in it rather than reaching the exit popup.
        shadowOf(Cocos2dxActivity.webview).pushEntryToHistory("http://127.0.0.1:1/notice");
        shadowOf(Cocos2dxActivity.webview).pushEntryToHistory("http://127.0.0.1:1/more");

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(Cocos2dxActivity.webview).getGoBackInvocations());
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The negative button closes the popup and leaves the activity running.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(popup.isShowing());
        assertFalse(game.isFinishing());

        Cocos2dxActivity.showExitPopup();
        TestSupport.idle();
        // The earlier popup reference is clicked again, so showExitPopup is expected to show that
        // same dialog. The positive button both finishes the activity and kills the process.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void loadingProgressShowsItsRunningAnimationThenHides() {
        RocActivity game = TestSupport.startGame();
        // Each row pairs the selector passed to setProgress (1 or 2) with the image view whose
        // background holds that layer's animation.
        int[][] layers = {{1, R.id.loading_screen}, {2, R.id.loading_screen_image}};
        for (int[] layer : layers) {
            ImageView image = (ImageView) game.findViewById(layer[1]);
            AnimationDrawable animation = (AnimationDrawable) image.getBackground();
            setProgress(layer[0], 1);
            View shown = (View) image.getParent();
            assertTrue(shown.isShown());
            View screen = game.findViewById(R.id.glLayout);
            // The layer holding the image must fill the GL layout. Comparing "WxH" strings shows
            // both sizes when the assertion fails.
            assertEquals(screen.getWidth() + "x" + screen.getHeight(), shown.getWidth() + "x" + shown.getHeight());
            assertTrue(animation.isRunning());
            // Flag 0 hides the layer and stops its animation.
            setProgress(layer[0], 0);
            assertFalse(((View) image.getParent()).isShown());
            assertFalse(animation.isRunning());
        }
    }

    private static void setProgress(int which, int flag) {
        // 1 selects setLoadingProgress; any other value selects setLoadingProgressImage.
        if (which == 1) {
            Cocos2dxActivity.setLoadingProgress(flag);
        } else {
            Cocos2dxActivity.setLoadingProgressImage(flag);
        }
        TestSupport.idle();
    }

    @Test
    public void webViewShowsAtItsPlaceAndOpensMinoreventLinksOutside() {
        RocActivity game = TestSupport.startGame();
        Cocos2dxActivity.showCSForWebView(10, 20, 300, 200, "http://127.0.0.1:1/cs", "lid7", 1, "Pixel");
        Cocos2dxActivity.showForumForWebView(5, 6, 320, 240, "http://127.0.0.1:1/forum", "lid7", 2, "Pixel", 3, "Korea");
        TestSupport.idle();
        // The placement and URL checked here are the forum call's, the second of the two calls.
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) Cocos2dxActivity.webviewLayout.getLayoutParams();
        assertEquals(5, place.leftMargin);
        assertEquals(6, place.topMargin);
        assertEquals(320, place.width);
        assertTrue(Cocos2dxActivity.webviewLayout.isShown());
        // The forum arguments after the URL are appended as LID, LANG, MODEL, ZoneID and
        // CountryName, in that order.
        assertEquals("http://127.0.0.1:1/forum?LID=lid7&LANG=2&MODEL=Pixel&ZoneID=3&CountryName=Korea",
                shadowOf(Cocos2dxActivity.webview).getLastLoadedUrl());

        Cocos2dxActivity.showWebView2(1, 2, 100, 50, "http://127.0.0.1:1/event", false);
        TestSupport.idle();
        assertTrue(Cocos2dxActivity.webviewLayout2.isShown());
        assertEquals("http://127.0.0.1:1/event", shadowOf(Cocos2dxActivity.webview2).getLastLoadedUrl());

        // The web view client is driven directly: a page start shows the progress layout and a
        // page finish hides it.
        shadowOf(Cocos2dxActivity.webview2).getWebViewClient().onPageStarted(Cocos2dxActivity.webview2, "http://127.0.0.1:1/event", null);
        TestSupport.idle();
        assertTrue(game.getProgressLayout().isShown());
        shadowOf(Cocos2dxActivity.webview2).getWebViewClient().shouldOverrideUrlLoading(Cocos2dxActivity.webview2, "minorevent://127.0.0.1:1/gift");
        shadowOf(Cocos2dxActivity.webview2).getWebViewClient().onPageFinished(Cocos2dxActivity.webview2, "http://127.0.0.1:1/event");
        TestSupport.idle();
        assertFalse(game.getProgressLayout().isShown());
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1:1/gift", outside.getDataString());

        Cocos2dxActivity.hideWebView();
        Cocos2dxActivity.hideWebView2();
        TestSupport.idle();
        assertFalse(Cocos2dxActivity.webviewLayout.isShown());
        assertFalse(Cocos2dxActivity.webviewLayout2.isShown());
    }

    @Test
    public void openUrlOpensTheBrowserAndEndsTheApp() {
        RocActivity game = TestSupport.startGame();
        // openURLWithOutAppKill only starts the browser.
        Cocos2dxActivity.openURLWithOutAppKill("http://127.0.0.1:1/a");
        TestSupport.idle();
        assertEquals("http://127.0.0.1:1/a", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(game.isFinishing());

        Cocos2dxActivity.openURL("127.0.0.1:1/b");
        TestSupport.idle();
        assertEquals("http://127.0.0.1:1/b", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void homeKeyDeathIsDetectedAfterTheSystemKilledTheAppBehindIt() {
        // The flag is static and so keeps its value from earlier tests in the same JVM; it is
        // reset before launching.
        Cocos2dxActivity.m_bHomeKey = false;
        ActivityController<RocActivity> controller = TestSupport.launch(0x20000);
        controller.pause().stop();
        assertTrue(Datamanager.getInstance().isBackground());
        controller.start().resume();
        assertFalse(Datamanager.getInstance().isBackground());
        assertTrue(Datamanager.getInstance().isRunApp());

        // Recreating the activity without the user leaving it does not count as a home-key death.
        controller.recreate();
        assertFalse(Cocos2dxActivity.isHomeKeyDied());

        // userLeaving before pause and stop marks a home-key exit, so the recreation that follows
        // reports the death.
        controller.userLeaving().pause().stop();
        controller.recreate();
        assertTrue(Cocos2dxActivity.isHomeKeyDied());
    }
}
