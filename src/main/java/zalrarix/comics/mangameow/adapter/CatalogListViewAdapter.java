/*
 * Backs the catalog list with text filtering and fast-scroll sections. It keeps two lists:
 * catalogEntries, a private copy of all entries taken at construction, and tempList, the caller's
 * list, which holds the visible rows and is cleared and refilled by the filter. Sections are built
 * once from the full list: by first letter when the section type is 0, otherwise by thousands of
 * rank. getSections turns the sections into labels, and getPositionForSection maps a section back
 * to the first visible row. Covers load through Picasso; filtering runs on Filter's worker thread
 * and publishes on the UI thread.
 */
package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Def;
import zalrarix.comics.mangameow.util.StringMatcher;
import zalrarix.comics.mangameow.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogListViewAdapter extends ArrayAdapter<CatalogEntry> implements
		Filterable, SectionIndexer {

	private final Activity context;
	/**
	 * When set, titles are prefixed with the entry's rank.
	 */
	public boolean isShowNumber = false;
	boolean isRefreshLayout = false;
	/**
	 * This is the list object the caller passed in, so filtering changes the caller's list too;
	 * getCatalogEntries returns it.
	 */
	public List<CatalogEntry> tempList;
	List<CatalogEntry> catalogEntries;
	public ImageLoader imageLoader;
	private CatalogFilter filter;

	/**
	 * Read by both the background scan and publishResults; while set, filter results are
	 * discarded.
	 */
	private boolean isCancelFilter = false;
	private int mSectionType = 0;
	List<Integer> listSection = new ArrayList<Integer>();
	List<String> listAlphabetSection = new ArrayList<String>();

	public CatalogListViewAdapter(Activity context,
			List<CatalogEntry> catalogEntries, int sectionType) {
		super(context, R.layout.catalog_item, catalogEntries);
		this.context = context;
		this.tempList = catalogEntries;
		// The unfiltered master list, which the filter always searches, so earlier filters never
		// narrow later ones.
		this.catalogEntries = new ArrayList<CatalogEntry>();
		this.catalogEntries.addAll(tempList);
		imageLoader = new ImageLoader(context.getApplicationContext(), true);
		filter = new CatalogFilter();
		this.mSectionType = sectionType;
		createSection();
	}

	public List<CatalogEntry> getCatalogEntries() {
		return this.tempList;
	}

	private void createSection() {
		if (mSectionType == 0) {
			// "#" is the section for names starting with digits. After sorting it stays ahead of
			// digits and letters because its character code is lower.
			listAlphabetSection.add("#");
			for (int i = 0; i < catalogEntries.size(); i++) {
				// The first non-space character, upper-cased. For example, " one piece" gives "O".
				String strChar = catalogEntries.get(i).name.replace(" ", "").substring(0, 1).toUpperCase();
				if (!Def.SPECIAL_CHAR.contains(strChar)) {
					if (!checkExist(strChar)) {
						listAlphabetSection.add(strChar);
					}
				}
			}
			Collections.sort(listAlphabetSection); // sort section
		} else {
			// sections are thousands of the rank; entries below 1000 share the lowest section
			int min = 1000;
			int k;
			for (int i = 0; i < catalogEntries.size(); i++) {
				k = catalogEntries.get(i).rank / 1000;
				if (k > 0) {
					k = k * 1000;
					if (!isExist(k, listSection)) {
						listSection.add(k);
					}
				} else {
					if (min > catalogEntries.get(i).rank) {
						min = catalogEntries.get(i).rank;
					}
				}
			}
			listSection.add(min); // add index 0
			Collections.sort(listSection); // sort section
		}
	}

	private boolean checkExist(String strChar) {
		for (int i = 0; i < listAlphabetSection.size(); i++) {
			if (strChar.equals(listAlphabetSection.get(i))) {
				return true;
			}
		}
		return false;
	}

	private boolean isExist(int k, List<Integer> list) {
		for (int i = 0; i < list.size(); i++) {
			if (k == list.get(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the field changes; the section lists built in the constructor are not rebuilt.
	 */
	public void setSectionType(int sectionType) {
		this.mSectionType = sectionType;
	}

	public void setCancelFilter(boolean isCancel) {
		this.isCancelFilter = isCancel;
	}

	@Override
	public int getCount() {
		return tempList != null ? tempList.size() : 0;
	}

	@Override
	public CatalogEntry getItem(int position) {
		return tempList != null ? tempList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		public TextView tv_titile;
		public TextView tv_author;
		public TextView tv_published;
		public TextView tv_total_chapter;
		public TextView tv_date;
		public ImageView img_thumb;
		public ImageView clock_date;
		public ImageView imgLock;
	}

	/**
	 * Posts to the UI thread; Filter.filter then runs performFiltering on its own worker thread
	 * and calls publishResults back on the UI thread.
	 */
	public void filter(final String charText) {
		try {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						filter.filter(charText);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public Filter getFilter() {
		return this.filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = null;
		try {
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				// Passing parent with false applies the parent's layout params without attaching
				// the row.
				rowView = inflater.inflate(R.layout.catalog_item, parent, false);

				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
				viewHolder.tv_author = (TextView) rowView.findViewById(R.id.tv_author);
				viewHolder.tv_published = (TextView) rowView.findViewById(R.id.tv_published);
				viewHolder.tv_total_chapter = (TextView) rowView.findViewById(R.id.tv_total_chapter);
				viewHolder.img_thumb = (ImageView) rowView.findViewById(R.id.img_thumb);
				viewHolder.tv_date = (TextView) rowView.findViewById(R.id.tv_date);
				viewHolder.clock_date = (ImageView) rowView.findViewById(R.id.clock_date);
				viewHolder.imgLock = (ImageView) rowView.findViewById(R.id.imgLock);
				rowView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) rowView.getTag();
		} catch (Exception e) {
			// If inflating or the holder lookup fails, the row is returned as null.
			return null;
		}

		try {
			// Clears the old cover first, so a recycled row does not show another entry's image
			// while Picasso loads.
			viewHolder.img_thumb.setImageResource(R.drawable.catalog_loading_thumb);//reset cache image
			String name = tempList.get(position).name;
			if (isShowNumber) {
				// For example, rank 12 with "naruto" becomes "12. NARUTO" after upper-casing.
				name = tempList.get(position).rank + ". " + name;
			}
			name = name.toUpperCase();
			viewHolder.tv_titile.setText(name);
			if (name.length() > 60) {
				viewHolder.tv_titile.setText(name.subSequence(0, 60) + "...");
			}

			// An entry with no author shows an empty author.
			viewHolder.tv_author.setText(CommonUtils.isNotEmptyCollection(tempList.get(position).authors) ? tempList.get(position).authors.get(0).authorName : "");
			viewHolder.tv_total_chapter.setText(tempList.get(position).totalChapter);
			// Every row shows the currently selected source's name in the published field.
			viewHolder.tv_published.setText(ApplicationParams.selectedSource.name);

			// using picasso image loader for cover image
			Picasso.with(context).load(CommonUtils.getValidatedURL(tempList.get(position).cover)).fit().centerCrop()
				.placeholder(R.drawable.catalog_loading_thumb).error(R.drawable.catalog_no_thumb).into(viewHolder.img_thumb);
			try {
				// Hidden unless this entry has a date, so a recycled row drops the previous one.
				viewHolder.tv_date.setVisibility(View.GONE);
				viewHolder.clock_date.setVisibility(View.GONE);
				if (tempList.get(position).modified != null) {
					// A non-null result is shown as "<text> ago" with the clock icon.
					String date = Util.millisToLongDHMS(tempList.get(position).modified);
					if (date != null) {
						viewHolder.tv_date.setVisibility(View.VISIBLE);
						viewHolder.tv_date.setText(date + " ago");
						viewHolder.clock_date.setVisibility(View.VISIBLE);
					}
				}

			} catch (Exception e) {
			}

			// Locked ?
			if (tempList.get(position).licensed == 1) {
				viewHolder.imgLock.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the lock's space, so titles line up whether or not a row is
				// locked.
				viewHolder.imgLock.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
		return rowView;
	}

	private class CatalogFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
			try {
				// Spaces are removed from the keyword, but its case is kept as given, while names
				// and authors are compared in lower case with spaces removed.
				String keyword = constraint.toString().replace(" ", "");
				// The scan fills a new list; publishResults puts it in the visible list on the UI
				// thread.
				List<CatalogEntry> temp = new ArrayList<CatalogEntry>();
				// An empty keyword restores every entry.
				if (keyword == null || keyword.length() == 0) {
					temp.addAll(catalogEntries);
					oReturn.values = temp;
				} else {
					String name = "", author = "";
					for (CatalogEntry catalog : catalogEntries) {
						name = "";
						author = "";
						// While cancelled, every entry is skipped and no values are returned, so
						// the visible list is left as it is.
						if (isCancelFilter) {
							continue;
						}
						// check cancel filter before doing next operation
						try {
							if (catalog.name != null) {
								name = catalog.name.toLowerCase().replace(" ", "");
							}
						} catch (Exception e) {
						}
						try {
							if (catalog.authors != null) {
								// Only the first author is searched; an empty author list throws
								// here and leaves author empty.
								author = catalog.authors.get(0).authorName.toLowerCase().replace(" ","");
							}
						} catch (Exception e) {
						}
						// For example, the keyword "onepi" matches the name "One Piece" through
						// "onepiece".
						if (name.contains(keyword) || author.contains(keyword)) {
							temp.add(catalog);
						}
					}
					if (!isCancelFilter) {
						oReturn.values = temp;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				// The visible list is refilled and redrawn here, on the UI thread; nothing
				// changes while cancelled or when the scan returned no values.
				if (!isCancelFilter && results.values != null) {
					tempList.clear();
					tempList.addAll((List<CatalogEntry>) results.values);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * For type 0, the loop walks from the requested section down toward 0, so a letter with no
	 * visible rows falls back to the nearest earlier section that has one. Section 0 ("#") matches
	 * the first row whose name starts with a digit. For rank sections, section 0 finds the first
	 * rank below 1000, and the others find the first rank whose thousands equal the section value.
	 * With no match the result is 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (mSectionType == 0) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							try {
								if (StringMatcher.match(String.valueOf(getItem(j).name.charAt(0)), String.valueOf(k))) {
									return j;
								}
							} catch (Exception e) {
							}
						}
					} else {
						try {
							if (StringMatcher.match(String.valueOf(getItem(j).name.charAt(0)), listAlphabetSection.get(i))) {
								return j;
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} else {
			for (int j = 0; j < getCount(); j++) {
				if (section != 0) {
					try {
						int k = this.getItem(j).rank / 1000;
						if (k > 0) {
							if ((k * 1000) == (this.listSection.get(section))) {
								return j;
							}
						}
					} catch (Exception e) {
					}
				} else {
					if (this.getItem(j).rank < 1000) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		if (mSectionType == 0) {
			String[] sections = new String[listAlphabetSection.size()];
			for (int i = 0; i < listAlphabetSection.size(); i++) {
				sections[i] = listAlphabetSection.get(i);
			}
			return sections;
		} else {
			String[] sections = new String[listSection.size()];
			for (int i = 0; i < listSection.size(); i++) {
				if (listSection.get(i) >= 1000) {
					// For example, 3000 becomes "3k", while the lowest section below 1000 shows
					// its raw rank, such as "250".
					sections[i] = String.valueOf(listSection.get(i) / 1000) + "k";
				} else {
					sections[i] = String.valueOf(listSection.get(i));
				}
			}
			return sections;
		}
	}
}
