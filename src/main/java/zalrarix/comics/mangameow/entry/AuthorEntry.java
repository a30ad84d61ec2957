/*
 * Gson-mapped author record; JSON key "n" fills authorName, while key "name" fills the separate
 * name field.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class AuthorEntry {

	@SerializedName("id")
	public int id;
	
	@SerializedName("n")
	public String authorName;
	
	@SerializedName("name")
	public String name;
}
