/*
 * Checks that a connectivity broadcast reaches the game's native onChangedNetwork callback and
 * updates the state and type the activity reports. The helper sets Robolectric's active network,
 * marks the native log, broadcasts the change and waits for the next callback line. The test
 * starts the game and the monitoring before any change, so that a receiver is registered when the
 * broadcast is sent.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalredex.woc.google.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    private static String change(int type, boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
        // Marking before the broadcast makes awaitNative look only at lines logged after this
        // point, so a callback left from an earlier change cannot be matched.
        TestSupport.mark();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return TestSupport.awaitNative("onChangedNetwork");
    }

    @Test
    public void connectivityChangesReachTheGameAndTheNetworkState() {
        TestSupport.startGame();
        Cocos2dxActivity.startNetWorkChangeMonitoring();
        TestSupport.idle();

        // A disconnected mobile network gives state 0 and a connected Wi-Fi network gives state 1,
        // while the reported type follows the network in both cases.
        assertEquals("onChangedNetwork(0)", change(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals(0, Cocos2dxActivity.getNetworkState());
        assertEquals(ConnectivityManager.TYPE_MOBILE, Cocos2dxActivity.getNetworkType());

        assertEquals("onChangedNetwork(1)", change(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(1, Cocos2dxActivity.getNetworkState());
        assertEquals(ConnectivityManager.TYPE_WIFI, Cocos2dxActivity.getNetworkType());
    }
}
