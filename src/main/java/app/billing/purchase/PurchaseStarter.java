/*
 * Runs an item purchase once the user confirms a dialog. onPositive first asks StoreUtil for a
 * nonce. The nonce is RSA-encrypted with the request's key, put into a form-encoded body and
 * POSTed through HttpTask to BillingConfig.purchaseUrlAlt. The JSON reply decides the outcome:
 * success, a top-up dialog for code 402, or an error code and message. Outcomes go to the
 * PurchaseItemCallback wrapping request.callback.
 */
package app.billing.purchase;

import android.app.Activity;
import android.app.DialogFragment;

import app.ui.PurchaseItemCallback;
import app.ui.dialog.AppUtils;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.dialog.HttpTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;
import app.store.StoreUtil;

public class PurchaseStarter implements ConfirmDialogFragment.ConfirmCallback {

    /**
     * Read later by the nested nonce and HTTP callbacks, so it must stay the same request for the
     * whole flow.
     */
    public final PurchaseRequest request;

    public PurchaseStarter(PurchaseRequest purchaseRequest) {
        request = purchaseRequest;
    }

    @Override
    public void onPositive() {
        PurchaseRequest r = request;
        // Passes the auth token and dialog flag along. The purchase continues only in onResult,
        // which receives the nonce.
        StoreUtil.requestNonce(r.activity, "购买处理中…", r.showDialog, r.authToken, new PurchaseListener() {

            // A nonce request that succeeds without delivering a nonce is reported as a
            // cancellation, not as a purchase.
            @Override
            public void onSuccess() {
                ((PurchaseItemCallback) request.callback).callback.onCancelled();
            }

            @Override
            public void onError(String message) {
                ((PurchaseItemCallback) request.callback).callback.onError(0, message);
            }

            @Override
            public void onResult(String nonce) {
                HttpURLConnection connection = null;
                try {
                    StringBuilder sb = new StringBuilder(nonce.length());
                    // The key is base64-decoded and used to RSA-encrypt the nonce bytes, which are
                    // then base64- and URL-encoded. The finished body reads
                    // encrypt_nonce=...&package_name=...&in_app_item_id=...&type=inapp&developer_payload=xxxxx.
                    // nonce.getBytes() uses the platform default charset.
                    sb.append("encrypt_nonce=").append(AppUtils.urlEncode(
                            AppUtils.base64Encode(
                                    AppUtils.rsaEncrypt(
                                            AppUtils.base64Decode(request.encryptionKey),
                                            nonce.getBytes()))));
                    sb.append("&package_name=").append(AppUtils.urlEncode(request.activity.getPackageName()));
                    sb.append("&in_app_item_id=").append(AppUtils.urlEncode(request.itemId));
                    sb.append("&type=").append(AppUtils.urlEncode("inapp"));
                    // Sent as the same fixed literal for every purchase.
                    sb.append("&developer_payload=").append(AppUtils.urlEncode("xxxxx"));
                    String requestBody = sb.toString();
                    URL url = new URL(BillingConfig.purchaseUrlAlt);
                    // Request properties and the method must be set before the connection is made,
                    // or HttpURLConnection throws IllegalStateException. Opening the connection
                    // does not connect yet.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", AppUtils.libraryName);
                    connection.setRequestProperty("Accept-Language", "jp");
                    connection.setRequestProperty("Iai-Authorization", request.authToken);
                    connection.setRequestMethod("POST");
                    // Required so the body bytes can be written to the connection's output stream
                    // as the POST content.
                    connection.setDoOutput(true);
                    // HttpTask gets the same progress text and dialog flag as the nonce step. The
                    // body is encoded in the platform default charset.
                    new HttpTask().start(request.activity, connection, requestBody.getBytes(), "购买处理中…", request.showDialog, new HttpTask.ResponseCallback() {

                        @Override
                        public void onSuccess(String result) {
                            Activity activity = request.activity;
                            String appKey = request.appKey;
                            ErrorListener errorListener = request.callback;
                            try {
                                JSONObject json = new JSONObject(result);
                                // Any reply carrying an error key counts as a failure, whatever
                                // else it holds. Otherwise it is treated as a completed purchase.
                                if (json.has("error")) {
                                    int code = json.getInt("error");
                                    // throws JSONException when a field is missing
                                    json.getInt("error");
                                    json.getString("error_description");
                                    // Code 402 reports no error here. Instead, the user is offered
                                    // a top-up dialog, and a BrowserRedirect holding the same
                                    // listener and activity is stored in AppUtils.pendingCallback
                                    // before the dialog is shown.
                                    if (code == 402) {
                                        DialogFragment dialog = ConfirmDialogFragment.newInstanceWithNegative(appKey, "你的钱不够了！为了自己喜欢的东西，为什么不加油充值呢？", "给画面补充能量", "取消");
                                        AppUtils.pendingCallback = new BrowserRedirect(errorListener, activity);
                                        dialog.show(activity.getFragmentManager(), "purchase_item()");
                                    } else {
                                        int reason;
                                        String detail;
                                        // Example: {"error":403,"error_description":"x"} reports
                                        // 403 with the fixed already-purchased message.
                                        // {"error":500,"error_description":"x"} reports 500 with
                                        // "x".
                                        if (code == 403) {
                                            reason = json.getInt("error");
                                            detail = "您已经购买过此路线内容。";
                                        } else {
                                            reason = json.getInt("error");
                                            detail = json.getString("error_description");
                                        }
                                        ((PurchaseItemCallback) errorListener).callback.onError(reason, detail);
                                    }
                                } else {
                                    // Both fields must be present strings, or the JSONException
                                    // path reports a parse failure. Their values are not used
                                    // further.
                                    json.getString("inapp_purchase_data");
                                    json.getString("inapp_data_signature");
                                    ((PurchaseItemCallback) errorListener).callback.onSuccess();
                                }
                            } catch (JSONException e) {
                                // The raw reply is appended so the listener sees the text that
                                // failed to parse. Code 0 is used for every failure that has no
                                // server code.
                                String error = "无法对新获取的资源文件进行解析。";
                                error = StringUtils.concat(error, result);
                                ((PurchaseItemCallback) errorListener).callback.onError(0, error);
                            }
                        }

                        // Transport errors from HttpTask carry no server code, so they are
                        // reported with 0.
                        @Override
                        public void onError(String reason) {
                            ((PurchaseItemCallback) request.callback).callback.onError(0, reason);
                        }

                        // Cancelling the HTTP step is reported the same way as declining the
                        // dialog.
                        @Override
                        public void onCancel() {
                            ((PurchaseItemCallback) request.callback).callback.onCancelled();
                        }

                    });
                } catch (InvalidKeyException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "密钥错误。");
                } catch (InvalidKeySpecException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "密钥范围错误。");
                } catch (NoSuchPaddingException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "无法寻找到额外文件。");
                } catch (BadPaddingException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "额外文件发生错误。");
                } catch (IllegalBlockSizeException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "失效了。");
                } catch (NoSuchAlgorithmException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "无法识别此编码计算。");
                } catch (UnsupportedEncodingException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "这是一种不支持带编码格式。");
                } catch (MalformedURLException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "URL が不正です。");
                } catch (ProtocolException e) {
                    ((PurchaseItemCallback) request.callback).onError(0, "不支持此方案协议。");
                } catch (IOException e) {
                    // Each crypto or I/O failure maps to a fixed message with code 0, and this
                    // IOException branch also appends the exception text. MalformedURLException,
                    // ProtocolException and UnsupportedEncodingException are IOException
                    // subclasses caught earlier, so they keep their own messages.
                    String error = "IO エラーです。" + e.toString();
                    ((PurchaseItemCallback) request.callback).onError(0, error);
                }
            }
        });
    }

    /**
     * Declining the dialog cancels without contacting the store.
     */
    @Override
    public void onNegative() {
        ((PurchaseItemCallback) request.callback).callback.onCancelled();
    }

}
