/*
 * Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm): only the members the
 * app calls. register asks the push service (standin.PushService under the host) for a registration
 * id; the service's answer comes back as a REGISTRATION intent that GCMBaseIntentService stores here.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

public final class GCMRegistrar {
    /** The package of the push service on the device. */
    static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_APP = "app";
    static final String EXTRA_SENDER = "sender";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the device has no push service to register with. */
    public static void checkDevice(Context context) {
        if (context.getPackageManager().resolveService(registerIntent(), 0) == null) {
            throw new UnsupportedOperationException("Device has no push service (" + PUSH_SERVICE_PACKAGE + ")");
        }
    }

    /** Throws IllegalStateException unless the manifest names a receiver for the library's intents. */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        String[] actions = {ACTION_REGISTRATION, ACTION_RECEIVE};
        for (String action : actions) {
            Intent intent = new Intent(action).addCategory(packageName).setPackage(packageName);
            if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver for action " + action + " and category " + packageName);
            }
        }
    }

    /** The stored registration id, or "" while the app is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /** Asks the push service for a registration id; the answer reaches the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        final Context app = context.getApplicationContext();
        final String sender = TextUtils.join(",", senderIds);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                app.unbindService(this);
                Message request = Message.obtain();
                Bundle data = new Bundle();
                data.putString(EXTRA_APP, app.getPackageName());
                data.putString(EXTRA_SENDER, sender);
                request.setData(data);
                try {
                    if (service == null) {
                        throw new RemoteException("no push service");
                    }
                    new Messenger(service).send(request);
                } catch (RemoteException e) {
                    serviceNotAvailable(app);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!app.bindService(registerIntent(), connection, Context.BIND_AUTO_CREATE)) {
            serviceNotAvailable(app);
        }
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static void serviceNotAvailable(Context app) {
        Intent intent = new Intent(ACTION_REGISTRATION).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        intent.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
        app.sendBroadcast(intent);
    }

    private static Intent registerIntent() {
        return new Intent(ACTION_REGISTER).setPackage(PUSH_SERVICE_PACKAGE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
