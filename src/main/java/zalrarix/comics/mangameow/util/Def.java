package zalrarix.comics.mangameow.util;

public class Def {

	public static final String SHARE_REF_NAME = "MangaMeowPreferences";

	/**
	 * First letters that get no section of their own in the catalog's index.
	 */
	public static final String SPECIAL_CHAR = "#0123456789!\"$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
}
