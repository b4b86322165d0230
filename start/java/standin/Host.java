/*
 * The host's part under Robolectric: what a phone's system and store apps would provide to this app
 * (the billing service, the push service). Used by the start command and by the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.SplashMinoraxisActivity;
import com.google.android.gcm.GCMBaseIntentService;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {
    private Host() {
    }

    /**
     * Starts the app the way the launcher does on a device whose GLES version is given (0x20000 is
     * 2.0): the manifest's launcher activity, its splash time, then the activity it starts.
     */
    public static ActivityController<RocActivity> launch(int glEsVersion) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        install(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashMinoraxisActivity splash = Robolectric.buildActivity(SplashMinoraxisActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashMinoraxisActivity.SPLASH_TIME_MS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<RocActivity> game = Robolectric.buildActivity(RocActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    public static void install(Application app) {
        installBilling(app);
        installPush(app);
    }

    /**
     * The store's billing service, registered for its bind intent: unpaid, with the catalogue of setting
     * billing.catalogue (env BILLING_CATALOGUE), "sku=price;sku=price", none by default. A buy intent's
     * broadcast is the store's purchase screen: its outcome goes back to the activity in front as the
     * result of the request that activity started.
     */
    static void installBilling(Application app) {
        billingStore = nextBillingStore != null ? nextBillingStore : new BillingStore(app, billingCatalogue());
        nextBillingStore = null;
        ComponentName name = new ComponentName(BillingStore.PACKAGE, BillingStore.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingStore.ACTION_BIND).setPackage(BillingStore.PACKAGE), name, billingStore);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).clearIntentFilterForService(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BillingStore.ACTION_BIND));
        if (billingApp == app) {
            return;
        }
        billingApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                frontActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent buy) {
                Activity activity = frontActivity;
                int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
                Instrumentation.ActivityResult result = billingStore.finishBuy(buy);
                shadowOf(activity).callOnActivityResult(requestCode, result.getResultCode(), result.getResultData());
            }
        }, new IntentFilter(BillingStore.ACTION_BUY));
    }

    /** Makes the next install register store as the billing service instead of the unpaid default. */
    public static void useBillingStore(BillingStore store) {
        nextBillingStore = store;
    }

    private static BillingStore nextBillingStore;
    private static BillingStore billingStore;
    private static Application billingApp;
    private static Activity frontActivity;

    private static Map<String, String> billingCatalogue() {
        String setting = System.getProperty("billing.catalogue", System.getenv("BILLING_CATALOGUE"));
        Map<String, String> catalogue = new LinkedHashMap<String, String>();
        for (String item : setting == null ? new String[0] : setting.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                catalogue.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
            }
        }
        return catalogue;
    }

    /**
     * The push service: the GCM library's register request binds to it, and what it sends reaches the
     * manifest's GCM receiver as a broadcast; the service that receiver starts is then run here, since
     * Robolectric only records started services.
     */
    static void installPush(final Application app) {
        shadowOf(app).grantPermissions(PUSH_SEND, app.getPackageName() + ".permission.C2D_MESSAGE");
        final Map<String, Service> running = new HashMap<String, Service>();
        PushService push = new PushService(app, new PushService.Delivery() {
            @Override
            public void deliver(Context context, Intent intent) {
                PushService.BROADCAST.deliver(context, intent);
                new Handler(Looper.getMainLooper()).post(() -> runStartedPushServices(app, running));
            }
        });
        ComponentName name = new ComponentName(PushService.PACKAGE, PushService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PushService.ACTION_REGISTER).setPackage(PushService.PACKAGE), name, push.binder());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(PushService.ACTION_REGISTER));
    }

    private static final String PUSH_SEND = "com.google.android.c2dm.permission.SEND";
    private static final Set<Intent> PUSH_INTENTS_RUN = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    private static int pushStartId;

    private static void runStartedPushServices(Application app, Map<String, Service> running) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (GCMBaseIntentService.class.isAssignableFrom(classOf(intent)) && PUSH_INTENTS_RUN.add(intent)) {
                Service service = running.get(intent.getComponent().getClassName());
                if (service == null) {
                    service = Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create().get();
                    running.put(intent.getComponent().getClassName(), service);
                }
                service.onStartCommand(intent, 0, ++pushStartId);
            }
        }
    }

    private static Class<?> classOf(Intent started) {
        try {
            return started.getComponent() == null ? Object.class : Class.forName(started.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }
}
