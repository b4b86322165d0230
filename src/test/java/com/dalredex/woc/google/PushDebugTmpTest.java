package com.dalredex.woc.google;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gcm.GCMRegistrar;
import com.dalredex.woc.google.datamanager.Datamanager;

@RunWith(RobolectricTestRunner.class)
public class PushDebugTmpTest {
    @Test
    public void debug() throws Exception {
        TestSupport.startGame();
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.cocos2dx.lib.Cocos2dxActivity.gcmRegister();
        System.out.println("DBG started before idle " + shadowOf(app).getAllStartedServices());
        for (int i = 0; i < 5; i++) {
            TestSupport.idle();
            System.out.println("DBG started " + shadowOf(app).getAllStartedServices() + " id=" + GCMRegistrar.getRegistrationId(app) + " dm=" + Datamanager.getInstance().getGcmRegId() + " h=" + Datamanager.getInstance().getHandler());
            Thread.sleep(200);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) System.out.println("DBG thread " + t.getName());
    }
}
