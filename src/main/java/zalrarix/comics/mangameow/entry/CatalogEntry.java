/*
 * Gson target for one catalog listing item. Single-letter JSON keys map to readable fields, and
 * genres and authors arrive as nested GenresEntry and AuthorEntry lists.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogEntry {

	@SerializedName("i")
	public int id;
	@SerializedName("o")
	public int status;
	@SerializedName("n")
	public String name;
	@SerializedName("t")
	public String totalChapter;
	@SerializedName("c")
	public String cover;
	
	@SerializedName("l")
	public int licensed;
	@SerializedName("r")
	public int rank;
	
	@SerializedName("g")
	public List<GenresEntry> genres;
	
	@SerializedName("a")
	public List<AuthorEntry> authors;
	
	@SerializedName("modified")
	public String modified;
}
