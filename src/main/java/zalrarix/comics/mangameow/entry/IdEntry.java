package zalrarix.comics.mangameow.entry;

/**
 * The id of one selected row.
 */
public class IdEntry {
	private int id;

	public IdEntry() {
	}

	public IdEntry(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
