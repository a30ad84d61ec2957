/*
 * Gson-mapped chapter summary: key "n" gives an int number, "f" a first-page string, and "s" a
 * subtitle separate from "name".
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class ChapterEntry {

	@SerializedName("i")
	public int id;
	
	@SerializedName("n")
	public int number;
	
	@SerializedName("f")
	public String firstPage;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("s")
	public String subTitle;
	
}
