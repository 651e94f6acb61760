// Stand-in for the Tellevik SDK's TellevikStringUtils.
package com.tellevik.api.internal.util;

public class TellevikStringUtils {

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}
}
