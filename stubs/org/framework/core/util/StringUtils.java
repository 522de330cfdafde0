package org.framework.core.util;

/**
 * Stand-in for the in-house framework's string helper (not available here).
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
