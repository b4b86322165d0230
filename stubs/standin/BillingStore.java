// Stand-in for the store app's in-app billing service (version 3) and its purchase screen. It answers
// unpaid: every buy intent's flow ends with the purchase not made (cancelled), nobody owns anything,
// and consuming what is not owned is refused. Item details come from the catalogue given at start (none
// by default). Whether a buyer pays goes through paid(), which says no here; only a subclass among the
// tests says yes.
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {
    /** The store app's package and the action its billing service is bound by. */
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /** Action of the buy intents' broadcast: the host shows the purchase screen (finishBuy) on it. */
    public static final String ACTION_BUY = "standin.billing.BUY";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> catalogue;
    /** Owned purchases by purchase token: {sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private KeyPair signingKey;
    private int buys;

    /** catalogue: the items on sale, SKU to the price text the store shows. */
    public BillingStore(Context context, Map<String, String> catalogue) {
        this.context = context;
        this.catalogue = new LinkedHashMap<String, String>(catalogue);
    }

    /** Whether the buyer pays for sku on the purchase screen. */
    protected boolean paid(String sku, String developerPayload) {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                details.add(json("productId", sku, "type", type, "price", catalogue.get(sku)));
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        Intent buy = new Intent(ACTION_BUY).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(context, ++buys, buy, 0));
        return answer;
    }

    /** The purchase screen for a buy intent: what it hands back to the activity that started it. */
    public synchronized Instrumentation.ActivityResult finishBuy(Intent buy) {
        String sku = buy.getStringExtra("sku");
        String payload = buy.getStringExtra("developerPayload");
        if (!paid(sku, payload)) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                    new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
        }
        String token = UUID.randomUUID().toString();
        String purchaseData = json("orderId", String.format("GPA.%04d-%04d", buys, owned.size()),
                "packageName", buy.getStringExtra("packageName"), "productId", sku,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", payload, "purchaseToken", token);
        String signature = sign(purchaseData);
        owned.put(token, new String[] {sku, purchaseData, signature});
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** The purchases owned now, as their purchase data. */
    public synchronized List<String> ownedPurchaseData() {
        ArrayList<String> data = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[1]);
        }
        return Collections.unmodifiableList(data);
    }

    /** The public key of this store's signatures, as the game is given one: Base64 of its X.509 form. */
    public String publicKey() {
        return Base64.encodeToString(signingKey().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private synchronized KeyPair signingKey() {
        if (signingKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKey = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return signingKey;
    }

    /** Signs purchase data as the store does (SHA1withRSA, Base64) with a key of this store's own. */
    private String sign(String purchaseData) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey().getPrivate());
            signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(Object... namesAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                o.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
