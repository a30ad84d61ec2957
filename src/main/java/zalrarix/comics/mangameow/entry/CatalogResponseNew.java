/*
 * Gson envelope holding an id, a modified string, and a nested CatalogResponse under the "update"
 * key.
 */
package zalrarix.comics.mangameow.entry;

import com.google.gson.annotations.SerializedName;

public class CatalogResponseNew {

	@SerializedName("id")
	public int id;
	@SerializedName("modified")
	public String modified;
	
	@SerializedName("update")
	public CatalogResponse response;
}
