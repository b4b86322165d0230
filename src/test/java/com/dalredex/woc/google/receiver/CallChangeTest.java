/*
 * Checks that while a call is ringing, bringing the game back to the foreground leaves it marked
 * as in the background. Once the call ends, the same return clears that mark.
 */
package com.dalredex.woc.google.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.datamanager.Datamanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CallChangeTest {

    @Test
    public void ringingKeepsResumeFromActivatingTheGameUntilIdle() {
        ActivityController<RocActivity> game = TestSupport.launch(0x20000);
        Application app = RuntimeEnvironment.getApplication();
        // One phone-state broadcast is delivered before any call state is set. After it,
        // isIncomingCall follows states set on the shadow telephony service with no further
        // broadcast.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TestSupport.idle();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Datamanager.getInstance().isIncomingCall());
        // A full pause-to-resume cycle, as when the user returns to the game.
        game.pause().stop().restart().start().resume();
        assertTrue(Datamanager.getInstance().isBackground());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Datamanager.getInstance().isIncomingCall());
        game.pause().stop().restart().start().resume();
        assertFalse(Datamanager.getInstance().isBackground());
    }
}
