/*
 * Drives the game's static Play Games calls (login, logout, relogin, achievements, scores,
 * leaderboard) and checks the native callbacks and started activities they produce. The player and
 * the achievement definitions come from the gms.player and gms.achievements system properties. The
 * After method clears both so that no player leaks into the next test. Each step marks the native
 * log before a call, so awaitNative matches only the lines that call causes.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.TestSupport;
import com.google.android.gms.games.internal.LocalGames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @After
    public void clearSettings() {
        System.clearProperty("gms.player");
        System.clearProperty("gms.achievements");
    }

    /**
     * The player setting has the form id:name, as p1:Player One turning into p1 and Player One in
     * the callback shows. The achievement setting defines one plain achievement and one with 10
     * total steps. The user-cancelled flag is reset before login because, once it is set, a plain
     * login stays quiet.
     */
    private static RocActivity startSignedIn(String player) {
        System.setProperty("gms.player", player);
        System.setProperty("gms.achievements", "first,steps=10");
        RocActivity game = TestSupport.startGame();
        Cocos2dxActivity.gsSetUserCanceled(false);
        TestSupport.mark();
        Cocos2dxActivity.gsLogin();
        return game;
    }

    /** Reloads the achievements as the game does until the JSON it gets contains the text. */
    private static void awaitAchievements(String text) {
        // Up to 50 reloads, each waiting for one onAchievementsLoaded line, so a change that is
        // applied late shows up in a later round.
        for (int i = 0; i < 50; i++) {
            TestSupport.mark();
            Cocos2dxActivity.gsLocalPlayerAuthentication();
            if (TestSupport.awaitNative("onAchievementsLoaded").contains(text)) {
                return;
            }
        }
        fail("no achievements with " + text);
    }

    @Test
    public void loginReachesPlayerAndAchievementsAndLogoutCancels() {
        startSignedIn("p1:Player One");
        assertEquals("onLocalPlayerAuthenticationChanged(true, p1, Player One)",
                TestSupport.awaitNative("onLocalPlayerAuthenticationChanged"));
        assertEquals("onAchievementsLoaded([{\"achievementId\":\"first\",\"type\":0,\"state\":1},"
                + "{\"achievementId\":\"steps\",\"type\":1,\"state\":1,\"currentSteps\":0,\"totalSteps\":10}])",
                TestSupport.awaitNative("onAchievementsLoaded"));
        assertTrue(Cocos2dxActivity.gsIsLogin());

        TestSupport.mark();
        Cocos2dxActivity.gsLogOut();
        // Logout reports an unauthenticated player with an empty id and name, followed by a
        // cancellation callback.
        assertEquals("onLocalPlayerAuthenticationChanged(false, , )", TestSupport.awaitNative("onLocalPlayerAuthenticationChanged"));
        TestSupport.awaitNative("onGsCancelled");
        assertFalse(Cocos2dxActivity.gsIsLogin());
    }

    @Test
    public void withoutPlayerSignInIsCancelledAndLoginStaysQuietUntilRelogin() {
        TestSupport.startGame();
        Cocos2dxActivity.gsSetUserCanceled(false);
        TestSupport.mark();
        Cocos2dxActivity.gsLogin();
        assertEquals("onLocalPlayerAuthenticationChanged(false, , )", TestSupport.awaitNative("onLocalPlayerAuthenticationChanged"));
        assertTrue(Cocos2dxActivity.gsIsLoginUserCanceled());

        // A player is now available, but a plain login must still send no authentication callback
        // because the earlier cancel set the user-cancelled flag. Only gsReLogin then signs the
        // player in.
        System.setProperty("gms.player", "p2:Second");
        TestSupport.mark();
        Cocos2dxActivity.gsLogin();
        TestSupport.idle();
        for (String line : TestSupport.nativeLinesSinceMark()) {
            assertFalse(line, line.startsWith("onLocalPlayerAuthenticationChanged("));
        }
        assertFalse(Cocos2dxActivity.gsIsLogin());

        Cocos2dxActivity.gsReLogin();
        assertEquals("onLocalPlayerAuthenticationChanged(true, p2, Second)", TestSupport.awaitNative("onLocalPlayerAuthenticationChanged"));
    }

    @Test
    public void incrementRaisesStepsOnlyToAHigherTargetUnlockAndScoresAreKept() {
        RocActivity game = startSignedIn("p3:Third");
        TestSupport.awaitNative("onAchievementsLoaded");

        Cocos2dxActivity.gsIncrementAchievement("steps", 5);
        awaitAchievements("\"currentSteps\":5,");
        // The step count only moves up to a higher value. After it reaches 5, the value 3 leaves
        // it at 5 and the value 7 raises it to 7, so the expected JSON shows 7 rather than a sum
        // of 15.
        Cocos2dxActivity.gsIncrementAchievement("steps", 3);
        Cocos2dxActivity.gsIncrementAchievement("steps", 7);
        Cocos2dxActivity.gsUnlockAchievement("first");
        awaitAchievements("{\"achievementId\":\"first\",\"type\":0,\"state\":0},"
                + "{\"achievementId\":\"steps\",\"type\":1,\"state\":1,\"currentSteps\":7,");

        Cocos2dxActivity.gsSubmitScore("board", 1200);
        Cocos2dxActivity.gsShowLeaderboard();
        TestSupport.idle();
        ShadowActivity.IntentForResult started;
        // Skips every other activity started for result until the one with request code 50001,
        // whose extras carry the submitted scores.
        do {
            started = shadowOf(game).getNextStartedActivityForResult();
        } while (started.requestCode != 50001);
        assertEquals(1200L, started.intent.getBundleExtra(LocalGames.EXTRA_SCORES).getLong("board"));
    }
}
