package zalrarix.comics.mangameow.util;

import java.util.Collection;
import java.util.Locale;

import zalrarix.comics.mangameow.MangaDownloadService;
import zalrarix.comics.mangameow.entry.SourceEntry;

public class CommonUtils {

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean isEmptyCollection(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmptyCollection(Collection<?> collection) {
		return !isEmptyCollection(collection);
	}

	/**
	 * Base address of one source's files on the server: manga and chapter JSON lie below it.
	 */
	public static String getHostNameFromSourceId(int sourceId) {
		return DefUrl.SERVER + "/source/" + sourceId;
	}

	/**
	 * Name of the loaded source with this id, or an empty string.
	 */
	public static String getSourceName(int sourceId) {
		if (ApplicationParams.sourceData != null) {
			for (SourceEntry source : ApplicationParams.sourceData) {
				if (source.id == sourceId) {
					return source.name;
				}
			}
		}
		return "";
	}

	/**
	 * Folder of one chapter below the book folder, as MangaDownloadService writes it:
	 * /bookname_bookId/Chapter_ChapterIndex_ChapterId
	 */
	public static String getChapterFolderPath(String mangaName, int mangaId, int chapterIndex, int chapterId) {
		return String.format(Locale.ENGLISH, "/%s_%d/Chapter_%d_%d", MangaDownloadService.toFolderName(mangaName), mangaId,
				chapterIndex, chapterId);
	}

	/**
	 * English name of a language code, such as "English" for "en".
	 */
	public static String getFullNameLanguage(String language) {
		return new Locale(language).getDisplayLanguage(Locale.ENGLISH);
	}

	/**
	 * A blank address gives null, so the image loader shows its error image.
	 */
	public static String getValidatedURL(String url) {
		return isNotBlank(url) ? url.trim().replace(" ", "%20") : null;
	}
}
