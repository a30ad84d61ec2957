/*
 * Gson envelope that turns the "source" array into a list of SourceEntry.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourceResponse {
    @SerializedName("source")
    public List<SourceEntry> source;
}
