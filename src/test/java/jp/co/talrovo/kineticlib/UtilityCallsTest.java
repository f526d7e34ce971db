package jp.co.talrovo.kineticlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.billing.purchase.BillingConfig;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** The utility calls the engine makes through KineticJavaInterface, once the game runs (step 4). */
@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {
	/**
	 * 16 ASCII bytes, so an AES-128 key.
	 */
	private static final String KEY = "0123456789abcdef";
	private MainActivity a;
	private KineticJavaInterface j;

	@Before
	public void start() {
		a = TestApp.startGame().get();
		j = TestApp.java(a);
	}

	private static byte[] b(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void encodesAndHashes() {
		// Encoding turns a space into %20 and "*" into %2A, while decoding also reads "+" as a
		// space.
		assertEquals("a%20b%2A%2B%E3%81%82", j.url_encode("a b*+あ"));
		assertEquals("a b*+あ", j.url_decode("a+b%2A%2B%E3%81%82"));
		// The encoded text ends in a line break.
		assertEquals("aGk=\n", j.base_64_encode(b("hi")));
		assertArrayEquals(b("hi"), j.base_64_decode("aGk="));
		// These digests come back in lower-case hex, unlike md5_to_hex_string.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", j.sha_1_encode("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", j.sha_256_encode("abc"));
		String fox = "The quick brown fox jumps over the lazy dog";
		assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", j.hmac_sha_1_encode(b(fox), "key"));
		assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
				j.hmac_sha_256_encode(b(fox), "key"));
	}

	@Test
	public void md5IdsComeFromTheBridgePool() {
		// Each init takes a fresh id from the pool, and free gives it back for the next init.
		int id = j.md5_init();
		int other = j.md5_init();
		assertNotEquals(id, other);
		// Appending "ab" then "c" hashes the same as "abc" in one piece.
		j.md5_append(id, b("ab"));
		j.md5_append(id, b("c"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", j.md5_to_hex_string(id));
		j.md5_free(id);
		// A freed id reads as the empty string.
		assertEquals("", j.md5_to_hex_string(id));
		j.md5_append(id, b("x")); // a freed id is ignored
		assertEquals(id, j.md5_init());
	}

	@Test
	public void aesEncryptsAndDecryptsWithIvInFront() throws Exception {
		// aes_encrypt keys with KEY's 16 bytes, so a plain cipher with that key decrypts its
		// output.
		SecretKeySpec key = new SecretKeySpec(b(KEY), "AES");
		byte[] enc = j.aes_encrypt(KEY, b("secret"), "AES/ECB/PKCS5Padding");
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		assertArrayEquals(b("secret"), c.doFinal(enc));

		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 7);
		c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = c.doFinal(b("from server"));
		// data is the 16-byte IV followed by the CBC body, the layout aes_decrypt reads.
		byte[] data = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, data, 16, body.length);
		// KEY plus "tail" is 20 bytes, so this decrypts only if the first 16 of them make the key.
		assertArrayEquals(b("from server"), j.aes_decrypt(KEY + "tail", data, "AES/CBC/PKCS5Padding"));

		// A bad transformation, or a body one byte short of a block, gives an empty array rather
		// than an exception.
		assertEquals(0, j.aes_encrypt(KEY, b("secret"), "NOPE/X/Y").length);
		assertEquals(0, j.aes_decrypt(KEY, Arrays.copyOf(data, data.length - 1), "AES/CBC/PKCS5Padding").length);
	}

	@Test
	public void gzipRoundTripsAndBadInputGivesEmpty() {
		byte[] packed = j.gzip_compress(b("hello hello hello"));
		assertEquals((byte) 0x1f, packed[0]);
		assertArrayEquals(b("hello hello hello"), j.gzip_expand(packed));
		assertEquals(0, j.gzip_expand(b("not gzip")).length);
		// 12 bytes keep the header but cut the stream.
		assertEquals(0, j.gzip_expand(Arrays.copyOf(packed, 12)).length);
	}

	@Test
	public void filesAreCopiedRenamedAndChecked() throws Exception {
		File dir = a.getFilesDir();
		File src = new File(dir, "src.txt"), dst = new File(dir, "dst.txt"), moved = new File(dir, "moved.txt");
		Files.write(src.toPath(), b("data"));
		// The file calls answer 1 on success and 0 on failure.
		assertEquals(1, j.CopyFile(src.getPath(), dst.getPath()));
		assertArrayEquals(b("data"), Files.readAllBytes(dst.toPath()));
		assertEquals(1, j.RenameFile(dst.getPath(), moved.getPath()));
		assertEquals(1, j.CheckFileExist(moved.getPath()));
		assertEquals(0, j.CheckFileExist(dst.getPath()));
		// dst was renamed away, so renaming it again fails.
		assertEquals(0, j.RenameFile(dst.getPath(), moved.getPath()));
		assertEquals(1, j.CreateDirectory(dir + "/sub"));
		assertEquals(0, j.CreateDirectory(dir + "/sub"));
		assertEquals(a.getExternalFilesDir(null).toString(), j.GetActivityExternalFilesDir());

		assertEquals(0, j.CopyFile(dir + "/missing", dst.getPath()));
		// The toast can be read only once the queued main-thread work has run.
		TestApp.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CopyFile に失敗しました。"));
	}

	@Test
	public void imagesAreSavedLoadedAndConverted() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixel(0, 0, Color.RED);
		bmp.setPixel(1, 0, Color.BLUE);
		byte[] pixels = j.bitmap_to_byte_array(bmp);
		// 2×1 pixels at 4 bytes each in ARGB_8888 gives 8 bytes.
		assertEquals(8, pixels.length);
		String png = a.getFilesDir() + "/p.png", jpg = a.getFilesDir() + "/p.jpg";
		assertEquals(1, j.save_png(png, pixels, 2, 1));
		Bitmap back = j.load_bitmap(png);
		assertEquals(2, back.getWidth());
		assertEquals(1, back.getHeight());
		assertEquals(2, j.byte_to_bitmap(Files.readAllBytes(new File(png).toPath())).getWidth());
		assertEquals(1, j.save_jpg(jpg, pixels, 2, 1, 90));
		assertNotNull(j.load_bitmap(jpg));
		// A missing parent directory gives 0, not an exception.
		assertEquals(0, j.save_png(a.getFilesDir() + "/no/such/p.png", pixels, 2, 1));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void reportsAppAndDisplay() {
		assertEquals(1, j.get_app_version_code());
		assertEquals("1.0", j.get_app_version());
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, j.get_display_width());
		assertEquals(dm.heightPixels, j.get_display_height());
		// xhdpi is 320 dpi, and the scale is that density value, not the 2.0 factor.
		assertEquals(320.0, j.get_display_scale(), 0);
		assertEquals(dm.xdpi, j.get_display_dpi(), 0.01);
		assertEquals(50, j.get_status_bar_height());
		assertEquals(0, j.get_display_orientation());
	}

	@Test
	public void reportsNetworkAndSpec() {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi gives 1 and TYPE_WIFI, a disconnected one gives 0 and 0, and no active
		// network gives 0 and -1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, j.get_internet_connect_state());
		assertEquals(ConnectivityManager.TYPE_WIFI, j.get_spec_connected_state());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, j.get_internet_connect_state());
		assertEquals(0, j.get_spec_connected_state());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, j.get_internet_connect_state());
		assertEquals(-1, j.get_spec_connected_state());

		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("Model");
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Sim");
		assertEquals("Maker", j.get_spec_manufacture());
		assertEquals("Model", j.get_spec_model());
		assertEquals(35, j.get_spec_sdk_version());
		assertEquals("Sim", j.get_spec_sim_name());
	}

	@Test
	public void changesClipboardOrientationAndWindowFlags() {
		j.copy_text_to_clipboard("copied");
		j.set_orientation_fix(0);
		j.set_status_bar_disp(0);
		j.set_auto_power_off(0);
		// Idling runs any work the calls queued on the main thread before the checks.
		TestApp.idle();
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", cb.getPrimaryClip().getItemAt(0).getText().toString());
		// Orientation 0 asks for sensor landscape, 1 for sensor portrait and -1 for unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		int on = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Passing 0 to the status bar and power-off calls sets both flags, and passing 1 clears
		// them.
		assertEquals(on, a.getWindow().getAttributes().flags & on);
		j.set_orientation_fix(1);
		TestApp.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
		j.set_orientation_fix(-1);
		j.set_status_bar_disp(1);
		j.set_auto_power_off(1);
		TestApp.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		assertEquals(0, a.getWindow().getAttributes().flags & on);
	}

	@Test
	public void opensUrlTwitterAndMailer() {
		j.open_url("http://127.0.0.1/page");
		j.open_twitter("a b");
		j.open_mailer("me@example.com", "subj", "body");
		TestApp.idle();
		Intent i = shadowOf(a).getNextStartedActivity(); // the latest first
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:me@example.com", i.getDataString());
		assertEquals("subj", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", i.getStringExtra(Intent.EXTRA_TEXT));
		// The space in the tweet text is sent as %20.
		assertEquals("https://twitter.com/intent/tweet?text=a%20b", shadowOf(a).getNextStartedActivity().getDataString());
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/page", i.getDataString());
	}

	@Test
	public void showsToastAndFinishes() {
		j.disp_toast("hello");
		TestApp.idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		j.finish_game();
		TestApp.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void deviceIdKeysAdvertisingIdAndPurchaseCheck() throws Exception {
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "feedc0de");
		String id = j.get_advertising_id(0);
		// With a fixed ANDROID_ID, the id is the 32-digit upper-case hex device hash that
		// BillingConfig computes.
		assertTrue(id.matches("[0-9A-F]{32}"));
		assertEquals(BillingConfig.computeDeviceHash(a), id);
		// The answer moves from 56 to 79 only for the item whose unlock state was saved.
		assertEquals(56, j.check_purchase("item1"));
		TestApp.bridge(a).pool.saveUnlockState(a, "item1");
		assertEquals(79, j.check_purchase("item1"));
		assertEquals(56, j.check_purchase("item2"));
	}
}
