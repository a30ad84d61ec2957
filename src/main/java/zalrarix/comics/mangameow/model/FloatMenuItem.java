package zalrarix.comics.mangameow.model;

/**
 * One row of the catalog's float menu: an icon and a title, both resource ids.
 */
public class FloatMenuItem {
	private final int icon;
	private final int title;

	public FloatMenuItem(int icon, int title) {
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public int getTitle() {
		return title;
	}
}
