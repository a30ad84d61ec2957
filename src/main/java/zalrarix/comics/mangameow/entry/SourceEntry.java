/*
 * Gson target for one content source, holding its metadata and a list of SourceGenre categories.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourceEntry {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("description")
    public String description;
    @SerializedName("status")
    public int status;
    @SerializedName("language")
    public String language;
    @SerializedName("categories")
    public List<SourceGenre> categories;
    /**
     * This field has no SerializedName annotation, so Gson can match it only by its own field
     * name; otherwise it stays at its initial false.
     */
    public boolean isSection = false;
}
