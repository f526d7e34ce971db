/*
 * Stand-in for the native game engine's binding (the engine itself is not rebuilt here).
 * It creates the KineticJavaInterface that the engine calls back through and records each Jni* call
 * it receives as "Name(arg, arg, ...)" in calls; it does nothing else.
 */
package jp.co.talrovo.kineticlib;

import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

import app.ui.KineticActivityBridge;

public class KineticNativeInterface {
	public final KineticJavaInterface javaInterface;
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public KineticNativeInterface(KineticActivityBridge bridge) {
		javaInterface = new KineticJavaInterface(bridge);
	}

	private void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			sb.append(i == 0 ? "" : ", ").append(a instanceof Object[] ? Arrays.deepToString((Object[]) a)
					: a instanceof int[] ? Arrays.toString((int[]) a) : String.valueOf(a));
		}
		calls.add(sb.append(')').toString());
	}

	public void JniOnInit(int mode) { record("JniOnInit", mode); }
	public void JniOnCreate(int fresh) { record("JniOnCreate", fresh); }
	public void JniOnStart() { record("JniOnStart"); }
	public void JniOnResume() { record("JniOnResume"); }
	public void JniOnPause() { record("JniOnPause"); }
	public void JniOnStop() { record("JniOnStop"); }
	public void JniOnDestroy() { record("JniOnDestroy"); }
	public void JniOnBackPressed() { record("JniOnBackPressed"); }
	public void JniOnCreateOptionsMenu() { record("JniOnCreateOptionsMenu"); }
	public void JniOnLowMemory() { record("JniOnLowMemory"); }
	public void JniOnNewIntentUri(String uri) { record("JniOnNewIntentUri", uri); }
	public void JniLocationOnFail() { record("JniLocationOnFail"); }
	public void JniOnTouchEvent(MotionEvent event) { record("JniOnTouchEvent", event.getActionMasked()); }
	public void JniOnSurfaceCreated() { record("JniOnSurfaceCreated"); }
	public void JniOnSurfaceChanged(int width, int height) { record("JniOnSurfaceChanged", width, height); }
	public void JniOnDrawFrame() { record("JniOnDrawFrame"); }
	public void JniOnDrawFrameSoundOnly() { record("JniOnDrawFrameSoundOnly"); }
	public void JniOnEndInputName(int result, String name) { record("JniOnEndInputName", result, name); }
	public void JniOnOkOnEditBox(String text) { record("JniOnOkOnEditBox", text); }
	public void JniOnCancelOnEditBox(String text) { record("JniOnCancelOnEditBox", text); }
	public void JniOnOkOnEditMsg(String text) { record("JniOnOkOnEditMsg", text); }
	public void JniOnCancelOnEditMsg(String text) { record("JniOnCancelOnEditMsg", text); }
	public void JniWebViewOnUrlLoading(String url) { record("JniWebViewOnUrlLoading", url); }
	public void JniOnReceiveHeader(int id, long size, int code, Header[] headers) { record("JniOnReceiveHeader", id, size, code, headers); }
	/** Only the first size bytes of data are valid; they are recorded as UTF-8 text. */
	public void JniOnReceiveData(int id, byte[] data, long size) { record("JniOnReceiveData", id, new String(data, 0, (int) size, StandardCharsets.UTF_8)); }
	public void JniOnFinishConnect(int id) { record("JniOnFinishConnect", id); }
	public void JniOnConnectError(int id, int code, String message) { record("JniOnConnectError", id, code, message); }
	public void JniOnEndPurchase(int result) { record("JniOnEndPurchase", result); }
	public void JniSocketIOOnConnect(int socketId) { record("JniSocketIOOnConnect", socketId); }
	public void JniSocketIOOnDisconnect(int socketId) { record("JniSocketIOOnDisconnect", socketId); }
	public void JniSocketIOOnReceive(int socketId, String event, Object[] params, int ackId) { record("JniSocketIOOnReceive", socketId, event, params, ackId); }
	public void JniSocketIOOnReceiveWithAckParams(int id, String event, int[] numbers, String[] names, Object[] params, int ackId) { record("JniSocketIOOnReceiveWithAckParams", id, event, numbers, names, params, ackId); }
	public void JniMarketFuncOnSuccessOnDownload() { record("JniMarketFuncOnSuccessOnDownload"); }
	public void JniMarketFuncOnErrorOnDownload(String message) { record("JniMarketFuncOnErrorOnDownload", message); }
	public void JniMarketFuncOnCancelOnDownload() { record("JniMarketFuncOnCancelOnDownload"); }
	public void JniMarketFuncOnSuccessOnCheckItemInHand(int owned) { record("JniMarketFuncOnSuccessOnCheckItemInHand", owned); }
	public void JniMarketFuncOnErrorOnCheckItemInHand(String message) { record("JniMarketFuncOnErrorOnCheckItemInHand", message); }
	public void JniMarketFuncOnCancelOnCheckItemInHand() { record("JniMarketFuncOnCancelOnCheckItemInHand"); }
	public void JniMarketFuncOnSuccessOnPurchaseItem() { record("JniMarketFuncOnSuccessOnPurchaseItem"); }
	public void JniMarketFuncOnErrorOnPurchaseItem(String message) { record("JniMarketFuncOnErrorOnPurchaseItem", message); }
	public void JniMarketFuncOnCancelOnPurchaseItem() { record("JniMarketFuncOnCancelOnPurchaseItem"); }
	public void JniGooglePlayFuncOnFinishOnGetItemInfo(int result, String error) { record("JniGooglePlayFuncOnFinishOnGetItemInfo", result, error); }
	public void JniGooglePlayFuncOnFinishOnPurchaseItem(int result, String error) { record("JniGooglePlayFuncOnFinishOnPurchaseItem", result, error); }
	public void JniGooglePlayFuncOnFinishOnCheckItemInHand(int result, int count, String error) { record("JniGooglePlayFuncOnFinishOnCheckItemInHand", result, count, error); }
	public void JniGooglePlayFuncOnFinishOnAcknowledgeItem(int result, String error) { record("JniGooglePlayFuncOnFinishOnAcknowledgeItem", result, error); }
	public void JniGooglePlayFuncOnFinishOnUseItem(int result, String error) { record("JniGooglePlayFuncOnFinishOnUseItem", result, error); }
}
