/*
 * Gson-mapped source category with an int id and a display name.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class SourceGenre {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
