/*
 * Static helpers used across the app: hex-encoded SHA and HMAC digests, Base64, gzip round trips,
 * RSA encryption, UTF-8 text reading and writing, URL encoding and an MD5 device identifier. It
 * also drives three activity-managed dialogs whose ids are offsets 1 to 3 from dialogIdBase.
 * createDialog builds each dialog, updateDialog fills in its title and message from a Bundle, and
 * showConfirm and dismissProgress open and close them. Dialog state lives in static fields, so
 * every activity using these helpers shares one progress dialog reference and one confirm
 * listener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.util.StringUtils;

public class AppUtils {
    /**
     * Set when the progress dialog (id dialogIdBase + 3) is created or prepared, and cleared by
     * dismissProgress; only while it is non-null does dismissProgress dismiss that dialog.
     */
    public static ProgressDialog progressDialog;
    /**
     * Cleared by dismissProgress; nothing in this class sets it to true.
     */
    public static boolean busy;
    public static String libraryName = "VALib (Android)";
    /**
     * Offset for the dialog ids handled here: +1 is the OK alert, +2 the OK/Cancel alert and +3
     * the progress dialog, so these three ids must not clash with the activity's other dialog ids.
     */
    public static int dialogIdBase;
    /**
     * Read by ConfirmDialogFragment's buttons at click time, so whatever is stored here when a
     * button is pressed receives onPositive or onNegative.
     */
    public static ConfirmDialogFragment.ConfirmCallback pendingCallback;
    public static int notificationId;
    /**
     * Listener for the OK button of dialog dialogIdBase + 1; showConfirm replaces it, so only the
     * most recently shown confirm's listener is called.
     */
    public static ConfirmListener callback;


    /**
     * Dismisses only when a progress dialog is tracked, so a second call, or a call before the
     * dialog was created, just clears busy.
     */
    public static void dismissProgress(Activity activity) {
        busy = false;
        if (progressDialog != null) {
            progressDialog = null;
            activity.dismissDialog(dialogIdBase + 3);
        }
    }

    /**
     * Activity.showDialog calls the activity's onCreateDialog once per id and onPrepareDialog on
     * every show, passing the bundle to both.
     */
    public static void showDialogSafe(Activity activity, int i, Bundle bundle) {

        activity.showDialog(i, bundle);
    }

    public static byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * With Base64.DEFAULT the output is wrapped into lines by newline characters and ends with
     * one.
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Keys the MAC with keyString's bytes in the platform default charset and returns lowercase
     * hex, two digits per byte, which gives 40 characters for SHA-1.
     */
    public static String hmacSha1(byte[] value, String keyString) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "hmacSHA1");
        Mac mac = Mac.getInstance("hmacSHA1");
        mac.init(key);

        byte[] bytes = mac.doFinal(value);

        String ret = "";
        for (int i = 0; i < bytes.length; ++i) {
            // Masking maps a negative byte into 0 to 255: byte -1 becomes 255 and prints as "ff".
            int val = ((int) bytes[i] & 0xff);
            // Values below 16 get a leading zero: byte 0x0a yields "0" then "a", so "0a", which
            // keeps every byte two characters long.
            if (val <= 0xf) {
                ret = StringUtils.concat(ret, "0");
            }

            ret = StringUtils.newBuilder(ret).append(Integer.toHexString(val)).toString();
        }

        return ret;
    }

    /**
     * Same encoding as hmacSha1 but with SHA-256, giving 64 lowercase hex characters.
     */
    public static String hmacSha256(byte[] value, String keyString) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "hmacSHA256");
        Mac mac = Mac.getInstance("hmacSHA256");
        mac.init(key);

        byte[] bytes = mac.doFinal(value);

        String ret = "";
        for (int i = 0; i < bytes.length; ++i) {
            int val = ((int) bytes[i] & 0xff);
            if (val <= 0xf) {
                ret = StringUtils.concat(ret, "0");
            }

            ret = StringUtils.newBuilder(ret).append(Integer.toHexString(val)).toString();
        }

        return ret;
    }

    /**
     * Hashes the whole array and returns 40 lowercase hex characters, zero-padded per byte as in
     * hmacSha1.
     */
    public static String sha1Hex(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");

        md.update(data, 0, data.length);
        byte[] sha1hash = md.digest();

        String ret = "";
        for (int i = 0; i < sha1hash.length; ++i) {
            int val = ((int) sha1hash[i] & 0xff);
            if (val <= 0xf) {
                ret = StringUtils.concat(ret, "0");
            }

            ret = StringUtils.newBuilder(ret).append(Integer.toHexString(val)).toString();
        }

        return ret;
    }

    /**
     * The string is converted with the platform default charset, so non-ASCII text can hash
     * differently on devices with another default.
     */
    public static String sha256HexOfString(String data) throws NoSuchAlgorithmException {
        byte[] b = data.getBytes();
        return sha256Hex(b);
    }

    /**
     * Returns 64 lowercase hex characters for the whole array, zero-padded per byte as in
     * hmacSha1.
     */
    public static String sha256Hex(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        md.update(data, 0, data.length);
        byte[] hash = md.digest();

        String ret = "";
        for (int i = 0; i < hash.length; ++i) {
            int val = ((int) hash[i] & 0xff);
            if (val <= 0xf) {
                ret = StringUtils.concat(ret, "0");
            }

            ret = StringUtils.newBuilder(ret).append(Integer.toHexString(val)).toString();
        }

        return ret;
    }

    /**
     * The boolean from File.delete is not returned; a caller that needs the outcome can check
     * fileExists afterwards.
     */
    public static void deleteFile(String fileName) {
        File sd = new File(fileName);
        sd.delete();
    }

    /**
     * Reads the whole file as UTF-8 through readStream, so line breaks are dropped; the stream is
     * closed even when reading throws, and a missing file throws FileNotFoundException.
     */
    public static String readFile(String str) throws IOException {
        File sd = null;
        FileInputStream fis = null;
        String ret;
        try {
            sd = new File(str);

            fis = new FileInputStream(sd);
            ret = readStream(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        return ret;
    }

    /**
     * Concatenates ANDROID_ID and Build.SERIAL, treating a null one as empty, and returns the MD5
     * of that string as 32 uppercase hex characters, so the result changes whenever either source
     * value changes.
     */
    public static String deviceId(Context context) throws NoSuchAlgorithmException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String serial = Build.SERIAL;
        String str = StringUtils.concat(androidId == null ? "" : androidId, serial == null ? "" : serial);
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        if (messageDigest == null) {
            return str;
        }
        String hex = "";
        messageDigest.update(str.getBytes(), 0, str.length());
        byte[] digest = messageDigest.digest();
        for (int i = 0; i < digest.length; i++) {
            int value = digest[i] & 255;
            if (value <= 15) {
                hex = StringUtils.concat(hex, "0");
            }
            hex = StringUtils.newBuilder(hex).append(Integer.toHexString(value)).toString();
        }
        return hex.toUpperCase(Locale.getDefault());
    }

    /**
     * Compresses the array in memory into gzip format; on any failure the streams opened so far
     * are closed and the same throwable is rethrown.
     */
    public static byte[] gzip(byte[] data) throws IOException {
        GZIPOutputStream gzipStream = null;
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            ByteArrayOutputStream byteStream;
            ByteArrayInputStream source = new ByteArrayInputStream(data);
            try {
                byteStream = new ByteArrayOutputStream(1024);
                try {
                    gzipStream = new GZIPOutputStream(byteStream);
                    byte[] buffer = new byte['Ѐ'];
                    while (true) {
                        // read returns -1 once the source array is used up, which ends the loop.
                        int read = source.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        gzipStream.write(buffer, 0, read);
                    }
                    // finish must run before toByteArray so that the gzip trailer is part of the
                    // returned bytes.
                    gzipStream.finish();
                    data = byteStream.toByteArray();
                    gzipStream.close();
                    byteStream.close();
                    source.close();
                    return data;
                } catch (Throwable e) {
                    inputStream = source;
                    outputStream = byteStream;
                    if (gzipStream != null) {
                        gzipStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    throw e;
                }
            } catch (Throwable e) {
                inputStream = source;
                outputStream = null;
                if (gzipStream != null) {
                    gzipStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                throw e;
            }
        } catch (Throwable e) {
            if (gzipStream != null) {
                gzipStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            throw e;
        }
    }

    /**
     * Reverses gzip by inflating the whole gzip byte array in memory. Input without a gzip header
     * throws ZipException, an IOException, when the GZIPInputStream is built, and the open streams
     * are closed before the rethrow.
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        ByteArrayInputStream inputStream = null;
        GZIPInputStream gzipStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            ByteArrayInputStream source = new ByteArrayInputStream(data);
            try {
                GZIPInputStream unzipStream = new GZIPInputStream(source);
                try {
                    outputStream = new ByteArrayOutputStream(1024);
                    byte[] buffer = new byte['Ѐ'];
                    while (true) {
                        int read = unzipStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    data = outputStream.toByteArray();
                    outputStream.close();
                    unzipStream.close();
                    source.close();
                    return data;
                } catch (Throwable e) {
                    gzipStream = unzipStream;
                    inputStream = source;
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (gzipStream != null) {
                        gzipStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    throw e;
                }
            } catch (Throwable e) {
                inputStream = source;
                if (outputStream != null) {
                    outputStream.close();
                }
                if (gzipStream != null) {
                    gzipStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                throw e;
            }
        } catch (Throwable e) {
            if (outputStream != null) {
                outputStream.close();
            }
            if (gzipStream != null) {
                gzipStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            throw e;
        }
    }

    public static boolean fileExists(String str) {
        return new File(str).exists();
    }

    /**
     * digest() completes the hash and resets the MessageDigest, so all data must be fed in before
     * this call; the output is uppercase hex, two characters per byte, unlike the lowercase
     * helpers above.
     */
    public static String digestToHex(MessageDigest messageDigest) {
        byte[] digest = messageDigest.digest();
        StringBuffer stringBuffer = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            String hexString = Integer.toHexString(digest[i] & 255);
            if (hexString.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(hexString);
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Builds the dialog for one of the three ids offset from dialogIdBase and returns null for any
     * other id. updateDialog sets the title and message again from the bundle, and none of these
     * dialogs can be cancelled with Back.
     */
    public static Dialog createDialog(final Activity activity, int i, Bundle bundle) {
        if (i == dialogIdBase + 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle("dummy");
            builder.setMessage("dummy");
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Reads the static callback at click time, so the listener called is the one
                    // last set by showConfirm.
                    callback.onConfirm();
                }
            };
            builder.setPositiveButton("OK", onClickListener);
            return builder.create();
        }
        if (i == dialogIdBase + 2) {
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity);
            confirmBuilder.setCancelable(false);
            confirmBuilder.setTitle("dummy");
            confirmBuilder.setMessage("dummy");
            // Both buttons of this dialog always fail with a NullPointerException.
            confirmBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    throw null;
                }
            });
            confirmBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    throw null;
                }
            });
            return confirmBuilder.create();
        } else if (i == dialogIdBase + 3) {
            // Stored so that dismissProgress knows there is a progress dialog to dismiss.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("dummy");
            progressDialog.setCancelable(false);
            return progressDialog;
        } else {
            return null;
        }
    }

    /**
     * Copies "title" and "message" from the bundle onto the dialog for the given id, leaving a
     * field unchanged when its key is absent; a null bundle changes no text.
     */
    public static void updateDialog(int i, Dialog dialog, Bundle bundle) {
        if (i == dialogIdBase + 1 && bundle != null) {
            String title = bundle.getString("title");
            String message = bundle.getString("message");
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                ((AlertDialog) dialog).setMessage(message);
            }
        }
        if (i == dialogIdBase + 2) {
            if (bundle != null) {
                String title = bundle.getString("title");
                String message = bundle.getString("message");
                if (title != null) {
                    dialog.setTitle(title);
                }
                if (message != null) {
                    ((AlertDialog) dialog).setMessage(message);
                }
                return;
            }
            return;
        }
        if (i == dialogIdBase + 3) {
            // Kept even without a bundle, so the dialog being shown is the one dismissProgress
            // tracks.
            progressDialog = (ProgressDialog) dialog;
            if (bundle != null) {
                String message = bundle.getString("message");
                // A missing or empty message keeps the current text instead of blanking the
                // progress dialog.
                if (message != null && !"".equals(message)) {
                    progressDialog.setMessage(message);
                }
            }
        }
    }

    // Returns the string with every surrogate pair (e.g. emoji) removed.
    public static String removeSurrogatePairs(String str) {
        String ret = "";
        int len = str.length();
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                // The i != len - 1 check keeps charAt(i + 1) in range, and a pair skips both
                // chars: "a" + U+1F600 + "b" gives "ab", a lone surrogate is kept, and an empty
                // string returns "".
                if (i != (len - 1) && Character.isSurrogatePair(str.charAt(i), str.charAt(i + 1))) {
                    ++i;
                    continue;
                }
                ret = new StringBuilder().append(ret).append(str.charAt(i)).toString();
            }
        }

        return ret;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * publicKey must be X.509 SubjectPublicKeyInfo DER bytes, or generatePublic throws
     * InvalidKeySpecException. PKCS#1 v1.5 padding is randomized, so encrypting the same data
     * twice gives different ciphertexts, each as long as the key modulus.
     */
    public static byte[] rsaEncrypt(byte[] publicKey, byte[] plainData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(publicKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey pubKey = kf.generatePublic(pubSpec);

        // With PKCS#1 v1.5 padding, plainData must be at least 11 bytes shorter than the key
        // modulus. For example, a 2048-bit key allows at most 245 bytes, and longer input throws
        // IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        return cipher.doFinal(plainData);
    }

    /**
     * Stores the listener before showing, then passes title and message under the keys that
     * updateDialog reads.
     */
    public static void showConfirm(Activity activity, String title, String message, ConfirmListener confirmListener) {
        callback = confirmListener;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        showDialogSafe(activity, dialogIdBase + 1, bundle);
    }

    /**
     * Decodes as UTF-8 and joins the lines with their terminators removed, so "a\nb" returns "ab"
     * and empty input returns ""; closing the reader also closes the given stream.
     */
    public static String readStream(InputStream stream) throws IOException {
        BufferedReader br = null;
        String ret = "";

        try {
            br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            String line = null;
            while ((line = br.readLine()) != null) {
                ret = ret + line;
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }

        return ret;
    }

    /**
     * Creates missing parent directories, then replaces any existing file with data encoded as
     * UTF-8; the writer is closed in finally, which also closes the file stream.
     */
    public static void writeFile(String fname, String data) throws IOException {
        File f = new File(fname);
        f.getParentFile().mkdirs();

        FileOutputStream fos = new FileOutputStream(fname);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        try {
            osw.write(data);
        } finally {
            osw.close();
        }
    }

    /**
     * URLEncoder does form encoding, and this rewrites its output toward percent-encoding: "a b*"
     * encodes to "a+b*" and returns "a%20b%2A". A literal "+" in the input is already "%2B" before
     * the replace, so only spaces become "%20".
     */
    public static String urlEncode(String targetStr) throws UnsupportedEncodingException {
        String ret = URLEncoder.encode(targetStr, "utf-8");
        ret = ret.replace("*", "%2A");
        ret = ret.replace("+", "%20");
        return ret;
    }
}
