package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class GenresEntry {

	@SerializedName("id")
	public int id;
	@SerializedName("name")
	public String name;
	/**
	 * Key "i" fills genreId, which is separate from the "id" key.
	 */
	@SerializedName("i")
	public int genreId;
	
}
