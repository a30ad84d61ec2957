/*
 * Gson holder whose "page" array deserializes into a list of Pager entries.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChapterPager {
	 @SerializedName("page")
	 public List<Pager> page;
}
