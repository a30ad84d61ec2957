package zalrarix.comics.mangameow.model;

/**
 * One row of a LeftMenuAdapter list: an icon and a title, both resource ids.
 */
public class LeftMenuItem {
	private final int icon;
	private final int title;

	public LeftMenuItem(int icon, int title) {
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
