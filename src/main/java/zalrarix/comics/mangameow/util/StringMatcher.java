package zalrarix.comics.mangameow.util;

public class StringMatcher {

	/**
	 * Matches from the first place a prefix match starts, with no restart after a partial match.
	 * Example: ("abcd","bc") is true but ("abac","ac") is false.
	 */
	public static boolean match(String sourceString, String keyword) {
		boolean result = false;
		if (sourceString == null || keyword == null
				|| keyword.length() > sourceString.length()) {

			return result;
		}
		int i = 0; // index on sourceString
		int j = 0; // index on keyword
		do {
			if (keyword.charAt(j) == sourceString.charAt(i)) {
				i++;
				j++;
			} else {
				if (j > 0) {
					break;
				}
				i++;
			}

		} while (i < sourceString.length() && j < keyword.length());

		if (j == keyword.length()) {
			result = true;
		}
		return result;
	}
}
