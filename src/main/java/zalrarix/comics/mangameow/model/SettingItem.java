package zalrarix.comics.mangameow.model;

/**
 * One settings row: icon and label resource ids, and a value text shown beside the label.
 */
public class SettingItem {
	private final int icon;
	private final int label;
	private String subcription;

	public SettingItem(int icon, int label, String subcription) {
		this.icon = icon;
		this.label = label;
		this.subcription = subcription;
	}

	public int getIcon() {
		return icon;
	}

	public int getLabel() {
		return label;
	}

	public String getSubcription() {
		return subcription;
	}

	public void setSubcription(String subcription) {
		this.subcription = subcription;
	}
}
