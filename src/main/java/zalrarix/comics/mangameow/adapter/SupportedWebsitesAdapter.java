/*
 * Shows a read-only list of sources grouped under section headers. Entries flagged isSection use
 * the header layout with uppercased text, and the rest show as plain name rows. The two view types
 * keep recycled rows matched to the layout they were inflated from.
 */
package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.entry.SourceEntry;

import java.util.List;
import java.util.Locale;

public class SupportedWebsitesAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	private final Context context;
	private final List<SourceEntry> listSources;

	public SupportedWebsitesAdapter(Context context,
			List<SourceEntry> sources) {

		this.context = context;
		this.listSources = sources;
	}

	@Override
	public int getCount() {
		return listSources.size();
	}

	@Override
	public SourceEntry getItem(int position) {
		return listSources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (listSources.get(position).isSection) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// reuse views
		ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			if (getItemViewType(position) == 0) {
				rowView = inflater.inflate(R.layout.supported_websites_item, parent,
						false);

				viewHolder = new ViewHolder();

				viewHolder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
				rowView.setTag(viewHolder);
			} else {
				rowView = inflater.inflate(R.layout.source_header_item, parent,
						false);

				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);

				// The header background is set only when the row is created; recycled headers keep
				// it because headers are only reused as headers.
				rowView.setBackgroundColor(context.getResources().getColor(
						R.color.background));

				rowView.setTag(viewHolder);
			}

		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		SourceEntry entry = listSources.get(position);

		if (entry.isSection) {
			// Locale.US keeps the uppercasing the same under every device locale, such as Turkish,
			// where a lowercase i would otherwise become a dotted capital.
			viewHolder.tv_name.setText(entry.name.toUpperCase(Locale.US));
		} else {
			viewHolder.tv_name.setText(entry.name);
		}

		return rowView;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}
