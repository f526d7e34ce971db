package app.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;


public final class UniqueIdGenerator {
	
	public static String lastTimestamp;
	/**
	 * Sixty-four symbols, so each encoded digit carries six bits; order fixes each symbol's value.
	 */
	public static char DIGITS[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
	public static int BASE = DIGITS.length;
	public static int sequence = 0; 
	public static Map<Character, Integer> digitValues;

	 static {
		 // Reverse lookup from symbol to digit value, built once when the class loads.
		 digitValues = new HashMap<Character, Integer>(BASE);
		 for(int i = 0; i < BASE; i++) {	 
			 digitValues.put(DIGITS[i], i);
		 }		 
	 }
	
	// Writes the number in base 64 using DIGITS, most significant digit first.
	public static String encode(long num) {
		
		StringBuilder encoded = new StringBuilder();
		
		// Do-while so zero still yields one digit, "0"; negative input would index DIGITS with a
		// negative value.
		do {
			int digit = (int)(num % BASE);
			encoded.insert(0, DIGITS[digit]);
			num /= BASE;
		} while(num > 0);
		
		return encoded.toString();
		
	}
	
	// Ids made within the same millisecond get a "." and a running sequence number appended.
	public static synchronized String nextId() {
		
		String timestamp = encode(new Date().getTime());
		
		// The static state is read and updated under the class lock, so concurrent callers get distinct ids.
		if(!timestamp.equals(lastTimestamp)) {
			sequence = 0;
			lastTimestamp = timestamp;
			return timestamp;
		} else {
			// Example: a second id within the millisecond gets ".0", the third ".1".
			return StringUtils.withSuffix(timestamp, ".").append(encode(sequence++)).toString();
		}	
	}
}
