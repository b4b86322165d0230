/*
 * Stand-in for GCMBroadcastReceiver of the GCM client library (com.google.android.gcm): the receiver
 * the manifest names for the push service's REGISTRATION and RECEIVE intents. It hands each intent to
 * the app's service <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
