/*
 * Wraps an in-app billing client in static state plus a set of AsyncTasks; callers fill each
 * task's SKU, context and callback fields before executing it. startConnection must run first,
 * with context already set: it builds the client and stores the setup outcome in setupResult, and
 * every task's doInBackground reports failure at once while that field is null. The consume,
 * acknowledge and ownership tasks reload purchaseMap from the client's synchronous owned-purchase
 * query through recordPurchases, then act on one SKU. ItemInfoTask and PurchaseTask hand their
 * query results to separate response handlers. Ownership is also mirrored into SharedPreferences
 * entries whose keys derive from the SKU and the device id.
 */
package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;

import app.billing.bridge.AcknowledgeListenerImpl;
import app.billing.bridge.CheckItemListenerImpl;
import app.billing.bridge.ItemInfoListenerImpl;
import app.billing.bridge.PurchaseListenerImpl;
import app.billing.bridge.UseItemListenerImpl;
import app.ui.ItemInfoTaskRunner;
import app.ui.UseItemTaskRunner;
import app.ui.AcknowledgeTaskRunner;
import app.ui.TextTaskRunner;
import app.ui.dialog.AppUtils;

import b.a.a.a.a0;
import b.a.a.a.b0;
import b.a.a.a.t;
import b.a.a.a.u;
import b.a.a.a.x;
import b.a.a.a.y;

