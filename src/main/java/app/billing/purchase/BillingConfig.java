/*
 * Keeps the store's endpoint URLs, a size limit and the store key as mutable static settings,
 * fills the URLs once in a static initializer, and derives an upper-case hex MD5 device hash from
 * the ANDROID_ID and the device serial.
 */
package app.billing.purchase;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import app.util.StringUtils;

public class BillingConfig {
    public static String apiBaseUrl;
    public static String chargeUrl;
    public static String nonceUrl;
    public static String purchaseUrl;
    public static String inAppItemsUrl;
    public static String purchaseUrlAlt;
    /**
     * 1 << 30 is 1,073,741,824, or 1 GiB.
     */
    public static int sizeLimit = (1 << 30);
    // The store's RSA public key (Base64 X.509), a setting: empty unless set.
    public static String publicKey = "";

    static {
        chargeUrl = "https://store.example//allage/all/charge/";
        apiBaseUrl = "https://store.example/api/";

        // The item endpoints are appended to apiBaseUrl, so it must be assigned first; purchaseUrl
        // and purchaseUrlAlt come out equal.
        nonceUrl = apiBaseUrl + "iai/3/nonce";
        purchaseUrl = apiBaseUrl + "iai/3/purchase/in_app_item";
        inAppItemsUrl = apiBaseUrl + "iai/3/in_app_items";
        purchaseUrlAlt = apiBaseUrl + "iai/3/purchase/in_app_item";
    }

    // Upper-case hex MD5 of the ANDROID_ID followed by the device serial.
    public static String computeDeviceHash(Context context) throws NoSuchAlgorithmException {
        String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String s2 = "";
        // A null ANDROID_ID or serial becomes empty, so the hash is still computed from whichever
        // part exists.
        if (s == null) {
            s = s2;
        }
        String s3 = StringUtils.concatThree(s, Build.SERIAL == null ? s2 : Build.SERIAL, "");
        MessageDigest instance = MessageDigest.getInstance("MD5");
        if (instance == null) {
            return s3;
        }
        byte[] bytes = s3.getBytes();
        instance.update(bytes, 0, s3.length());
        byte[] digest = instance.digest();
        String str = s2;
        // Each byte is masked to 0 to 255 and written as two hex digits, with a zero added for
        // values up to 15, e.g. 10 gives "0a"; 16 digest bytes yield 32 characters.
        for (int i = 0x0; i < digest.length; ++i) {
            int n = 0xFF & digest[i];
            if (n <= 15) {
                str = StringUtils.concat(str, "0");
            }
            str = StringUtils.newBuilder(str).append(Integer.toHexString(n)).toString();
        }
        return str.toUpperCase(Locale.getDefault());
    }
}
