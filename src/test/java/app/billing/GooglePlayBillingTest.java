package app.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.run.BillingService;
import b.a.a.a.d_2;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** Google Play billing as the engine drives it through KineticJavaInterface once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
	private ActivityController<MainActivity> game;
	private MainActivity a;
	private KineticJavaInterface j;

	@Before
	public void start() {
		// Each test gets a fresh game whose engine records every Jni callback in its calls list.
		game = TestApp.startGame();
		a = game.get();
		j = TestApp.java(a);
	}

	/** The device gets a billing service, then the engine starts billing up. */
	private BillingService connect() {
		// Installed before start-up so the client has a service to bind. Without it, every job
		// answers -4.
		BillingService store = BillingService.install(a.getApplication());
		j.google_play_func_start_up();
		TestApp.idle();
		return store;
	}

	/** Runs the call and waits for the engine's JniGooglePlayFuncOnFinishOn<job>; returns its "(args)". */
	private String on(String job, Runnable call) throws InterruptedException {
		List<String> calls = TestApp.engine(a).calls;
		String name = "JniGooglePlayFuncOnFinishOn" + job;
		// Cleared first so a callback left over from an earlier job cannot end this wait.
		calls.clear();
		call.run();
		// Up to 1000 rounds with 5 ms sleeps, so about five seconds plus idle time before failing.
		for (int n = 0; n < 1000; n++) {
			TestApp.idle();
			// A copy, because idle() can add calls while the list is being scanned.
			for (String c : new ArrayList<>(calls)) {
				if (c.startsWith(name + "(")) {
					// For "JniGooglePlayFuncOnFinishOnUseItem(1, )" this returns "(1, )".
					return c.substring(name.length());
				}
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no " + name);
	}

	private String check(String id) throws InterruptedException {
		return on("CheckItemInHand", () -> j.google_play_func_check_item_in_hand(id));
	}

	@Test
	public void startUpConnectsToTheDevicesBillingService() {
		connect();
		assertEquals(0, BillingManager.setupResult.a);
		assertTrue(((d_2) BillingManager.billingClient).e());
	}

	@Test
	public void withoutABillingServiceEveryCallFailsCleanly() throws Exception {
		j.google_play_func_start_up();
		TestApp.idle();
		// Each job must still report back, starting with -4 and ending in "=-1", rather than hang.
		String[] answers = {
				on("GetItemInfo", () -> j.google_play_func_get_item_info("a")),
				on("PurchaseItem", () -> j.google_play_func_purchase_item("a", 0)),
				check("a"),
				on("AcknowledgeItem", () -> j.google_play_func_acknowledge_item("a")),
				on("UseItem", () -> j.google_play_func_use_item("a")) };
		for (String answer : answers) {
			assertTrue(answer, answer.startsWith("(-4, ") && answer.endsWith("=-1)"));
		}
		assertEquals(0, j.google_play_func_get_item_num());
		// These tests pair 56 with an item not held and 79 with an item held.
		assertEquals(56, j.google_play_func_check_item_in_hand_local("a"));
	}

	@Test
	public void getItemInfoFillsTheItemListAndMap() throws Exception {
		BillingService store = connect();
		store.item("a", "A", "about a", "$1");
		store.item("b", "B", "about b", "$2");
		// The unknown id c is dropped: three are asked for and two are listed, in store order.
		// Lookups for c give empty text.
		assertEquals("(1, )", on("GetItemInfo", () -> j.google_play_func_get_item_info("a,b,c")));
		assertEquals(2, j.google_play_func_get_item_num());
		assertEquals("b", j.google_play_func_get_item_id_for_index(1));
		assertEquals("A", j.google_play_get_item_title_for_index(0));
		assertEquals("$2", j.google_play_get_item_price_for_index(1));
		assertEquals("about b", j.google_play_get_item_description_for_id("b"));
		assertEquals("$1", j.google_play_get_item_price_for_id("a"));
		assertEquals("a", j.google_play_func_get_item_id_for_id("a"));
		assertEquals("", j.google_play_get_item_title_for_id("c"));
	}

	@Test
	public void purchaseIsUnpaidUnlessTheFlowIsApproved() throws Exception {
		BillingService store = connect();
		store.item("x", "X", "", "$1");
		// The default flow leaves the purchase unpaid (-2). A nonzero flow code comes back after
		// "=" and nothing is recorded.
		assertEquals("(-2, )", on("PurchaseItem", () -> j.google_play_func_purchase_item("x", 0)));
		assertTrue(on("PurchaseItem", () -> j.google_play_func_purchase_item("unknown", 0)).startsWith("(-4, "));
		store.flow = 6;
		assertTrue(on("PurchaseItem", () -> j.google_play_func_purchase_item("x", 0)).endsWith("=6)"));
		assertFalse(store.holds("x"));
		assertEquals(56, j.google_play_func_check_item_in_hand_local("x"));

		store.flow = 0;
		// With flow 0 the purchase completes, and its data, token and signature can be read by id.
		assertEquals("(1, )", on("PurchaseItem", () -> j.google_play_func_purchase_item("x", 1)));
		assertTrue(store.holds("x"));
		assertEquals("x", new JSONObject(j.google_play_func_get_purchase_data("x")).getString("productId"));
		assertEquals("token-x", j.google_play_func_get_purchase_token("x"));
		assertEquals("sig-token-x", j.google_play_func_get_purchase_signature("x"));
		assertEquals(79, j.google_play_func_check_item_in_hand_local("x"));
	}

	@Test
	public void checkAcknowledgeAndUseKeepTheLocalRecordInStep() throws Exception {
		BillingService store = connect();
		// The middle value follows the store: 0 when not held, 1 when held, and 2 after
		// acknowledge or own with true.
		assertEquals("(1, 0, )", check("x"));
		assertEquals(56, j.google_play_func_check_item_in_hand_local("x"));
		store.own("x", false);
		assertEquals("(1, 1, )", check("x"));
		assertEquals(79, j.google_play_func_check_item_in_hand_local("x"));
		assertEquals("(1, )", on("AcknowledgeItem", () -> j.google_play_func_acknowledge_item("x")));
		assertEquals("(1, 2, )", check("x"));
		// Use consumes the item, so the store and the local record both drop it.
		assertEquals("(1, )", on("UseItem", () -> j.google_play_func_use_item("x")));
		assertFalse(store.holds("x"));
		assertEquals(56, j.google_play_func_check_item_in_hand_local("x"));
		store.own("x", true);
		assertEquals("(1, 2, )", check("x"));
		assertEquals(79, j.google_play_func_check_item_in_hand_local("x"));
		// The refund shows up only at the next check, which also resets the local record.
		store.refund("x");
		assertEquals("(1, 0, )", check("x"));
		assertEquals(56, j.google_play_func_check_item_in_hand_local("x"));
	}

	@Test
	public void destroyEndsBilling() {
		connect();
		d_2 client = (d_2) BillingManager.billingClient;
		b.a.a.a.t connection = client.g;
		// Destroy must clear the static client and unbind its connection, or a later test would
		// meet the old client.
		game.pause().stop().destroy();
		assertNull(BillingManager.billingClient);
		assertEquals(3, client.a);
		assertTrue(shadowOf(a.getApplication()).getUnboundServiceConnections().contains(connection));
	}
}
