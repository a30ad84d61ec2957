package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * Chapter record from JSON. The "n" value must parse as an integer or Gson fails.
 */
public class ChapterEntry {

	@SerializedName("i")
	public int i;
	
	@SerializedName("n")
	public int n;
	
	@SerializedName("f")
	public String f;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("s")
	public String s;
	
}
