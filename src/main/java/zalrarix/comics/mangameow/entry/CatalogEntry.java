package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One catalog item. Gson matches the short JSON keys, so fields may be renamed but the keys must
 * match the feed.
 */
public class CatalogEntry {

	@SerializedName("i")
	public int i;
	@SerializedName("o")
	public int o;
	@SerializedName("n")
	public String n;
	@SerializedName("t")
	public String t;
	@SerializedName("c")
	public String c;
	
	@SerializedName("l")
	public int l;
	@SerializedName("r")
	public int r;
	
	@SerializedName("g")
	public List<GenresEntry> g;
	
	@SerializedName("a")
	public List<AuthorEntry> a;
	
	@SerializedName("modified")
	public String modified;
}
