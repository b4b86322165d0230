/*
 * Calls the static device helpers of Cocos2dxActivity as the game would and checks players,
 * sensors, saved preferences and formatted results. Native calls are observed with
 * TestSupport.mark and awaitNative, and work posted to the main looper is flushed with
 * TestSupport.idle before asserting. Tests that change the default time zone or locale put it back
 * in a finally block, so later tests see the usual environment.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** Audio, sensors, storage, device info and helpers as the game calls them through Cocos2dxActivity. */
@RunWith(RobolectricTestRunner.class)
public class CocosDeviceTest {

    private static String media(RocActivity game, String name) {
        String path = game.getFilesDir() + "/" + name;
        // Registers a 600000 ms media entry for the path so that ShadowMediaPlayer can prepare and
        // play it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
        return path;
    }

    @Test
    public void backgroundMusicPlaysPausesResumesAndStopsAlsoWithTheApp() {
        ActivityController<RocActivity> controller = TestSupport.launch(0x20000);
        String path = media(controller.get(), "bgm.mp3");

        Cocos2dxActivity.playBackgroundMusic(path, true);
        assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());
        Cocos2dxActivity.pauseBackgroundMusic();
        assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());
        Cocos2dxActivity.resumeBackgroundMusic();
        assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());

        // Stopping the activity pauses the music and starting it again resumes it, with no call
        // from the game in between.
        controller.pause().stop();
        assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());
        controller.start();
        assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());

        Cocos2dxActivity.stopBackgroundMusic();
        assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());
        // Rewinding after a stop is expected to start playback again.
        Cocos2dxActivity.rewindBackgroundMusic();
        assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());
        // Volumes above 1.0 are clamped to 1.0.
        Cocos2dxActivity.setBackgroundMusicVolume(1.5f);
        assertEquals(1.0f, Cocos2dxActivity.getBackgroundMusicVolume(), 0);
        // After end, no music is playing.
        Cocos2dxActivity.end();
        assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());
    }

    @Test
    public void effectsPlayWithAnIdOnceLoaded() {
        RocActivity game = TestSupport.startGame();
        String hit = game.getFilesDir() + "/hit.ogg";
        String coin = game.getFilesDir() + "/coin.ogg";

        // An id of 0 means the effect did not play. The coin effect returns 0 until it is
        // preloaded and returns 0 again once it is unloaded.
        int id = Cocos2dxActivity.playEffect(hit, true, false);
        assertTrue(id != 0);
        Cocos2dxActivity.pauseEffect(id);
        Cocos2dxActivity.resumeEffect(id);
        Cocos2dxActivity.stopEffect(id);

        assertEquals(0, Cocos2dxActivity.playEffect(coin, false, false));
        Cocos2dxActivity.preloadEffect(coin);
        assertTrue(Cocos2dxActivity.playEffect(coin, false, true) != 0);
        Cocos2dxActivity.unloadEffect(coin);
        assertEquals(0, Cocos2dxActivity.playEffect(coin, false, false));

        // Negative volumes are clamped to 0.
        Cocos2dxActivity.setEffectsVolume(-1f);
        assertEquals(0f, Cocos2dxActivity.getEffectsVolume(), 0);
    }

    @Test
    public void accelerometerEventsReachTheGameWhileEnabled() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TestSupport.startGame();

        Cocos2dxActivity.enableAccelerometer();
        TestSupport.mark();
        // The x, y and z values and the timestamp reach the native side unchanged and in that
        // order.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0.5f, -1.25f, 9.75f}).setTimestamp(77).build());
        assertEquals("nativeOnSensorChanged(0.5, -1.25, 9.75, 77)", TestSupport.awaitNative("nativeOnSensorChanged"));

        Cocos2dxActivity.disableAccelerometer();
        // Disabling the accelerometer removes the game's listener from the SensorManager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void gameDataIsSavedReadSizedAndDeleted() {
        TestSupport.startGame();
        // Contains a zero byte and a negative byte, so the round trip has to keep raw bytes rather
        // than text.
        byte[] data = {1, 2, 0, -3, 42};
        Cocos2dxActivity.saveDataPrefer("slot1", data, data.length);
        TestSupport.idle();
        assertArrayEquals(data, Cocos2dxActivity.readDataPrefer("slot1"));
        assertEquals(5, Cocos2dxActivity.readDataPreferSize("slot1"));

        Cocos2dxActivity.deleteDataPrefer("slot1");
        // After deletion, the read returns null and the size returns 0.
        assertNull(Cocos2dxActivity.readDataPrefer("slot1"));
        assertEquals(0, Cocos2dxActivity.readDataPreferSize("slot1"));
    }

    @Test
    public void deviceAndAppInfo() {
        RocActivity game = TestSupport.startGame();
        // Twice the text at the same font and size must measure wider.
        int narrow = Cocos2dxActivity.getStringWidth("ab", "sans-serif", 20, 49);
        assertTrue(narrow > 0);
        assertTrue(Cocos2dxActivity.getStringWidth("abab", "sans-serif", 20, 51) > narrow);

        // The expansion file is expected at Android/obb/<package>/main.1.<package>.obb.
        assertTrue(Cocos2dxActivity.getExpanstionDir().endsWith("/Android/obb/" + game.getPackageName() + "/main.1."
                + game.getPackageName() + ".obb"));
        assertEquals("10", Cocos2dxActivity.getAppVersionServerCode());
        // USA is the three-letter country code of the default US locale.
        assertEquals("USA", Cocos2dxActivity.getLocaleCountryCodeIOS3());
    }

    @Test
    public void seoulOffsetsAndDaysInASeoulMonth() throws Exception {
        // dateToLongLong reads yyyyMMddHHmmss and returns seconds, so the value is scaled to
        // milliseconds for longlongToDate. Formatting it with two patterns gives back the same
        // wall-clock time, and unparseable input yields 0.
        long t = Cocos2dxActivity.dateToLongLong("20240301093000") * 1000;
        assertEquals("2024-03-01 09:30", Cocos2dxActivity.longlongToDate("yyyy-MM-dd HH:mm", t));
        assertEquals("2024/03/01", Cocos2dxActivity.longlongToDate("yyyy/MM/dd", t));
        assertEquals(t / 1000, Cocos2dxActivity.dateToLongLong("20240301093000"));
        assertEquals(0, Cocos2dxActivity.dateToLongLong("not a date"));
        TimeZone before = TimeZone.getDefault();
        try {
            // With the default zone at UTC, Seoul's +9 h offset is 32400 s. One second of slack
            // allows for the clock ticking between readings.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertTrue(Math.abs(Cocos2dxActivity.getDefTimeWithSeoul() - 9 * 3600) <= 1);
            // Thirty minutes after the epoch is 09:30 in Asia/Seoul, as the JSON shows.
            assertEquals("{\"hour\":9,\"minute\":30}", Cocos2dxActivity.getTimeZoneTime("Asia/Seoul", 30 * 60 * 1000L));
            // A Seoul time in March with offset 0 gives 31 days. The last minute of January with
            // offset 1 gives 29, the leap-year February, so the second argument moves forward by
            // months.
            assertEquals(31, Cocos2dxActivity.getNumberOfDaysInAMonth(seoul("20240301050000"), 0));
            assertEquals(29, Cocos2dxActivity.getNumberOfDaysInAMonth(seoul("20240131235900"), 1));

            // Pacific/Kiritimati is UTC+14, five hours ahead of Seoul's +9, so the adjustment is 5
            // h in milliseconds, with the sign of the argument.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            assertEquals(-5 * 3600 * 1000L, Cocos2dxActivity.getLocalAdjustTime(-1));
            assertEquals(5 * 3600 * 1000L, Cocos2dxActivity.getLocalAdjustTime(1));

            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // New York in July is on daylight time, UTC-4, so 12:00 UTC becomes 08:00 local.
            assertEquals("20240701080000", Utils.convertUtcToLocal("20240701120000"));
            SimpleDateFormat hourMinute = new SimpleDateFormat("HHmm", Locale.US);
            // The local HHmm is sampled both before and after the call, so a minute that rolls
            // over in between still passes.
            String earlier = hourMinute.format(new Date());
            String local = Cocos2dxActivity.getLocalTime();
            assertTrue(local, local.equals(earlier) || local.equals(hourMinute.format(new Date())));
            SimpleDateFormat seoulMinute = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            seoulMinute.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            // Builds 09:00 Seoul time on today's default-zone date and formats it as local HHmm;
            // the helper must return the same string for input 0900.
            String nineInSeoul = hourMinute.format(seoulMinute.parse(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "0900"));
            assertEquals(nineInSeoul, Cocos2dxActivity.getLocalTime_ForDailyEventTime("0900", 0));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    /** Seconds since the epoch of a Seoul wall-clock time. */
    private static long seoul(String time) throws Exception {
        // Parsed in Asia/Seoul whatever the default zone, which the calling test changes.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.parse(time).getTime() / 1000;
    }

    @Test
    public void stringHelpers() {
        TestSupport.startGame();
        // %1$@ takes the first string argument and %2$d the second. The literal backslash-n in the
        // pattern becomes a real newline, and %% becomes a single percent sign.
        assertEquals("Tom's castle has 3 towers\n100%",
                Cocos2dxActivity.getFotmaterString("%1$@'s castle has %2$d towers\\n100%%", new String[] {"Tom", "3"}, 2));
        // A space becomes %20, not +, and é becomes its two UTF-8 bytes, while / and ~ are left as
        // they are.
        assertEquals("a%20b/%C3%A9%3C%22%7B~", Cocos2dxActivity.stringByAddingPercentEscapesUsingEncoding("a b/é<\"{~"));
        // Decoding turns + into a space and %2F into a slash.
        assertEquals("a b/é", Cocos2dxActivity.decodeString("a+b%2F%C3%A9"));
        assertEquals("50％ off", Cocos2dxActivity.getBase64Decode(Cocos2dxActivity.getBase64Encode("50% off")));
        assertEquals("Hello", Cocos2dxActivity.capitalizedString("hELLO"));
        // Keeps the first three characters.
        assertEquals("abc", Cocos2dxActivity.getShotString("abcdef", 3));
    }

    @Test
    public void savedLanguageAppliesAtStartAndTheProcessEnds() {
        Locale before = Locale.getDefault();
        try {
            // The saved value "1" is expected to select Korean, reported as language code ko and
            // index 1.
            byte[] korean = "1".getBytes();
            Utils.saveDataPrefer(RuntimeEnvironment.getApplication(), "GAME_LANGUAGE_TYPE", korean, korean.length);
            TestSupport.startGame();
            assertEquals("ko", Cocos2dxActivity.getCurrentLanguage());
            assertEquals(1, Cocos2dxActivity.getDefaultLanguage());
        } finally {
            // Starting the game with a saved language can change the default locale, so it is
            // restored before later tests run.
            Locale.setDefault(before);
        }
        // ShadowProcess records the kill rather than ending the test JVM, so wasKilled can check
        // it.
        Cocos2dxActivity.terminateProcess();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
