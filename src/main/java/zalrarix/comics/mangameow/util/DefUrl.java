package zalrarix.comics.mangameow.util;

/**
 * Addresses of the catalog server and names of the files that cache its answers. Every address
 * starts from SERVER, which the system property "mangameow.server" sets.
 */
public class DefUrl {

	public static final String SERVER = System.getProperty("mangameow.server", "http://127.0.0.1:8642");

	public static final String URL_SOURCE_GET = SERVER + "/sources.json";
	public static final String URL_CATALOG_GET_ALL = SERVER + "/catalog/";
	public static final String URL_CATALOG_GET_RANK = SERVER + "/catalog/";
	public static final String URL_CATALOG_GET_NEW = SERVER + "/catalog/";
	public static final String URL_ABOUT = SERVER + "/about.html";

	public static final String FILE_CACHE_SELECTED_SOURCE = "selected_source.json";
	public static final String FILE_CACHE_CATALOG_GET_ALL = "catalog_all_";
	public static final String FILE_CACHE_CATALOG_GET_RANK = "catalog_rank_";
	public static final String FILE_CACHE_CATALOG_GET_UPDATE = "catalog_update_";

	public static String getFileCacheSources() {
		return "sources.json";
	}
}
