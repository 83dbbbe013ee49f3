/*
 * Extracts the text after the first occurrence of begin, up to the next occurrence of end;
 * ("a[bc]d", "[", "]") gives "bc".
 */
package com.torvenor.iframework.string;

public class StringUtils {

	public static String stringBetween(String sourceString, String begin, String end) {
		
		String returnString = null;
		
		int beginIndex = sourceString.indexOf(begin);
		int beginLimit = beginIndex + begin.length();
		// Null when begin is absent or ends the string; when end is missing, everything after
		// begin is returned.
		if (beginIndex >= 0 && beginLimit < sourceString.length()) {
			
			returnString = sourceString.substring(beginLimit);
			int endLimit = returnString.indexOf(end);
			if (endLimit >= 0) {
				
				returnString = returnString.substring(0, endLimit);
				
			}
			
		}
		return returnString;

	}
	
}
