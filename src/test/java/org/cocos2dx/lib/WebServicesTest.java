/*
 * Calls the game's static web-service entries and checks both the requests the web server records
 * and the native callbacks that come back. One web server on a free port, serving files from a
 * temporary folder, is started for the class. Before each test the game starts and the native log
 * is marked, so sinceMark and awaitNative see only that test's output. The helpers idle the main
 * looper between sleeps because results arrive asynchronously and may be posted to it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.datamanager.Datamanager;
import com.dalredex.woc.google.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServer;

/** The game's web services (chat, world chat, logs, downloads, thumbnails) against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
    private static File folder;
    private static int port;

    @Before
    public void startGame() throws Exception {
        // Runs once per class: port 0 picks a free port, and the nonzero port stored afterwards
        // makes later tests skip this block.
        if (port == 0) {
            folder = Files.createTempDirectory("web").toFile();
            port = WebServer.start(0, folder);
        }
        TestSupport.startGame();
        TestSupport.mark();
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    private static String sinceMark() {
        return String.join("\n", TestSupport.nativeLinesSinceMark());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s in all. It returns without failing, so callers
        // assert on the outcome afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            TestSupport.idle();
            Thread.sleep(20);
        }
    }

    private static List<Map<String, String>> awaitRecords(String path) throws InterruptedException {
        await(() -> !WebServer.records(port, path).isEmpty());
        return WebServer.records(port, path);
    }

    @Test
    public void chatAnswersThePostedLinesAsPlist() {
        Cocos2dxActivity.sendChatURL(url("/chat"), "CountryID=71&ChatMsg=first&TrnID=5");
        TestSupport.awaitNative("onConnectionChatDidFinishLoading");
        // Marking after the first answer keeps only the second request's output. Its plist holds
        // both posted lines, a count of 2 and the latest TrnID.
        TestSupport.mark();
        Cocos2dxActivity.sendChatURL(url("/chat"), "CountryID=71&ChatMsg=second&TrnID=6");
        TestSupport.awaitNative("onConnectionChatDidFinishLoading");
        String plist = sinceMark();
        assertTrue(plist, plist.startsWith("onConnectionChat(<?xml"));
        assertTrue(plist, plist.contains("<key>TrnID</key><string>6</string>"));
        assertTrue(plist, plist.contains("<key>count</key><string>2</string>"));
        assertTrue(plist, plist.contains("<key>ChatMsg</key><string>first</string>"));
        assertTrue(plist, plist.contains("<key>ChatMsg</key><string>second</string>"));
    }

    @Test
    public void chatAnswerWithoutCountsIsAnError() {
        // A post carrying only ChatMsg must end in the error callback, with no onConnectionChat
        // line logged before it.
        Cocos2dxActivity.sendChatURL(url("/chat"), "ChatMsg=nowhere");
        TestSupport.awaitNative("onConnectionChatError");
        assertFalse(sinceMark(), sinceMark().contains("onConnectionChat("));
    }

    @Test
    public void worldChatAnswersTheDecodedText() {
        Cocos2dxActivity.sendWorldChatURL(url("/worldchat"), "ChatMsg=hola&CountryName=Kr");
        String line = TestSupport.awaitNative("onConnectionWorldChat");
        assertTrue(line, line.contains("\"ChatMsg\":\"hola\",\"NoticeFlag\":\"0\""));
        TestSupport.awaitNative("onConnectionWorldChatDidFinishLoading");
    }

    @Test
    public void logPostsReachTheServer() throws Exception {
        Cocos2dxActivity.sendIAPLog(url("/log/iap"), 1, 2, 30, 4001, 500L, 60, 7, 82L, 9, "m10", 1);
        Map<String, String> iap = awaitRecords("/log/iap").get(0);
        assertEquals("4001", iap.get("ItemID"));
        assertEquals("82", iap.get("CountryID"));
        assertEquals("m10", iap.get("MsgID"));
        assertEquals("1", iap.get("Platform"));
        Cocos2dxActivity.selectorSendNewLog("kind=7&empty=", url("/log/new"));
        // The empty parameter is recorded as -1, and the whole record matches only if the
        // parameters keep their posted order.
        assertEquals("{kind=7, empty=-1}", awaitRecords("/log/new").get(0).toString());
    }

    @Test
    public void pushRequestsReachTheServer() throws Exception {
        Cocos2dxActivity.sendPushURL(url("/push/city"), 2, "b1", 3, "KR", "Seoul", 44L, "JP", "Tokyo", 1);
        Map<String, String> city = awaitRecords("/push/city").get(0);
        assertEquals("Tokyo", city.get("to_city_name"));
        assertEquals("44", city.get("to_country_id"));
        Cocos2dxActivity.sendPushUrlFB(url("/push/fb"), 5, "b2", 3, 44L, 9001L, "Ann", 0);
        assertEquals("9001", awaitRecords("/push/fb").get(0).get("to_fb_id"));
    }

    @Test
    public void debugCallIsSentOnlyAboveLogLevelZero() throws Exception {
        // Log level 0 must suppress the first call. The second call goes out only after the new
        // level has reached the Datamanager, so exactly one call, with d=on, is recorded.
        Datamanager.getInstance().setLogLevel(0);
        Cocos2dxActivity.sendDebugCall(url("/GoogleLogin.php"), "off");
        Cocos2dxActivity.setLogLevel(1);
        await(() -> Datamanager.getInstance().getLogLevel() == 1);
        Cocos2dxActivity.sendDebugCall(url("/GoogleLogin.php"), "on");
        List<Map<String, String>> calls = awaitRecords("/GoogleLogin.php");
        assertEquals(1, calls.size());
        assertEquals("on", calls.get(0).get("d"));
    }

    @Test
    public void downloadReportsProgressAndWritesTheFile() throws Exception {
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 'x');
        // 2500 bytes of 'x' are served as list.plist. The download must report 2500 of 2500 and
        // write the same bytes to temp.plist in the app's file folder.
        Files.write(new File(folder, "list.plist").toPath(), data);
        Cocos2dxActivity.downloadWebFile(url("/files/list.plist"), "/sdcard/game", "list.plist");
        // Waits until message 36 is queued on the game's handler before idling through the
        // callbacks.
        for (int i = 0; i < 500 && !Datamanager.getInstance().getHandler().hasMessages(36); i++) {
            Thread.sleep(20);
        }
        TestSupport.awaitNative("onconnectionDidFinishLoading");
        assertTrue(sinceMark(), sinceMark().endsWith("onconnectionStatus(2500, 2500)\nonconnectionDidFinishLoading()"));
        assertArrayEquals(data, Files.readAllBytes(new File(Utils.getAppFileDir(), "temp.plist").toPath()));

        // For a file that the server folder does not hold, the error line must name the requested
        // path.
        Cocos2dxActivity.downloadWebFile(url("/files/none.plist"), "/sdcard/game", "none.plist");
        String error = TestSupport.awaitNative("onconnectionError");
        assertTrue(error, error.contains("/files/none.plist"));
    }

    @Test
    public void thumbnailsReachTheGameAsJpeg() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder, "face.jpg"));
        // An 8x8 bitmap compressed as JPEG gives real JPEG bytes for the server to return.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Cocos2dxActivity.loadThumbnail(url("/files/face.jpg"), "u1");
        assertJpeg("u1", TestSupport.awaitNative("onLoadthumbnail"));
        TestSupport.mark();
        // The invite variant reports through the same onLoadthumbnail callback, hence the new mark
        // before it.
        Cocos2dxActivity.loadthumbnail_ForInvite(url("/files/face.jpg"), "u2");
        assertJpeg("u2", TestSupport.awaitNative("onLoadthumbnail"));
    }

    /** The native log shows bytes as "count:text"; a JPEG starts FF D8 FF E0 00 10 "JFIF". */
    private static void assertJpeg(String userID, String line) {
        // Group 1 is the byte count in front of the logged text and group 2 is the last argument,
        // and the two must be equal.
        Matcher m = Pattern.compile("onLoadthumbnail\\(" + userID + ", (\\d+):\uFFFD{4}\\.\\.JFIF.*, (\\d+)\\)").matcher(line);
        assertTrue(line, m.matches());
        assertEquals(m.group(1), m.group(2));
    }
}
