/*
 * Gson envelope that unwraps the "chapter" object into a ChapterPager of page entries.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class ChapterReaderResponse {
	
	@SerializedName("chapter")
	public ChapterPager chapterPager;
	
	
}
