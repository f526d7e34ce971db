package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.run.StoreServer;
import app.ui.dialog.AppUtils;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** The web store jobs of the engine: check an item in hand, purchase an item, start a purchase. */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {
	/**
	 * Made once for the class. setUp installs it and tearDown empties it, so a test that empties
	 * it sees the key error.
	 */
	private static final String KEY;
	static {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KEY = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private StoreServer store;
	private MainActivity activity;
	private KineticJavaInterface java;
	private List<String> calls;

	@Before
	public void setUp() throws Exception {
		// This static dialog state outlives a test, so it is reset before each one.
		AppUtils.progressDialog = null;
		AppUtils.busy = false;
		// Each request runs as soon as it is started; its answer comes on the next idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		store = StoreServer.start();
		BillingConfig.publicKey = KEY;
		activity = TestApp.startGame().get();
		java = TestApp.java(activity);
		calls = TestApp.engine(activity).calls;
		// Every test sells route1 at 300, the price the confirm dialog shows.
		store.item("route1", "Route One", 300);
	}

	@After
	public void tearDown() {
		store.stop();
		BillingConfig.publicKey = "";
	}

	private String last() {
		// The newest engine callback. Throws if none has arrived yet.
		return calls.get(calls.size() - 1);
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestApp.idle();
	}

	/**
	 * The verification flag passes straight through: 1 keeps the progress dialog up after the
	 * answer, 0 closes it.
	 */
	private void check(String item, int verification) {
		java.market_func_check_item_in_hand(item, verification);
		TestApp.idle();
	}

	private void purchase(String item) {
		java.market_func_purchase_item(item, 0);
		TestApp.idle();
	}

	private void startPurchase(String item) {
		java.start_purchase(0, item, "");
		TestApp.idle();
	}

	@Test
	public void checkItemInHandIsNotOwnedByDefault() {
		check("route1", 0);
		assertEquals("JniMarketFuncOnSuccessOnCheckItemInHand(0)", last());
	}

	@Test
	public void checkItemInHandFindsItemOnContinuationPage() {
		// As the test name says, route1 must be found past the first page, so the check has to
		// follow the continuation.
		store.owned.addAll(Arrays.asList("a", "b", "route1"));
		check("route1", 0);
		assertEquals("JniMarketFuncOnSuccessOnCheckItemInHand(1)", last());
	}

	@Test
	public void checkItemInHandErrorsReachErrorCall() {
		// Four failures in turn: server error text, unparsable body, empty key and HTTP status.
		// Each must reach the error callback.
		store.answer = "{\"error\":500,\"error_description\":\"busy\"}";
		check("route1", 0);
		assertEquals("JniMarketFuncOnErrorOnCheckItemInHand(busy)", last());
		store.answer = "oops";
		check("route1", 0);
		assertEquals("JniMarketFuncOnErrorOnCheckItemInHand(无法对新获取的资源文件进行解析。oops)", last());
		// null restores the normal answer, so only the empty key is at fault.
		store.answer = null;
		BillingConfig.publicKey = "";
		check("route1", 0);
		assertEquals("JniMarketFuncOnErrorOnCheckItemInHand(密钥范围错误。)", last());
		BillingConfig.publicKey = KEY;
		store.status = 404;
		check("route1", 0);
		assertEquals("JniMarketFuncOnErrorOnCheckItemInHand(HTTP エラーです。(404)\n)", last());
	}

	@Test
	public void progressStaysOrClosesAsVerificationFlagSays() {
		check("route1", 1);
		assertTrue(AppUtils.busy);
		check("route1", 0);
		assertFalse(AppUtils.busy);
	}

	@Test
	public void purchaseItemConfirmsThenAsksForTopUp() {
		purchase("route1");
		assertEquals("Route One（￥300）是否购买？", message());
		// Back is ignored; the confirm dialog stays until a button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("你的钱不够了！为了自己喜欢的东西，为什么不加油充值呢？", message());
		click(DialogInterface.BUTTON_POSITIVE);
		// Taking the top-up still ends the job as a cancel. The charge page opens only after the
		// next idle.
		assertEquals("JniMarketFuncOnCancelOnPurchaseItem()", last());
		TestApp.idle();
		assertEquals(BillingConfig.chargeUrl, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void purchaseItemApprovedCancelledAndFailed() {
		store.approve = true;
		purchase("route1");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("JniMarketFuncOnSuccessOnPurchaseItem()", last());
		purchase("route1");
		click(DialogInterface.BUTTON_POSITIVE);
		// A second approved purchase of the same item is refused with an error.
		assertEquals("JniMarketFuncOnErrorOnPurchaseItem(您已经购买过此路线内容。)", last());
		purchase("route1");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("JniMarketFuncOnCancelOnPurchaseItem()", last());
		purchase("route1");
		// Set after the confirm dialog is up, so only the purchase request gets the error answer.
		store.answer = "{\"error\":500,\"error_description\":\"busy\"}";
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("JniMarketFuncOnErrorOnPurchaseItem(busy)", last());
	}

	@Test
	public void startPurchaseOfOwnedItemUnlocksIt() {
		store.owned.add("route1");
		// 56 before, 79 after: starting a purchase of an owned item records it locally without a
		// confirm dialog.
		assertEquals(56, java.check_purchase("route1"));
		startPurchase("route1");
		assertEquals("JniOnEndPurchase(10)", last());
		assertEquals(79, java.check_purchase("route1"));
	}

	@Test
	public void startPurchaseOfNewItemGoesOnToPurchase() {
		store.approve = true;
		startPurchase("route1");
		assertEquals("Route One（￥300）是否购买？", message());
		click(DialogInterface.BUTTON_POSITIVE);
		// The end code is 10 after success, 12 on cancel and 11 on error.
		assertEquals("JniOnEndPurchase(10)", last());
		assertEquals(79, java.check_purchase("route1"));
	}

	@Test
	public void startPurchaseCancelEndsWith12() {
		startPurchase("route1");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("JniOnEndPurchase(12)", last());
	}

	@Test
	public void startPurchaseErrorEndsWith11AfterOk() {
		store.answer = "{\"error\":500,\"error_description\":\"busy\"}";
		startPurchase("route1");
		assertEquals("busy", message());
		// The end callback is held back until the error dialog is dismissed.
		assertFalse(calls.toString().contains("JniOnEndPurchase"));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("JniOnEndPurchase(11)", last());
	}
}
