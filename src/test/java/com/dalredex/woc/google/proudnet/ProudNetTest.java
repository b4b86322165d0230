/*
 * Checks the game's two server connections, index 0 for the entry server and 1 for the game
 * server, against local servers. The tests cover joining, sending a command and getting its reply,
 * and which commands go encrypted. They also cover how a closed port, a protocol mismatch and a
 * server shutdown are reported. In the native log the error type is an ErrorType ordinal, and the
 * comment is empty on success.
 */
package com.dalredex.woc.google.proudnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalredex.woc.google.TestSupport;
import com.oblarix.proud.ErrorType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProudNetTest {
    private static int entryPort;
    private static int gamePort;

    @Before
    public void startGameAndServers() throws IOException {
        // The two shared servers start once for the whole class, on free ports picked through port
        // 0; each test then launches the game and marks the log.
        if (entryPort == 0) {
            entryPort = GameServer.startEntry(0);
            gamePort = GameServer.startGame(0);
        }
        TestSupport.startGame();
        TestSupport.mark();
    }

    @Test
    public void entryServerJoinSendReplyAndDisconnect() {
        assertTrue(Cocos2dxActivity.connectProudNet("127.0.0.1", entryPort, 0));
        assertEquals("onJoinServerComplete(0, , 0)", TestSupport.awaitNative("onJoinServerComplete"));
        assertTrue(Cocos2dxActivity.hasServerConnection(0));

        assertTrue(Cocos2dxActivity.sendProudNet("chat.get", "hello!".getBytes(StandardCharsets.UTF_8), 5, 0));
        // The server answers with the first len bytes reversed and prefixed by their count, so
        // hello! with length 5 comes back as 5:olleh.
        assertEquals("onExtensionResponse(chat.get, 5:olleh, 5, 0)", TestSupport.awaitNative("onExtensionResponse"));
        assertTrue(GameServer.records(entryPort).contains("chat.get secure"));

        Cocos2dxActivity.disconnectProudNet(0);
        assertFalse(Cocos2dxActivity.hasServerConnection(0));
    }

    @Test
    public void gameServerEncryptsOnlyPurchaseAndRewardCommands() {
        assertTrue(Cocos2dxActivity.connectProudNet("127.0.0.1", gamePort, 1));
        assertEquals("onJoinServerComplete(0, , 1)", TestSupport.awaitNative("onJoinServerComplete"));
        for (String cmd : new String[] {"iap.get", "jewel.get", "city.info"}) {
            // Marking per command makes each wait match this command's reply, not an earlier one.
            TestSupport.mark();
            assertTrue(Cocos2dxActivity.sendProudNet(cmd, new byte[] {'a', 'b'}, 2, 1));
            assertEquals("onExtensionResponse(" + cmd + ", 2:ba, 2, 1)", TestSupport.awaitNative("onExtensionResponse"));
        }
        List<String> records = GameServer.records(gamePort);
        // Only the last three records are compared, since the shared server keeps records from
        // earlier tests.
        assertEquals(Arrays.asList("iap.get secure", "jewel.get secure", "city.info plain"),
                records.subList(records.size() - 3, records.size()));
        Cocos2dxActivity.disconnectProudNet(1);
    }

    @Test
    public void closedPortIsReportedAsTimeout() throws IOException {
        // Opening and closing a socket yields a port with nothing listening; the failed connect
        // returns false and the game gets a TimeOut leave.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertFalse(Cocos2dxActivity.connectProudNet("127.0.0.1", closed.getLocalPort(), 0));
        assertEquals("onLeaveServer(" + ErrorType.TimeOut.ordinal() + ", , 0)", TestSupport.awaitNative("onLeaveServer"));
        assertFalse(Cocos2dxActivity.hasServerConnection(0));
    }

    @Test
    public void wrongProtocolVersionIsRefused() {
        // the entry client's protocol version at the game server
        assertTrue(Cocos2dxActivity.connectProudNet("127.0.0.1", gamePort, 0));
        String leave = TestSupport.awaitNative("onLeaveServer");
        // The connect call itself succeeded; the refusal arrives afterwards as a leave for
        // connection 0, with no join before it.
        assertTrue(leave, leave.startsWith("onLeaveServer(" + ErrorType.ProtocolVersionMismatch.ordinal() + ", "));
        assertTrue(leave, leave.endsWith(", 0)"));
        assertFalse(TestSupport.nativeLinesSinceMark().toString().contains("onJoinServerComplete"));
        assertFalse(Cocos2dxActivity.hasServerConnection(0));
        assertTrue(GameServer.records(gamePort).contains("refused a5089b6e-5c97-4c99-a193-1a7855637253"));
    }

    @Test
    public void serverClosingIsReportedAsRemoteDisconnect() throws IOException {
        // This test starts a server of its own, so stopping it leaves the shared game server up
        // for the other tests.
        int port = GameServer.startGame(0);
        assertTrue(Cocos2dxActivity.connectProudNet("127.0.0.1", port, 1));
        TestSupport.awaitNative("onJoinServerComplete");
        GameServer.stop(port);
        String leave = TestSupport.awaitNative("onLeaveServer");
        assertTrue(leave, leave.startsWith("onLeaveServer(" + ErrorType.DisconnectFromRemote.ordinal() + ", "));
        assertTrue(leave, leave.endsWith(", 1)"));
        assertFalse(Cocos2dxActivity.hasServerConnection(1));
    }
}