import com.android.billingclient.api.Purchase;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingManager {

	/**
	 * Created afresh by each startConnection call and passed to the new client, which delivers
	 * purchase updates to it.
	 */
	public static PurchaseUpdateListener purchaseListener;
	/**
	 * The single client shared by every task; startConnection replaces it on each call.
	 */
	public static b.a.a.a.c_2 billingClient;
	/**
	 * Null means setup has not been recorded yet or the service disconnected. The tasks test only
	 * for null, not for a particular response code.
	 */
	public static b.a.a.a.g_2 setupResult;
	/**
	 * Must be set before startConnection, which throws otherwise. PurchaseUpdateListener also uses
	 * it to write the saved purchase.
	 */
	public static Context context;

	/**
	 * One product's details, filled by ItemInfoResponseHandler from the product-details response.
	 */
	public static class SkuInfo {
		public String productId;
		public String title;
		public String description;
		public String price;
	}

	/**
	 * One owned purchase as kept in purchaseMap, including whether it still needs acknowledging.
	 */
	public static class PurchaseRecord {
		public String token;
		public String originalJson;
		public String signature;
		public boolean acknowledged;
	}
	/**
	 * Keyed by productId and rebuilt together with skuList. ItemInfoTask clears both before each
	 * query, so a failed query leaves them empty.
	 */
	public static HashMap<String, SkuInfo> skuMap = new HashMap<>();
	public static ArrayList<SkuInfo> skuList = new ArrayList<SkuInfo>();

	// Purchase map: SKU string -> PurchaseRecord.
	public static HashMap<String, PurchaseRecord> purchaseMap = new HashMap<>();

	/**
	 * Replaces purchaseMap with the owned purchases in the given list. Because the map is cleared
	 * first, it reflects only the latest query. A null list throws after the clear, leaving the
	 * map empty; each caller catches that exception and reports it as a failure.
	 */
	public static void recordPurchases(List<Purchase> purchases) {
		purchaseMap.clear();
		for (Purchase purchase : purchases) {
			// A raw purchase state of 4 is pending; every other state counts as purchased.
			switch (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) { // Ignore Purchase.PurchaseState.PENDING
			case 1: // PurchaseState.PURCHASED
				PurchaseRecord entry = new PurchaseRecord();
				// Prefers a "token" field and falls back to "purchaseToken". The result can be
				// null, which the consume and acknowledge tasks reject.
				entry.token = purchase.c.optString("token",
						purchase.c.optString("purchaseToken"));
				entry.originalJson = purchase.a;
				entry.signature = purchase.b;
				// A missing "acknowledged" field counts as true, so such a purchase is never sent
				// for acknowledgement.
				entry.acknowledged =
						purchase.c.optBoolean("acknowledged", true);
				purchase.c.optString("productId");
				purchase.c.optInt("purchaseState", 1);
				// Keyed by productId, so when two purchases share an id the later one in the list
				// wins.
				purchaseMap.put(purchase.c.optString("productId"), entry);
				break;
			default:
				break;
			}
		}
	}

	public interface PurchaseCallback { void onPurchaseCancelled(); void onPurchaseFailed(String json); void onPurchaseSucceeded(); }
	/**
	 * Passed as the sku argument to savePurchase when a purchase update succeeds.
	 */
	public static String accountId;
	/**
	 * Shared by PurchaseUpdateListener. Every use casts it to PurchaseListenerImpl, so it must be
	 * that type.
	 */
	public static PurchaseCallback callback;
	/**
	 * Receives the final purchase outcome from the client: code 0 records and saves purchases,
	 * code 1 reports cancellation, and any other code reports failure with the code attached.
	 */
	public static class PurchaseUpdateListener implements b.a.a.a.j {
		// PurchaseUpdateListener implementation to handle purchase complete, update, fail.
		@Override
		public void a(b.a.a.a.g_2 responseResult, List<Purchase> purchases) {
			try {
				switch (responseResult.a) {
				case 0: // BillingResponseCode.OK
					recordPurchases(purchases);
					// Can throw NoSuchAlgorithmException while hashing the key. The catch below
					// then reports failure even though purchaseMap is already updated.
					savePurchase(context, accountId);
					((PurchaseListenerImpl) callback).onPurchaseSucceeded();
					break;
				case 1: // BillingResponseCode.USER_CANCELED
					((PurchaseListenerImpl) callback).onPurchaseCancelled();
					break;
				default:
					((PurchaseListenerImpl) callback).onPurchaseFailed(
							"\u8d2d\u4e70\u5931\u8d25\uff0c\u89e3\u9501\u6b64\u8def\u7ebf\u5185\u5bb9\u5931\u8d25\u3002\u3010\u5982\u6709\u7591\u95ee\u8bf7\u52a0\u5165\u6b64\u4f01\u9e45\u7fa4\uff1a123456789\u3011\n\u9519\u8bef\u7801="
									+ responseResult.a);
					break;
				}
			} catch (Exception e) {
				((PurchaseListenerImpl) callback).onPurchaseFailed(
						"\u8d2d\u4e70\u89e3\u9501\u6b64\u8def\u7ebf\u5185\u5bb9\u5931\u8d25\u3002"
								+ e.getMessage());
			}
		}
	}
	public interface ItemInfoCallback { void onGetItemInfo(String json); }
	/**
	 * skus and callback must be set before execute. The product details arrive later in
	 * ItemInfoResponseHandler, which fills skuList and skuMap.
	 */
	public static class ItemInfoTask extends AsyncTask<Void, Void, Void> {
		public String[] skus = null;
		public ItemInfoCallback callback = null;
		public ItemInfoTask() {
		}
		@Override
		public Void doInBackground(Void... params) {
			skuList.clear();
			skuMap.clear();
			if (setupResult == null) {
				((ItemInfoListenerImpl) callback).onGetItemInfo(
						"\u83b7\u53d6\u6b64\u8def\u7ebf\u5185\u5bb9\u5931\u8d25\u3002\u8ba4\u8bc1\u672a\u901a\u8fc7\u3002");
				return null;
			}
			try {
				// A null skus array makes Arrays.asList throw, which the catch reports through
				// onGetItemInfo.
				ArrayList<String> requestedSkus = new ArrayList<> (Arrays.asList(skus));
				b.a.a.a.k skuDetailsParams = new b.a.a.a.k();
				// "inapp" selects one-time products rather than subscriptions; the other tasks use
				// the same type.
				skuDetailsParams.a = "inapp";
				skuDetailsParams.b = new ArrayList<>(requestedSkus);
			    ItemInfoResponseHandler queryHandler =
			    		new ItemInfoResponseHandler(this);
				// Returns without waiting; the outcome reaches ItemInfoResponseHandler.
				billingClient.d(skuDetailsParams, queryHandler);
			} catch (Exception e) {
				((ItemInfoListenerImpl) callback).onGetItemInfo(
						"\u83b7\u53d6\u6b64\u8def\u7ebf\u5185\u5bb9\u5931\u8d25\u3002"
								+ e.getMessage());
				return null;
			}
			return null;
		}
		@Override
		public void onCancelled() {
			// The listener's own callback must be an ItemInfoTaskRunner.Task, whose bridge
			// supplies the lock and the native interface.
			final ItemInfoTaskRunner.Task callbackData = (ItemInfoTaskRunner.Task)((ItemInfoListenerImpl) callback).callback;
            synchronized (callbackData.outer.bridge.lock) {
                try {
                    // -2 tells the native side the request was cancelled. It is sent under the
                    // bridge lock, so it does not interleave with other native calls that take the
                    // same lock.
                    callbackData.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnGetItemInfo(-2, "");
                } catch (Exception e) {
                    callbackData.outer.bridge.showToast(e.toString());
                }
            }
		}
	}

	public interface ConsumeCallback { void onUseItemFailed(String json); void onUseItemSucceeded(); }
	/**
	 * Consumes the owned purchase for sku so it can be bought again. A SKU that is not owned is
	 * reported as success without any request.
	 */
	public static class ConsumeTask extends AsyncTask<Void, Void, Void> {
		public Context context = null;
		public String sku = null;
		public ConsumeCallback callback = null;
		public ConsumeTask() {
		}
		@Override
		public Void doInBackground(Void... params) {
			if (setupResult == null) {
				((UseItemListenerImpl) callback).onUseItemFailed(
						"\u65e0\u6cd5\u8d2d\u4e70\u6b64\u8def\u7ebf\u5185\u5bb9\u3002\u8ba4\u8bc1\u65e0\u6cd5\u901a\u8fc7\u3002");
				return null;
			}
			try {
				// Synchronous owned-purchase query. Its b.a field holds the response code and its
				// a field holds the purchase list.
				Purchase.a_2 purchasesResult = billingClient.c("inapp");
				int response = purchasesResult.b.a;
				switch (response) {
				case 0: // BillingResponseCode.OK
					List<Purchase> purchases = purchasesResult.a;
					recordPurchases(purchases);
					if (!purchaseMap.containsKey(sku)) {
						// Not bought, so nothing to consume.
						((UseItemListenerImpl) callback).onUseItemSucceeded();
						break;
					}
					String purchaseToken = purchaseMap.get(sku).token;
					// A null token throws, which the catch below turns into onUseItemFailed.
					if (purchaseToken == null) {
						throw new IllegalArgumentException("Purchase token must be set");
					}
					b.a.a.a.h consumeParams = new b.a.a.a.h();
					consumeParams.a = purchaseToken;
					ConsumeResponseHandler consumeHandler =
							new ConsumeResponseHandler(this);
					// Works only when billingClient is the concrete client built by
					// startConnection; any other type throws ClassCastException, which is reported
					// as failure.
					b.a.a.a.d_2 client = (b.a.a.a.d_2) billingClient;
					b.a.a.a.g_2 result;
					// A client that is not ready skips the request and passes u.l straight to the
					// handler.
					if (!client.e()) {
						result = u.l;
					} else {
						// Consume on the client's worker thread; a null future means it could not be scheduled.
						if (client.i(new a0(client, consumeParams, consumeHandler), 30000L,
								new b0(consumeHandler, consumeParams)) != null) {
							// Scheduling succeeded, so consumeHandler reports later and the task
							// ends here.
							return null;
						}
						result = client.g();
					}
					// Reached only when nothing was scheduled, so the handler is called
					// synchronously with that result and the token.
					consumeHandler.a(result, consumeParams.a);
					break;
				default:
					((UseItemListenerImpl) callback).onUseItemFailed(
							"\u65e0\u6cd5\u83b7\u53d6\u6b64\u8def\u7ebf\u4ee5\u53ca\u5176\u5185\u5bb9\u7684\u8d2d\u4e70\u4fe1\u606f\u3002\n\u9519\u8bef\u7801="
									+ response);
					break;
				}
			} catch (Exception e) {
				((UseItemListenerImpl) callback).onUseItemFailed(
						"\u672a\u80fd\u6210\u529f\u7684\u5904\u7406\u6b64\u8def\u7ebf\u7684\u8d2d\u4e70\u60c5\u51b5\u3002"
								+ e.getMessage());
				return null;
			}
			return null;
		}
		@Override
		public void onCancelled() {
			final UseItemTaskRunner.Task callbackData = (UseItemTaskRunner.Task)((UseItemListenerImpl) callback).callback;
            synchronized (callbackData.outer.bridge.lock) {
                try {
					callbackData.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnUseItem(-2, "");
                } catch (Exception e) {
                    callbackData.outer.bridge.showToast(e.toString());
                }
            }
	    }
	}

	public interface AcknowledgeCallback { void onAcknowledgeFailed(String json); void onAcknowledgeSucceeded(); }
	/**
	 * Acknowledges the purchase for sku only when it is owned and not yet acknowledged; otherwise
	 * it reports success straight away.
	 */
	public static class AcknowledgeTask extends AsyncTask<Void, Void, Void> {
		public String sku = null;
		public AcknowledgeCallback callback = null;
		public AcknowledgeTask() {
		}
		@Override
		public Void doInBackground(Void... params) {
			if (setupResult == null) {
				((AcknowledgeListenerImpl) callback).onAcknowledgeFailed(
						"\u8def\u7ebf\u5185\u5bb9\u68c0\u67e5\u5931\u8d25\u3002\u8ba4\u8bc1\u672a\u901a\u8fc7");
				return null;
			}
			try {
				Purchase.a_2 purchasesResult = billingClient.c("inapp");
				int response = purchasesResult.b.a;
				switch (response) {
				case 0: // BillingResponseCode.OK
					List<Purchase> purchases = purchasesResult.a;
					recordPurchases(purchases);
					// A SKU that is not owned, and one already acknowledged, both fall through to
					// the immediate success call.
					if (purchaseMap.containsKey(sku)
							&& !purchaseMap.get(sku).acknowledged) {
				        String purchaseToken = purchaseMap.get(sku).token;
						if (purchaseToken == null) {
							throw new IllegalArgumentException("Purchase token must be set");
						}
						b.a.a.a.a_2 acknowledgeParams = new b.a.a.a.a_2();
						acknowledgeParams.a = purchaseToken;
						AcknowledgeResponseHandler acknowledgeHandler =
								new AcknowledgeResponseHandler(this);
						// Asynchronous: AcknowledgeResponseHandler reports the outcome, and the
						// break skips the immediate success call.
						billingClient.a(acknowledgeParams, acknowledgeHandler);
						break;
					}
					((AcknowledgeListenerImpl) callback).onAcknowledgeSucceeded();
					break;
				default:
					((AcknowledgeListenerImpl) callback).onAcknowledgeFailed(
							"\u65e0\u6cd5\u83b7\u53d6\u6b64\u5185\u5bb9\u7684\u8d2d\u4e70\u4fe1\u606f\n\u9519\u8bef\u7801="
									+ response);
					break;
				}
			} catch (Exception e) {
				((AcknowledgeListenerImpl) callback).onAcknowledgeFailed(
						"\u672a\u80fd\u6210\u529f\u7684\u5904\u7406\u6b64\u8def\u7ebf\u7684\u8d2d\u4e70\u60c5\u51b5\u3002"
								+ e.getMessage());
				return null;
			}
			return null;
		}
		@Override
		public void onCancelled() {
			final AcknowledgeTaskRunner.Task callbackData = (AcknowledgeTaskRunner.Task)((AcknowledgeListenerImpl) callback).callback;
            synchronized (callbackData.outer.bridge.lock) {
                try {
					callbackData.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnAcknowledgeItem(-2, "");
                } catch (Exception e) {
                    callbackData.outer.bridge.showToast(e.toString());
                }
            }
	    }
	}

	public interface OwnershipCallback { void onCheckItemInHandFailed(String json); void onCheckItemInHandSucceeded(int count); }
	/**
	 * Classifies ownership of sku and brings the local preference entry in line with the query
	 * result.
	 */
	public static class OwnershipCheckTask extends AsyncTask<Void, Void, Void> {
		public Context context = null;
		public String sku = null;
		public OwnershipCallback callback = null;
		public OwnershipCheckTask() {
		}
		@Override
		public Void doInBackground(Void... params) {
			if (setupResult == null) {
				((CheckItemListenerImpl) callback).onCheckItemInHandFailed(
						"\u65e0\u6cd5\u68c0\u67e5\u662f\u5426\u8d2d\u4e70\u89e3\u9501\u8fc7\u6b64\u8def\u7ebf\u5185\u5bb9\u3002\n\u8ba4\u8bc1\u65e0\u6cd5\u901a\u8fc7\u3002");
				return null;
			}
			try {
				Purchase.a_2 purchasesResult = billingClient.c("inapp");
				int response = purchasesResult.b.a;
				switch (response) {
				case 0: // BillingResponseCode.OK
					List<Purchase> purchases = purchasesResult.a;
					recordPurchases(purchases);
					// The count sent to the callback encodes the state: 0 not owned (entry
					// removed), 1 owned but unacknowledged, 2 owned and acknowledged (entry
					// written in both of the last two cases).
					if (!purchaseMap.containsKey(sku)) {
						// Not bought. Remove SKU.
						removePurchase(context, sku);
						((CheckItemListenerImpl) callback).onCheckItemInHandSucceeded(0);
					} else if (!purchaseMap.get(sku).acknowledged) {
						// Bought but an acknowledgement is needed.
						savePurchase(context, sku);
						((CheckItemListenerImpl) callback).onCheckItemInHandSucceeded(1);
					} else {
						// Bought and acknowledged.
						savePurchase(context, sku);
						((CheckItemListenerImpl) callback).onCheckItemInHandSucceeded(2);
					}
					break;
				default:
					((CheckItemListenerImpl) callback).onCheckItemInHandFailed(
							"\u65e0\u6cd5\u83b7\u53d6\u6b64\u5185\u5bb9\u7684\u8d2d\u4e70\u4fe1\u606f\n\u9519\u8bef\u7801="
									+ response);
					break;
				}
			} catch (Exception e) {
				((CheckItemListenerImpl) callback).onCheckItemInHandFailed(
						"\u65e0\u6cd5\u68c0\u67e5\u662f\u5426\u8d2d\u4e70\u89e3\u9501\u8fc7\u6b64\u8def\u7ebf\u5185\u5bb9\u3002"
								+ e.getMessage());
				return null;
			}
			return null;
			}
		@Override
		public void onCancelled() {
			final TextTaskRunner.Task callbackData = (TextTaskRunner.Task)((CheckItemListenerImpl) callback).callback;
            synchronized (callbackData.outer.bridge.lock) {
                try {
					// Reports a count of 0 along with the -2 cancellation code.
					callbackData.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnCheckItemInHand(-2, 0, "");
                } catch (Exception e) {
                    callbackData.outer.bridge.showToast(e.toString());
                }
            }
	    }
	}

	/**
	 * Starts a purchase of one SKU by first querying its details; PurchaseResponseHandler then
	 * launches the flow. The final result goes to the static BillingManager.callback through
	 * PurchaseUpdateListener, not to this task's callback.
	 */
	public static class PurchaseTask extends AsyncTask<Void, Void, Void> {
		public Activity activity = null;
		public String sku = null;
		public PurchaseCallback callback = null;
		public PurchaseTask() {
		}
		@Override
		public Void doInBackground(Void... params) {
			if (setupResult == null) {
				((PurchaseListenerImpl) callback).onPurchaseFailed(
						"\u8d2d\u4e70\u89e3\u9501\u6b64\u8def\u7ebf\u5185\u5bb9\u5931\u8d25\u3002\u8ba4\u8bc1\u672a\u901a\u8fc7\u3002");
				return null;
			}
			try {
				ArrayList<String> requestedSkus = new ArrayList<> ();
				requestedSkus.add(sku);
				b.a.a.a.k queryProductDetailsParams = new b.a.a.a.k();
				queryProductDetailsParams.a = "inapp";
				// The request list always holds exactly one SKU, which PurchaseResponseHandler
				// relies on when it reads the first entry.
				queryProductDetailsParams.b = new ArrayList<>(requestedSkus);
			    PurchaseResponseHandler purchaseHandler =
			    		new PurchaseResponseHandler(this);
				billingClient.d(queryProductDetailsParams, purchaseHandler);
			} catch (Exception e) {
				((PurchaseListenerImpl) callback).onPurchaseFailed(
						"\u8d2d\u4e70\u89e3\u9501\u6b64\u8def\u7ebf\u5185\u5bb9\u5931\u8d25\u3002"
								+ e.getMessage());
				return null;
			}
			return null;
		}
		/**
		 * Unlike the other tasks, cancellation goes to the purchase callback rather than to the
		 * native interface.
		 */
		@Override
		public void onCancelled() {
			(
					(PurchaseListenerImpl) callback).onPurchaseCancelled();
		}
	}

	/**
	 * Builds the value stored for a purchase: "purchase" followed by the SHA-256 hex of sku, then
	 * the device id, then "v". For sku "gold", the hashed input is "gold" + deviceId + "v".
	 */
	public static String versionedPurchaseKey(Context context, String sku)
			throws NoSuchAlgorithmException {
		return "purchase"
				+ AppUtils.sha256HexOfString(
						sku
								+ AppUtils.deviceId(context)
								+ "v");
	}

	/**
	 * Builds the preference key, the same as versionedPurchaseKey but without the "v" suffix. Key
	 * and value therefore always differ, and both are tied to this device.
	 */
	public static String purchaseKey(Context context, String sku)
			throws  NoSuchAlgorithmException {
		return "purchase"
				+ AppUtils.sha256HexOfString(
						sku
								+ AppUtils.deviceId(context));
	}

	/**
	 * Writes or overwrites the entry in the private "VAMarketPref" file. apply writes to disk
	 * asynchronously, so the call returns before the write is persisted.
	 */
	public static void savePurchase(Context context, String sku)
			throws NoSuchAlgorithmException {
		SharedPreferences prefs = context
				.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(
				purchaseKey(context, sku),
				versionedPurchaseKey(context, sku));
		editor.apply();
	}

	/**
	 * Removes the key that savePurchase writes; removing a key that is absent changes nothing.
	 */
	public static void removePurchase(Context context, String sku)
			throws NoSuchAlgorithmException {
		SharedPreferences prefs = context
				.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(purchaseKey(context, sku));
		editor.apply();
	}

	/**
	 * Creates a new client and binds it to the Play Store billing service. When binding starts,
	 * the result arrives later through the state listener; on every other path setupResult is set
	 * directly at the end.
	 */
	public static void startConnection() {
		purchaseListener = new PurchaseUpdateListener();
		if (context == null) {
			// Thrown after purchaseListener is replaced but before billingClient changes.
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		b.a.a.a.d_2 client = new b.a.a.a.d_2(null, context, purchaseListener);
		billingClient = client;
		// Its a callback records whatever setup result the client reports. Its b callback clears
		// setupResult, so tasks fail fast, and then calls startConnection again to build a fresh
		// client.
		b.a.a.a.e_2 billingClientStateListener = new b.a.a.a.e_2() {
			@Override
			public void a(b.a.a.a.g_2 billingResult){
				setupResult = billingResult;
			}
			@Override
			public void b() {
				setupResult = null;
				startConnection();
			}
		};
		b.a.a.a.g_2 result;
		if (client.e()) {
			b.b.a.a.a.a.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
			result = u.k;
		} else {
			// Going by the log messages, state 1 means a connection is in progress and 3 means the
			// client is closed. Any other state proceeds to a new connection.
			int clientState = client.a;
			if (clientState == 1) {
				b.b.a.a.a.a.a_2.b("BillingClient",
						"Client is already in the process of connecting to billing service.");
				result = u.d;
			} else if (clientState == 3) {
				b.b.a.a.a.a.a_2.b("BillingClient",
						"Client was already closed and can't be reused. Please create another instance.");
				result = u.l;
			} else {
				// Marked as connecting before the receiver is registered and the bind starts, so a
				// second call during setup takes the state-1 branch.
				client.a = 1;
				y broadcastManager = client.d;
				x receiver = broadcastManager.b_4;
				Context receiverContext = broadcastManager.a;
				IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				// The flag stops the purchases-updated receiver from being registered twice.
				if (!receiver.b_4) {
					receiverContext.registerReceiver(receiver.c.b_4, filter);
					receiver.b_4 = true;
				}
				b.b.a.a.a.a.a_2.a("BillingClient", "Starting in-app billing setup.");
				client.g = new t(client, billingClientStateListener);
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				// Only the first resolved service is considered. It must belong to the Play Store
				// package and have a class name.
				List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
				if (services != null && !services.isEmpty()) {
					ServiceInfo serviceInfo = services.get(0).serviceInfo;
					if (serviceInfo != null) {
						String packageName = serviceInfo.packageName;
						String className = serviceInfo.name;
						String message;
						if ("com.android.vending".equals(packageName) && className != null) {
							ComponentName component = new ComponentName(packageName, className);
							Intent bindIntent = new Intent(intent);
							bindIntent.setComponent(component);
							bindIntent.putExtra("playBillingLibraryVersion", client.b_4);
							// The flag value 1 is Context.BIND_AUTO_CREATE.
							if (client.e.bindService(bindIntent, client.g, 1)) {
								b.b.a.a.a.a.a_2.a("BillingClient", "Service was bonded successfully.");
								// Returns without setting setupResult; the state listener sets it
								// once the connection completes.
								return;
							}
							message = "Connection to Billing service is blocked.";
						} else {
							message = "The device doesn't have valid Play Store.";
						}
						b.b.a.a.a.a.a_2.b("BillingClient", message);
					}
				}
				// Resets the state to 0 so that a later startConnection call can try again.
				client.a = 0;
				b.b.a.a.a.a.a_2.a("BillingClient", "Billing service unavailable on device.");
				result = u.c;
			}
		}
		// Only the paths that did not start a bind reach this line, so setupResult holds their
		// result immediately.
		setupResult = result;
	}

}
