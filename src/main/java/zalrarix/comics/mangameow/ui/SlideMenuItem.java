package zalrarix.comics.mangameow.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of the left menu, parsed from the menu resource by MainMenu.
 */
public class SlideMenuItem {
	private int id;
	private String label;
	private Drawable icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
