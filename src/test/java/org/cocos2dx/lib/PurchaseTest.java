/*
 * Runs in-app purchases through the game's static purchaseProduct call and checks what reaches the
 * native side and what the web server records. One web server on a free port is shared by the
 * whole class. A BillingStore subclass whose buyer always pays and a WebServer subclass that
 * accepts any store signature let a purchase get further along its path. Host.useBillingStore must
 * be called before the game starts, because Host takes the store at install time. After each test
 * the public key setting is cleared and 40 s of main-looper time pass, so the game's purchase flag
 * is reset.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import com.dalredex.woc.google.R;
import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.TestSupport;
import com.dalredex.woc.google.datamanager.Datamanager;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingStore;
import standin.GameServer;
import standin.Host;
import standin.WebServer;

/** In-app purchase from the game's static calls, against the billing and web stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Port of the shared web server. 0 means it is not started yet, and because the field is
     * static it carries over to the later tests of the class.
     */
    private static int web;

    /** The store's purchase screen with a buyer who pays: only here. */
    static final class PaidStore extends BillingStore {
        PaidStore(Map<String, String> catalogue) {
            super(RuntimeEnvironment.getApplication(), catalogue);
        }

        @Override
        protected boolean paid(String sku, String developerPayload) {
            return true;
        }
    }

    /** A verify server whose store signature check says yes: only here. */
    static final class AcceptingWeb extends WebServer {
        AcceptingWeb(File folder) {
            super(folder);
        }

        @Override
        protected boolean signedByStore(String receiptdata, String signature) {
            return true;
        }
    }

    @Before
    public void startWeb() throws Exception {
        if (web == 0) {
            // Port 0 asks for any free port, and url() builds on the port that is returned.
            web = WebServer.start(0, Files.createTempDirectory("web").toFile());
        }
    }

    @After
    public void forgetPublicKey() {
        System.clearProperty("game.publicKey");
    }

    /** The game clears its purchase flag 40 s after the purchase screen answers: let that time pass. */
    @After
    public void purchaseScreenTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + web + path;
    }

    private static void purchase(String sku, String account) {
        purchase(sku, account, url("/verify2"));
    }

    private static void purchase(String sku, String account, String verifyUrl2) {
        TestSupport.mark();
        // Only the sku, the account and the two verify URLs vary; the other arguments are the same
        // for every purchase in this class.
        Cocos2dxActivity.purchaseProduct(sku, 0, 0, "d1", "d2", 10, "key", 3, account, url("/verify"), verifyUrl2);
    }

    private static String sinceMark() {
        return String.join("\n", TestSupport.nativeLinesSinceMark());
    }

    private static String lastTid() {
        List<Map<String, String>> verified = WebServer.records(web, "/verify");
        // Returns the tid of the latest /verify request from the last record. It throws an index
        // error if nothing has been recorded yet.
        return verified.get(verified.size() - 1).get("tid");
    }

    @Test
    public void unpaidPurchaseReachesTheGameAsFailedAndIsReported() throws Exception {
        RocActivity game = TestSupport.startGame();
        Cocos2dxActivity.setVerifyURL3(url("/result"));
        purchase("gem_10", "player1");
        TestSupport.awaitNative("onProductPurchaseFailed");
        assertTrue(sinceMark(), sinceMark().contains("onProductPurchaseFailed("
                + game.getString(R.string.tEcodeIap_error_M1005) + "\\n(eCode=-1005))"));

        String tid = lastTid();
        Map<String, String> report = null;
        // The result report arrives asynchronously, so the records are polled for up to 500 rounds
        // of 10 ms until one carries the same tid as the verify request.
        for (int i = 0; i < 500 && report == null; i++) {
            for (Map<String, String> r : WebServer.records(web, "/result")) {
                report = tid.equals(r.get("tid")) ? r : report;
            }
            Thread.sleep(10);
        }
        assertNotNull("no purchase result reported for " + tid, report);
        assertEquals("player1", report.get("account"));
        assertEquals("0", report.get("result"));
        assertEquals("1", report.get("response"));
        assertEquals("-1005", report.get("lab"));
    }

    @Test
    public void verifyServersRefuse() {
        TestSupport.startGame();
        purchase("gem_10", "");
        String line = TestSupport.awaitNative("onProductPurchaseFailed");
        // With an empty account, the failure line ends with the code E00001 rather than a numeric
        // code.
        assertTrue(line, line.endsWith("\\n(eCode=E00001))"));

        TestSupport.mark();
        Cocos2dxActivity.verifyPurchase2("sigA",
                "{\"orderId\":\"GPA.7001\",\"productId\":\"gem_10\",\"developerPayload\":\"t1\"}");
        TestSupport.awaitNative("onProductPurchasedVerifyFailed");
    }

    @Test
    public void purchaseNotSignedForTheGameKeyFailsAndIsNotVerified() throws Exception {
        PaidStore store = new PaidStore(Collections.singletonMap("gem_10", "$0.99"));
        Host.useBillingStore(store);
        // A freshly generated RSA key that the store did not sign with, so the game's own
        // signature check rejects the paid purchase with -1003.
        System.setProperty("game.publicKey", Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        RocActivity game = TestSupport.startGame();
        purchase("gem_10", "player1");
        assertEquals("onProductPurchaseFailed(" + game.getString(R.string.iap_error_message) + "\\n(eCode=-1003))",
                TestSupport.awaitNative("onProductPurchaseFailed"));

        String receipt = store.ownedPurchaseData().get(0);
        // After an unknown order id is consumed, the stored purchase data must still differ from
        // the store's receipt. The consume list is then cleared so that no entry carries into the
        // next test.
        Cocos2dxActivity.addConsumeList("GPA.none", 0);
        TestSupport.idle();
        assertFalse(receipt.equals(Datamanager.getInstance().getPurchaseData()));
        Datamanager.getInstance().setConsumeListClear();
    }

    @Test
    public void withoutBillingServiceNothingIsBought() {
        TestSupport.startGame();
        // Removing the billing service after the first start and then building a fresh activity
        // makes setup fail. A sku then has no price and reads as a single space, and a purchase
        // fails with the account message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeService(new ComponentName(BillingStore.PACKAGE, BillingStore.class.getName()));
        Robolectric.buildActivity(RocActivity.class).setup();
        TestSupport.idle();
        assertFalse(Datamanager.getInstance().isStartSetupHelper());
        assertEquals(" ", Cocos2dxActivity.getSkuDetailIapCode("gem_10"));

        purchase("gem_10", "player1");
        assertEquals("onProductPurchaseFailed(google account does not exist.)",
                TestSupport.awaitNative("onProductPurchaseFailed"));
    }

    @Test
    public void paidPurchaseIsGivenThenConsumed() throws Exception {
        PaidStore store = new PaidStore(Collections.singletonMap("gem_10", "$0.99"));
        Host.useBillingStore(store);
        System.setProperty("game.publicKey", store.publicKey());
        TestSupport.startGame();
        assertEquals("$0.99", Cocos2dxActivity.getSkuDetailIapCode("gem_10"));
        assertEquals(" ", Cocos2dxActivity.getSkuDetailIapCode("gem_99"));

        // The game first joins a local game server, and the finally block always disconnects it
        // and stops that server.
        int server = GameServer.startGame(0);
        try {
            TestSupport.mark();
            Cocos2dxActivity.connectProudNet("127.0.0.1", server, 1);
            TestSupport.awaitNative("onJoinServerComplete");

            // A second web server built from AcceptingWeb handles verify2, so this purchase passes
            // both verify steps.
            purchase("gem_10", "player1", "http://127.0.0.1:"
                    + WebServer.start(0, new AcceptingWeb(Files.createTempDirectory("web").toFile())) + "/verify2");
            String given = TestSupport.awaitNative("onPurchasedTransaction");
            String receipt = store.ownedPurchaseData().get(0);
            String orderId = new JSONObject(receipt).getString("orderId");
            assertTrue(given, given.startsWith("onPurchasedTransaction(gem_10, " + lastTid() + ", " + orderId + ", "));
            assertTrue(sinceMark(), sinceMark().contains("nativeSetIapResultCode(0)"));

            Cocos2dxActivity.addConsumeList(orderId, 0);
            // Waits up to 500 rounds of idling and 10 ms sleeps until both the store's owned
            // purchases and the game's consume list are empty after the order is consumed.
            for (int i = 0; i < 500 && !(store.ownedPurchaseData().isEmpty()
                    && Datamanager.getInstance().getConsumeList().isEmpty()); i++) {
                TestSupport.idle();
                Thread.sleep(10);
            }
            assertTrue(store.ownedPurchaseData().isEmpty());
            assertTrue(Datamanager.getInstance().getConsumeList().isEmpty());
            assertTrue(Datamanager.getInstance().getPurchases().isEmpty());
        } finally {
            Cocos2dxActivity.disconnectProudNet(1);
            GameServer.stop(server);
        }
    }
}
