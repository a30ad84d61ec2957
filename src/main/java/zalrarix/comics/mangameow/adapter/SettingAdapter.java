package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.model.SettingItem;

/**
 * One settings row per SettingItem: icon, label and value. The value is read on every bind, so a
 * changed item shows after notifyDataSetChanged.
 */
public class SettingAdapter extends ArrayAdapter<SettingItem> {
	private final Context context;
	private final SettingItem[] listItem;

	public SettingAdapter(Context context, SettingItem[] listItem) {
		super(context, R.layout.setting_item, listItem);
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			// The context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.setting_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.label = (TextView) rowView.findViewById(R.id.title);
			viewHolder.value = (TextView) rowView.findViewById(R.id.tv_value);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		SettingItem item = listItem[position];
		viewHolder.icon.setImageResource(item.getIcon());
		viewHolder.label.setText(item.getLabel());
		viewHolder.value.setText(item.getSubcription());
		return rowView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView label;
		TextView value;
	}
}
