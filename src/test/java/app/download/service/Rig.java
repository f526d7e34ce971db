package app.download.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.run.StaticFileServer;

/** Shared parts of the download tests: the resource server, the bound service, dialogs, waits. */
final class Rig {
	/**
	 * 43 bytes in UTF-8. The tests pass with MD5 as its listed checksum and fail with any other
	 * value.
	 */
	static final String DATA = "Loopers start-up resource (stand-in data).\n";
	static final String MD5 = "A8236B8BC98A684DE5FA1521AEB710FC";

	private Rig() {
	}

	/** Serves stubs/run/resources (___DL.json naming start.dat) on 127.0.0.1. */
	static StaticFileServer server() throws IOException {
		// Port 0 takes any free port, so tests get the address from url().
		return new StaticFileServer(new File("stubs/run/resources"), 0);
	}

	/** A list/manifest in the ___DL.json format naming one file. */
	static String list(String fileName, String md5) {
		// file_size stays 43, the length of DATA, whatever md5 is passed.
		return "{\"data_set\":[{\"version_code\":1,\"data\":[{\"in_file_name\":\"start.dat\",\"file_name\":\""
				+ fileName + "\",\"file_size\":43,\"md5\":\"" + md5 + "\"}]}]}";
	}

	static File dir() {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	static void write(File f, String text) throws IOException {
		// Creates parent folders first and overwrites an existing file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the main looper in 20 ms steps (the polls are 16 ms apart) until the condition holds. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Checked before each step, so a timeout reports the dialogs then on screen.
			assertTrue("timed out; dialogs: " + showing(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitFor(String text) {
		waitFor(() -> showing().contains(text));
	}

	/** The messages of the dialogs on screen, each followed by "|". */
	static String showing() {
		StringBuilder b = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Hidden dialogs are skipped here; shown() below counts them too.
			if (d.isShowing() && d instanceof AlertDialog) b.append(shadowOf((AlertDialog) d).getMessage()).append('|');
		}
		return b.toString();
	}

	/** Every dialog message ever shown. */
	static String shown() {
		StringBuilder b = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) b.append(shadowOf((AlertDialog) d).getMessage()).append('|');
		}
		return b.toString();
	}

	/** Clicks a button of the showing dialog whose message contains text. */
	static void click(String text, int button) {
		// Waits first. If the dialog closes before the loop reaches it, nothing is clicked and no
		// error is raised.
		waitFor(text);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
				((AlertDialog) d).getButton(button).performClick();
				// One idle so the click's effects run before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}
}
