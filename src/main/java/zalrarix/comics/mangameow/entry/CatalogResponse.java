/*
 * Gson wrapper whose "mangas" array becomes the list of CatalogEntry items.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogResponse {


	@SerializedName("mangas")
	public List<CatalogEntry> results;

}
