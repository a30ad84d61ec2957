/*
 * One reader page from Gson: key "u" gives its URL and "n" its number.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class Pager {
	@SerializedName("u")
	public String url;
	
	@SerializedName("n")
	public int number;
}
