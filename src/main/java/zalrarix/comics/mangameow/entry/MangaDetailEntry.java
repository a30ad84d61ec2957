/*
 * Gson target for a full manga detail record, unwrapped from MangaResponse's "manga-detail" key.
 * Besides scalar metadata, it nests AuthorEntry, GenresEntry and ChapterEntry lists.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MangaDetailEntry {
	
	
	@SerializedName("artist")
	public String artist;
	@SerializedName("author")
	public List<AuthorEntry> author;
	/**
	 * chapterAvailable stays a String, while num_chapter below is an int; Gson fills the two from
	 * separate keys and never reconciles them.
	 */
	@SerializedName("chapterAvailable")
	public String chapterAvailable;
	@SerializedName("chapters")
	public List<ChapterEntry> chapters;
	@SerializedName("cover")
	public String cover;
	@SerializedName("genre")
	public List<GenresEntry> genre;
	@SerializedName("id")
	public int id;
	@SerializedName("name")
	public String name;
	@SerializedName("licensed")
	public int licensed;
	@SerializedName("modified")
	public String modified;
	@SerializedName("released")
	public String released;
	@SerializedName("source")
	public int source;
	@SerializedName("url")
	public String url;
	@SerializedName("num_chapter")
	public int num_chapter;
	@SerializedName("summary")
	public String summary;
	@SerializedName("warning")
	public String warning;
	@SerializedName("rank")
	public int rank;
	/**
	 * rate is the only float field; every other numeric field here is an int.
	 */
	@SerializedName("rate")
	public float rate;
	@SerializedName("views")
	public int views;
}
