package zalrarix.comics.mangameow.util;

public class StringMatcher {

	/**
	 * True when the keyword occurs in the source string; a partial match restarts one character
	 * after where it began. Example: ("abcd","bc") and ("abac","ac") are true, and an empty keyword
	 * always matches.
	 */
	public static boolean match(String sourceString, String keyword) {
		boolean result = false;
		if (sourceString == null || keyword == null
				|| keyword.length() > sourceString.length()) {

			return result;
		}
		int i = 0; // index on sourceString
		int j = 0; // index on keyword
		while (i < sourceString.length() && j < keyword.length()) {
			if (keyword.charAt(j) == sourceString.charAt(i)) {
				i++;
				j++;
			} else {
				if (j > 0) {
					i -= j;
					j = 0;
				}
				i++;
			}

		}

		if (j == keyword.length()) {
			result = true;
		}
		return result;
	}
}
