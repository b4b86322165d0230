/*
 * Keeps the shared Datamanager's incoming-call flag in step with the phone's call state. Each
 * broadcast fetches the telephony service and registers one static listener for call-state
 * changes.
 */
package com.dalredex.woc.google.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalredex.woc.google.datamanager.Datamanager;

public class CallChangeReceiver extends BroadcastReceiver {
    
    /**
     * Static, so every onReceive reuses this same object instead of creating and registering
     * another listener.
     */
    private static PhoneStateListener listener;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        // One listener for the process; listening again with it replaces its registration. Only
        // the ringing state sets the incoming-call flag; idle and off-hook both clear it.
        if (listener == null) listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Datamanager.getInstance().setIncomingCall(true);
                        break;
                    default:
                        Datamanager.getInstance().setIncomingCall(false);
                        break;
                }

               // The base handler runs after the flag is already updated.
               super.onCallStateChanged(state, incomingNumber);
            }
        };
        // LISTEN_CALL_STATE is the only event requested, so onCallStateChanged is the only
        // callback this listener receives.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
