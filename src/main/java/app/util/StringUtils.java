package app.util;

/**
 * String building helpers shared by the download, billing and configuration code.
 */
public class StringUtils {

	/**
	 * Plain concatenation: a null argument becomes the text "null" rather than throwing.
	 */
	public static String concat(String a, String b) {
		return a + b;
	}

	public static String concatThree(String a, String b, String c) {
		return a + b + c;
	}

	public static String join(String a, String separator, String b) {
		return a + separator + b;
	}

	public static StringBuilder newBuilder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder withSuffix(String s, String suffix) {
		return new StringBuilder(s).append(suffix);
	}

	/**
	 * Appends to the caller's builder, which keeps the added text after this returns.
	 */
	public static String wrap(StringBuilder builder, String s, String suffix) {
		return builder.append(s).append(suffix).toString();
	}
}
