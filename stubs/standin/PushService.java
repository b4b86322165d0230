/*
 * Stand-in for the GCM push service (the device's push service app and the servers behind it). It
 * answers a registration request from the GCM library with an id made from the sender id and the app's
 * package, delivers a push sent to that id as the RECEIVE intent, and can drop a registration.
 * Intents go to the app as the push service sends them (REGISTRATION / RECEIVE, category = the app's
 * package); a Delivery set by the host decides how they reach the app's receiver and service.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PushService extends Handler {
    public static final String PACKAGE = "com.google.android.gsf";
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** How an intent of the push service reaches the app. */
    public interface Delivery {
        void deliver(Context context, Intent intent);
    }

    /** On a device: a broadcast that only holders of the app's C2D_MESSAGE permission receive. */
    public static final Delivery BROADCAST = new Delivery() {
        @Override
        public void deliver(Context context, Intent intent) {
            context.sendBroadcast(intent, intent.getPackage() + ".permission.C2D_MESSAGE");
        }
    };

    private static PushService current;

    private final Context context;
    private final Delivery delivery;
    private final Map<String, String> packageOfId = new HashMap<String, String>();
    private final Map<String, String> idOfApp = new HashMap<String, String>();
    private int registrations;

    public PushService(Context context, Delivery delivery) {
        super(Looper.getMainLooper());
        this.context = context;
        this.delivery = delivery;
        current = this;
    }

    /** The push service made last (the one the host installed). */
    public static PushService current() {
        return current;
    }

    /** The binder the GCM library's register request is sent to. */
    public IBinder binder() {
        return new Messenger(this).getBinder();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        register(data.getString("app"), data.getString("sender"));
    }

    /** Registers the app for the sender; the app gets the id (the same one again for the same pair). */
    private void register(String packageName, String sender) {
        Intent answer = intent(ACTION_REGISTRATION, packageName);
        if (sender == null || !sender.matches("[0-9]+(,[0-9]+)*")) {
            answer.putExtra("error", "INVALID_SENDER");
        } else {
            String key = packageName + "/" + sender;
            String id = idOfApp.get(key);
            if (id == null) {
                id = makeId(key + "/" + (++registrations));
                idOfApp.put(key, id);
                packageOfId.put(id, packageName);
            }
            answer.putExtra("registration_id", id);
        }
        delivery.deliver(context, answer);
    }

    /** Drops every registration of the app and tells it so. */
    public void unregister(String packageName) {
        packageOfId.values().removeAll(Collections.singleton(packageName));
        idOfApp.keySet().removeIf(key -> key.startsWith(packageName + "/"));
        delivery.deliver(context, intent(ACTION_REGISTRATION, packageName).putExtra("unregistered", packageName));
    }

    /** Sends a push with the given data to a registration id; false when the id is unknown. */
    public boolean send(String registrationId, Bundle data) {
        String packageName = packageOfId.get(registrationId);
        if (packageName == null) {
            return false;
        }
        Intent push = intent(ACTION_RECEIVE, packageName);
        push.putExtras(data);
        delivery.deliver(context, push);
        return true;
    }

    private static Intent intent(String action, String packageName) {
        return new Intent(action).addCategory(packageName).setPackage(packageName);
    }

    private static String makeId(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
