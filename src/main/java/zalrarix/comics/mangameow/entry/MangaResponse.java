/*
 * Gson envelope whose "manga-detail" key, hyphen included, unwraps into a MangaDetailEntry.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class MangaResponse {
	@SerializedName("manga-detail")
	public MangaDetailEntry mangaDetail;
}
