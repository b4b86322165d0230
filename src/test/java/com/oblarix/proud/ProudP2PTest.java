/*
 * Connects two game clients to a locally started GameServer: one through
 * Cocos2dxActivity.connectProudNet, the other as a separate PN_GameClient. The test then polls
 * until the server has logged a hole-punch success and each NetClient holds a RemotePeer for the
 * other with no connection trial pending.
 */
package com.oblarix.proud;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.proudnet.PN_GameClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProudP2PTest {

    @Test
    public void twoGameClientsCompleteHolePunching() throws Exception {
        int port = GameServer.startGame(0);
        TestSupport.startGame();
        TestSupport.mark();
        assertTrue(Cocos2dxActivity.connectProudNet("127.0.0.1", port, 1));
        // Blocks until the join callback shows up among the native calls made since mark.
        TestSupport.awaitNative("onJoinServerComplete");
        PN_GameClient other = new PN_GameClient(new Handler(Looper.getMainLooper()));
        assertTrue(other.connect("127.0.0.1", port));

        NetClient a = Cocos2dxActivity.gameClient.thread.client;
        NetClient b = other.thread.client;
        RemotePeer aToB = null;
        RemotePeer bToA = null;
        String success = null;
        // Polls every 50 ms for at most ten seconds, keeping the last NotifyP2PHolepunchSuccess
        // record seen. It leaves early only once that record exists and both peers have cleared
        // their trial context; otherwise the asserts below report the failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            aToB = a.getPeerByHostID(b.getLocalHostID());
            bToA = b.getPeerByHostID(a.getLocalHostID());
            for (String record : GameServer.records(port)) {
                success = record.startsWith("NotifyP2PHolepunchSuccess ") ? record : success;
            }
            if (success != null && aToB != null && bToA != null
                    && aToB.p2pConnectionTrialContext == null && bToA.p2pConnectionTrialContext == null) {
                break;
            }
        }
        // The record must name both host IDs, each preceded by a space. The message shows the
        // record, or null if none arrived.
        assertTrue(String.valueOf(success), success != null && success.contains(" " + a.getLocalHostID())
                && success.contains(" " + b.getLocalHostID()));
        assertNull(aToB.p2pConnectionTrialContext);
        assertNull(bToA.p2pConnectionTrialContext);
        Cocos2dxActivity.disconnectProudNet(1);
        other.disconnect();
        GameServer.stop(port);
    }
}
