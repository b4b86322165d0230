/*
 * Checks push registration and delivery. The tests cover the game's token request, the id stored
 * on the device, and unregistration. They also cover how a message sent through PushService
 * reaches the game in the foreground, or, with the game stopped and the device locked, as a
 * notification whose dialog reopens the game. Messages travel Base64-encoded under the msg key and
 * reach the game decoded.
 */
package com.dalredex.woc.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Base64;

import com.dalredex.woc.google.datamanager.Datamanager;
import com.google.android.gcm.GCMRegistrar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PushService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The game asks for its push id; returns the id that reached it. */
    private static String register() {
        TestSupport.mark();
        Cocos2dxActivity.gcmRegister();
        String line = TestSupport.awaitNative("onApplicationDeviceToken");
        // Cuts the name and brackets off the logged call, so onApplicationDeviceToken(abc) gives
        // abc.
        return line.substring("onApplicationDeviceToken(".length(), line.length() - 1);
    }

    private static Bundle push(String text) {
        Bundle data = new Bundle();
        data.putString("msg", Base64.encodeToString(text.getBytes(), Base64.DEFAULT));
        return data;
    }

    @Test
    public void registrationReachesTheGameThenTheStoredIdAnswers() throws Exception {
        TestSupport.startGame();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        String id = register();
        assertFalse(id.isEmpty());
        assertEquals(id, GCMRegistrar.getRegistrationId(app));

        // Bound and unbound service connections are counted to show that the second registration
        // opens none and answers with the stored id.
        int asked = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
        assertEquals(id, register());
        assertEquals(asked, shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size());

        PushService.current().unregister(app.getPackageName());
        // Unregistration is asynchronous, so the test polls for up to 500 rounds of 20 ms, about
        // 10 seconds. It runs the main looper each round until the Datamanager holds the dropped
        // id.
        for (int i = 0; i < 500 && !id.equals(Datamanager.getInstance().getGcmUnRegId()); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertEquals(id, Datamanager.getInstance().getGcmUnRegId());
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void pushInTheForegroundReachesTheGameDecoded() {
        TestSupport.startGame();
        String id = register();
        TestSupport.mark();
        assertTrue(PushService.current().send(id, push("Castle under attack")));
        // The game gets the plain text, not the Base64 body that push built.
        assertEquals("onReceivePushMessage(Castle under attack)", TestSupport.awaitNative("onReceivePushMessage"));
    }

    @Test
    public void pushInTheBackgroundNotifiesAndItsDialogOpensTheGame() throws Exception {
        ActivityController<RocActivity> game = TestSupport.launch(0x20000);
        Application app = RuntimeEnvironment.getApplication();
        String id = register();
        game.pause().stop();
        // With the game stopped and the keyguard in restricted input mode, a push must show a
        // notification, start DialogActivity and finish the game screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(PushService.current().send(id, push("Castle under attack")));
        for (int i = 0; i < 500 && notifications.getActiveNotifications().length == 0; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        assertEquals(R.drawable.icon_noti, shown.getNotification().icon);
        assertTrue(game.get().isFinishing());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());

        // Opening the notification's saved intent builds the dialog activity that shows the first
        // message.
        Intent opened = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
        ActivityController<DialogActivity> popupOnTop = Robolectric.buildActivity(DialogActivity.class, opened).setup();
        DialogActivity dialogActivity = popupOnTop.get();
        assertEquals("Castle under attack", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertTrue(PushService.current().send(id, push("Gold mine is full")));
        // The test polls until the first notification is gone, replaced by the second push. The
        // new start intent is then delivered to the open dialog activity as a new intent rather
        // than creating another.
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(shown.getId()) != null; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        StatusBarNotification next = notifications.getActiveNotifications()[0];
        popupOnTop.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gold mine is full", shadowOf(dialog).getMessage().toString());
        // Pressing Ok must cancel the notification, start the splash activity and finish the
        // dialog activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(shadowOf(notifications).getNotification(next.getId()));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertNotNull(splash);
        assertEquals(SplashMinoraxisActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(dialogActivity.isFinishing());
    }
}
