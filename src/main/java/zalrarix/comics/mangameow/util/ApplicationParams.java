package zalrarix.comics.mangameow.util;

import java.util.ArrayList;
import java.util.List;

import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.entry.SourceGenre;

/**
 * State shared by the screens: the loaded sources and catalog tabs, the current selection, the
 * catalog filter and the limits of the free version.
 */
public class ApplicationParams {

	/**
	 * Name of the source that SourceActivity's refresh goes back to.
	 */
	public static String defaultSource = "Meow Reader";

	public static List<SourceEntry> sourceData;
	public static List<SourceEntry> supportedSources;
	public static SourceEntry selectedSource;

	public static List<CatalogEntry> categoryTab1Entries;
	public static List<CatalogEntry> categoryTab2Entries;
	public static List<CatalogEntry> categoryTab3Entries;
	public static CatalogEntry selectedCatalog;
	public static MangaDetailEntry selectedManga;

	/**
	 * 0 keeps every status; any other value keeps the entries whose status equals it.
	 */
	public static int selectedCatalogStatus = 0;
	public static List<SourceGenre> genresFilter = new ArrayList<SourceGenre>();

	public static int maxDownloadItem;
	public static int totalFavoriteItem;
	public static int totalRecentItem = 3;
}
