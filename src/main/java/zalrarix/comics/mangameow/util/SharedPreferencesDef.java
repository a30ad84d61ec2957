/*
 * Key names for the app's shared preferences: the added, supported and selected source JSON, the
 * first-install entry and the catalog-refresh entry; changing a string would leave stored values
 * under the old key.
 */
package zalrarix.comics.mangameow.util;

public class SharedPreferencesDef {

	public static final String SHARED_PREFERENCES_ADDED_SOURCES_JSON = "addedSources";
	public static final String SHARED_PREFERENCES_SUPPORTED_SOURCES_JSON = "supportedSources";
	public static final String SHARED_PREFERENCES_SELECTED_SOURCE_JSON = "selectedSource";
	public static final String SHARED_PREFERENCES_FIRST_INSTALL = "firtInstallApp";
	public static final String SHARED_PREFERENCES_REFRESH_CATALOG = "needToRefreshCatalog";
}
