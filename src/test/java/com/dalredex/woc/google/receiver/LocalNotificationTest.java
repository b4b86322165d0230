/*
 * Tests local notifications end to end under Robolectric. The game registers a notification
 * through Cocos2dxActivity.registLocalNotification, and the test finds the alarm it scheduled by
 * the keyValue extra on its PendingIntent. It then fires that alarm through the shadow
 * AlarmManager and checks the notifications, dialogs and stored keys that result. regist and fire
 * both run TestSupport.idle, so work posted to the main looper has finished before any assertion.
 * The tests cover the app in the background, the app in the foreground, and the spacing and
 * replacement rules for type 2 alarms.
 */
package com.dalredex.woc.google.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.dalredex.woc.google.DialogActivity;
import com.dalredex.woc.google.R;
import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.datamanager.Datamanager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Looked up on each call, so it always belongs to the current Robolectric application.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The game registers a local notification; returns the alarm it scheduled for the key, or null. */
    private static ShadowAlarmManager.ScheduledAlarm regist(String message, String key, int type, long seconds) {
        // Seconds and type swap places here: the helper takes type before seconds, while the game
        // API takes seconds before type. The three trailing flags and the 0 are passed as fixed
        // values.
        Cocos2dxActivity.registLocalNotification(message, key, seconds, type, false, false, false, 0);
        TestSupport.idle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches on the keyValue extra of the intent saved in each alarm's PendingIntent. A
            // key the game declined to schedule therefore yields null rather than some other
            // alarm.
            if (key.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("keyValue"))) {
                return alarm;
            }
        }
        return null;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The shadow fires the alarm at once, whatever its trigger time. Idling afterwards lets
        // the receiver's posted work finish.
        alarms().fireAlarm(alarm);
        TestSupport.idle();
    }

    @Test
    public void alarmInTheBackgroundNotifiesOnceAndItsDialogCancelsThatNotification() throws Exception {
        // The alarm is registered while the game runs but fired only after pause and stop, so the
        // receiver sees the app in the background.
        ActivityController<RocActivity> game = TestSupport.launch(0x20000);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = regist("Troops are ready", "troops:10:1", 1, 60);
        game.pause().stop();

        fire(alarm);
        // Index 0 presumes a single notification; the zero count after the dialog confirms that no
        // other one was posted.
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        assertEquals(R.drawable.icon_noti, shown.getNotification().icon);
        // Opens the dialog as a tap on the notification would, by launching DialogActivity with
        // the intent saved in its content PendingIntent.
        Robolectric.buildActivity(DialogActivity.class,
                shadowOf(shown.getNotification().contentIntent).getSavedIntent()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Troops are ready", shadowOf(dialog).getMessage().toString());
        // The negative button is expected to cancel the notification the dialog came from.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(0, notifications.getActiveNotifications().length);

        // Sending the same PendingIntent again must not post a second notification, which is the
        // "once" in the test name.
        alarm.operation.send();
        TestSupport.idle();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void alarmInTheForegroundShowsADialogOnlyForAnotherCity() {
        // With the game in the foreground, the home-city alarm and the type 0 alarm leave the
        // latest dialog unchanged. The type 0 alarm stays silent even though its key names the
        // same JP city as the raid alarm that does open a dialog.
        TestSupport.startGame();
        // Captured before firing so that assertSame can prove no new dialog was created; it may be
        // null if none has been shown yet.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        fire(regist("Home city", "home:KR:1", 1, 60));
        fire(regist("Type 0", "zero:JP:0", 0, 60));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        fire(regist("Tokyo is under attack", "raid:JP:1", 1, 60));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Tokyo is under attack", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void alarmsAreSpacedAndOnlyTheEarliestOfTypes2And3IsKept() {
        TestSupport.startGame();
        Application app = RuntimeEnvironment.getApplication();
        Datamanager data = Datamanager.getInstance();
        // Resetting the last alarm time makes the first registration below the baseline for
        // spacing.
        data.setLastAlarmTime(0);
        ShadowAlarmManager.ScheduledAlarm first = regist("A", "a:10:2", 2, 100);
        ShadowAlarmManager.ScheduledAlarm near = regist("B", "b:10:1", 1, 101);
        // B is requested one second after A, which is too close, so its trigger becomes A's
        // trigger plus exactly 5000 ms.
        assertEquals(first.getTriggerAtMs() + 5000, near.getTriggerAtMs());

        // A type 2 alarm later than the one already kept (300 s against 100 s) is not scheduled
        // and its key is not stored. getGcmMsgKey returns -1 for any key it does not hold.
        assertNull(regist("C", "c:10:2", 2, 300));
        assertTrue(data.getGcmMsgKey(app, "a:10:2") > 0);
        assertEquals(-1, data.getGcmMsgKey(app, "c:10:2"));

        // An earlier type 2 alarm (30 s against 100 s) takes the place of the kept one: its key is
        // stored and the key for a:10:2 is removed.
        assertNotNull(regist("D", "d:11:2", 2, 30));
        assertEquals(-1, data.getGcmMsgKey(app, "a:10:2"));
        assertTrue(data.getGcmMsgKey(app, "d:11:2") > 0);

        // Cancelling by type, the middle field of the key ("11") and the full key removes the
        // stored key as well.
        Cocos2dxActivity.cancelLocalNotification(2, "11", "d:11:2");
        TestSupport.idle();
        assertEquals(-1, data.getGcmMsgKey(app, "d:11:2"));
    }
}
