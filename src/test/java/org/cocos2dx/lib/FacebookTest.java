/*
 * Runs the game's Facebook calls on Cocos2dxActivity against an account described by the
 * fb.account system property. The property takes the form id:name:friendId=name,... and the tests
 * check the native callback each call produces. call marks the native log, runs the action and
 * returns the line awaitNative reports for the named callback, so each assertion sees only that
 * call's result. After every test the session is closed and the property cleared, so no login
 * carries over into the next test.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalredex.woc.google.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @After
    public void signOut() {
        Cocos2dxActivity.setSessionClose();
        System.clearProperty("fb.account");
    }

    private static String call(Runnable call, String callback) {
        TestSupport.mark();
        call.run();
        return TestSupport.awaitNative(callback);
    }

    @Test
    public void loginThenMeGraphFriendsPermissionsAndShareReachTheGame() {
        // Alice (1001) has two friends, Bob (1002) and Carol (1003).
        System.setProperty("fb.account", "1001:Alice:1002=Bob,1003=Carol");
        TestSupport.startGame();
        call(new Runnable() { public void run() {
            Cocos2dxActivity.openActiveSessionWithPermissions(true, "public_profile:user_friends");
        } }, "onOpenSessionWithAllowLoginUI");
        assertTrue(Cocos2dxActivity.isFBSessionOpen());
        assertEquals("100000000000000", Cocos2dxActivity.getFBAppID());
        assertFalse(Cocos2dxActivity.currentAccessToken().isEmpty());

        // The me request reports the id and name, followed by an empty third field.
        assertEquals("onStartWithCompletionHandler(1001, Alice, )", call(new Runnable() { public void run() {
            Cocos2dxActivity.startWithCompletionHandler("me", "");
        } }, "onStartWithCompletionHandler"));
        assertTrue(call(new Runnable() { public void run() {
            Cocos2dxActivity.requestFB2FriendList("me/friends", "");
        } }, "onRequestFB2FriendList").contains("{\"id\":\"1003\",\"name\":\"Carol\"}"));
        String friends = call(new Runnable() { public void run() {
            Cocos2dxActivity.getFBRequestFriendList(3, "me/friends?fields=id,name");
        } }, "onFBRequestFriendList");
        // Bob comes first in the list. The last number in the callback is 0 for the player's own
        // friends and 100 when the request asks for another user's friends.
        assertTrue(friends, friends.startsWith("onFBRequestFriendList(3, {\"data\":[{\"id\":\"1002\",\"name\":\"Bob\"}"));
        assertTrue(friends, friends.endsWith(", 0)"));
        assertTrue(call(new Runnable() { public void run() {
            Cocos2dxActivity.getFBRequestFriendList(4, "1002/friends");
        } }, "onFBRequestFriendList").endsWith(", 100)"));

        // Both permission calls pass their two tags back. The last field is 0 for
        // requestMePermissions and 1 for requestPublishPermissions, and the session stays open
        // afterwards.
        assertEquals("onRequestPublishPermissions(7, 8, 0, 0)", call(new Runnable() { public void run() {
            Cocos2dxActivity.requestMePermissions(7, 8);
        } }, "onRequestPublishPermissions"));
        assertEquals("onRequestPublishPermissions(5, 6, 0, 1)", call(new Runnable() { public void run() {
            Cocos2dxActivity.requestPublishPermissions(5, 6);
        } }, "onRequestPublishPermissions"));
        assertTrue(Cocos2dxActivity.isFBSessionOpen());

        assertTrue(call(new Runnable() { public void run() {
            Cocos2dxActivity.fbSharer("http://127.0.0.1/a", "http://127.0.0.1/a.png", "about", "title");
        } }, "onSharer").startsWith("onSharer(1001_"));
    }

    @Test
    public void requestDialogSendsAppRequestsThatCanBeListedFetchedAndCleared() {
        System.setProperty("fb.account", "1001:Alice:1002=Bob");
        TestSupport.startGame();
        call(new Runnable() { public void run() {
            Cocos2dxActivity.openActiveSessionWithPermissions(true, "public_profile");
        } }, "onOpenSessionWithAllowLoginUI");

        final String url = call(new Runnable() { public void run() {
            Cocos2dxActivity.sendRequest("apprequests", 1001L, "a gift");
        } }, "dialogCompleteWithUrl");
        // The dialog's completion URL carries the new request number and the URL-escaped recipient
        // parameter to[0]=1001.
        assertTrue(url, url.matches("dialogCompleteWithUrl\\(fbconnect://success\\?.*\\brequest=\\d+.*") && url.contains("to%5B0%5D=1001"));
        // The listed request id is the dialog's request number joined to the recipient id with an
        // underscore.
        final String requestId = url.replaceAll(".*\\brequest=(\\d+).*", "$1") + "_1001";
        String list = call(new Runnable() { public void run() {
            Cocos2dxActivity.getFBRequestAppRequestList(2, "me/apprequests");
        } }, "onFBRequestAppRequestList");
        // Each listed request carries its data as a JSON string escaped inside the outer JSON.
        assertTrue(list, list.contains("\"id\":\"" + requestId + "\"") && list.contains("\"data\":\"{\\\"Jewel\\\":\\\"1\\\"}\""));
        assertTrue(call(new Runnable() { public void run() {
            Cocos2dxActivity.notificationGet(requestId, 1, 9);
        } }, "onFBRequestAppRequestList").matches("onFBRequestAppRequestList\\(9, \\{\"id\":\"" + requestId + "\".*, 0\\)"));

        // After the clear, the list comes back empty with status 0.
        Cocos2dxActivity.notificationClear(requestId, 1);
        assertEquals("onFBRequestAppRequestList(2, {\"data\":[]}, 0)", call(new Runnable() { public void run() {
            Cocos2dxActivity.getFBRequestAppRequestList(2, "me/apprequests");
        } }, "onFBRequestAppRequestList"));
    }

    @Test
    public void withoutAccountLoginPermissionsAndShareEndCancelled() {
        TestSupport.startGame();
        TestSupport.mark();
        // Without an account the login never calls back. So instead of awaitNative, the test uses
        // mark, then idle, then a scan of the native lines since the mark.
        Cocos2dxActivity.openActiveSessionWithPermissions(true, "public_profile");
        TestSupport.idle();
        assertFalse(Cocos2dxActivity.isFBSessionOpen());
        assertEquals("", Cocos2dxActivity.currentAccessToken());
        for (String line : TestSupport.nativeLinesSinceMark()) {
            assertFalse(line, line.startsWith("onOpenSessionWithAllowLoginUI("));
        }
        // Permission requests still call back, with 0 in the last field, and sharing ends in
        // onSharerDidCancel.
        assertEquals("onRequestPublishPermissions(5, 6, 0, 0)", call(new Runnable() { public void run() {
            Cocos2dxActivity.requestPublishPermissions(5, 6);
        } }, "onRequestPublishPermissions"));
        call(new Runnable() { public void run() {
            Cocos2dxActivity.fbSharer("http://127.0.0.1/a", "http://127.0.0.1/a.png", "about", "title");
        } }, "onSharerDidCancel");
    }
}
