/*
 * Mutable holder for one downloaded-manga row: an int row key, the manga id, the manga detail
 * stored as a String, and an int status, each read and written through accessors.
 */
package zalrarix.comics.mangameow.entry;

public class MangaDownloadDb {
	private int columId;
	private int managaId;
	/**
	 * The detail is held as text, so callers must convert it back into a structured object
	 * themselves.
	 */
	private String managaDetail;	
	
	private int status;

	public int getColumId() {
		return columId;
	}

	public void setColumId(int columId) {
		this.columId = columId;
	}

	public int getManagaId() {
		return managaId;
	}

	public void setManagaId(int managaId) {
		this.managaId = managaId;
	}

	public String getManagaDetail() {
		return managaDetail;
	}

	public void setManagaDetail(String managaDetail) {
		this.managaDetail = managaDetail;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}	
	
}
