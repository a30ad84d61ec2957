/*
 * Shows the summary tab of a book detail screen, filling its views from the shared
 * ApplicationParams.selectedManga and letting the user add or remove the book as a favorite or
 * open its web page. onCreateView binds every view and creates the ImageLoader before it calls
 * setValues, because setValues writes to those views and loads the cover through the loader.
 * setValues sets isOnFavorite from a database lookup, and onClick reads and flips that flag to
 * decide between adding and deleting. Adding is capped by ApplicationParams.totalFavoriteItem.
 * Past the cap, a dialog offers PurchaseActivity instead. saveBookFavorite builds the stored JSON
 * with Gson and picks its source from the host intent's extras.
 */
package zalrarix.comics.mangameow.fragment.bookdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.FilterActivity;
import zalrarix.comics.mangameow.activity.PurchaseActivity;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.BookFavoriteDb;
import zalrarix.comics.mangameow.fragment.BaseFragment;
import zalrarix.comics.mangameow.util.ApplicationParams;

public class BookDetailSummary extends BaseFragment implements
		View.OnClickListener {
	TextView tv_description;
	ImageView img_bookdetail_thumb;
	TextView label_author, tv_category, tv_status, tv_titile, tv_rank_number;

	TextView tv_total_chapter;
	ImageView img_link_favorite, img_link_website;
	/**
	 * Starts empty, so a website click before setValues runs, or with no selected manga, opens
	 * nothing.
	 */
	String urlLinkWebsite = "";
	ListView listChapter;

	LinearLayout box_description;

	public ImageLoader imageLoader;

	/**
	 * Mirrors whether a favorite row exists for the selected manga id, and picks the add or delete
	 * branch in onClick.
	 */
	boolean isOnFavorite = false;

	/**
	 * Padded with spaces and returned by getTitle as this tab's title.
	 */
	private static final String SUMARY = "   SUMMARY   ";

	/**
	 * Does nothing when selectedManga is null, so every view keeps its layout default.
	 */
	private void setValues() {
		if (ApplicationParams.selectedManga != null) {
			// Reading the first author sits in its own try, so an empty or missing author list
			// only leaves the label unchanged and the rest still fills.
			try {
				label_author.setText(ApplicationParams.selectedManga.author
					.get(0).name);
			} catch (Exception e) {
			}

			// rank and num_chapter are ints, converted to text before display.
			tv_rank_number.setText(Integer
					.toString(ApplicationParams.selectedManga.rank));
			tv_titile.setText(ApplicationParams.selectedManga.name);
			tv_total_chapter.setText(Integer
					.toString(ApplicationParams.selectedManga.num_chapter));
			imageLoader.DisplayImage(ApplicationParams.selectedManga.cover,
					img_bookdetail_thumb);
			// Only status == 1 changes the status text. Any other value keeps the layout default.
			if (ApplicationParams.selectedCatalog.status == FilterActivity.STATUS_COMPLETED) {
				tv_status.setText(getResources().getString(
						R.string.completed_label_status));
			}

			tv_description
					.setText(ApplicationParams.selectedManga.summary);

			// Kept for the website click handler, which opens it only when it is non-empty.
			urlLinkWebsite = ApplicationParams.selectedManga.url;

			String strGenres = "";
			// Every genre except the last gets a trailing ", ", and the last is appended bare. For
			// example, A, B, C gives "A, B, C". An empty genre list gives "".
			for (int i = 0; i < ApplicationParams.selectedManga.genre.size() - 1; i++) {
				strGenres += ApplicationParams.selectedManga.genre.get(i).name
						+ ", ";
			}
			if (!ApplicationParams.selectedManga.genre.isEmpty()) {
				strGenres += ApplicationParams.selectedManga.genre
						.get(ApplicationParams.selectedManga.genre.size() - 1).name;
			}
			tv_category.setText(strGenres);

			// set image favorite
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(
					getActivity());
			// A non-null row means the book is already a favorite. Only that case changes the
			// icon, so otherwise the icon stays at the layout default and isOnFavorite stays
			// false.
			if (bookFavoriteDAO
					.getBookFavoriteByBookId(ApplicationParams.selectedManga.id) != null) {
				img_link_favorite
						.setImageResource(R.drawable.btn_link_is_favorite_bg);
				isOnFavorite = true;
			}
		}
	}

	/**
	 * Writes "index" = 1 into the caller's own bundle before attaching it as arguments, so the
	 * passed bundle is changed too.
	 */
	public static BookDetailSummary newInstance(Bundle args) {
		BookDetailSummary fragment = new BookDetailSummary();

		args.putInt("index", 1);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.book_detail_tab1, container, false);

		tv_titile = (TextView) view.findViewById(R.id.tv_titile);
		label_author = (TextView) view.findViewById(R.id.label_author);
		tv_total_chapter = (TextView) view.findViewById(R.id.tv_total_chapter);
		tv_rank_number = (TextView) view.findViewById(R.id.tv_rank_number);
		tv_description = (TextView) view.findViewById(R.id.tv_description);
		img_link_website = (ImageView) view.findViewById(R.id.img_link_website);
		tv_category = (TextView) view.findViewById(R.id.tv_category);

		box_description = (LinearLayout) view.findViewById(R.id.box_description);
		img_link_favorite = (ImageView) view
				.findViewById(R.id.img_link_favorite);

		tv_status = (TextView) view.findViewById(R.id.tv_status);

		img_bookdetail_thumb = (ImageView) view
				.findViewById(R.id.img_bookdetail_thumb);

		// Must be created before setValues, which calls DisplayImage on it.
		imageLoader = new ImageLoader(getActivity(), false);

		// Both clickable icons share this fragment as listener, and onClick tells them apart by
		// view id.
		img_link_website.setOnClickListener(this);
		img_link_favorite.setOnClickListener(this);
		setValues();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_link_favorite:
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(
					getActivity());
			if (!isOnFavorite) {
				// Adds only while the stored count is below the limit. For example, with a limit
				// of 10 and 10 rows stored, the purchase dialog appears instead.
				if (bookFavoriteDAO.getCountFavorites() < ApplicationParams.totalFavoriteItem) {
					saveBookFavorite(bookFavoriteDAO);
					img_link_favorite
							.setImageResource(R.drawable.btn_link_is_favorite_bg);
					isOnFavorite = true;
				} else {
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.dialog_purchase_request);
					dialog.setTitle(R.string.full_version_required);
					TextView tvMessage = (TextView) dialog
							.findViewById(R.id.tvMessage);
					tvMessage.setText(R.string.message_max_favorite);
					Button btnCancel = (Button) dialog
							.findViewById(R.id.btnCancel);
					Button btnBuyNow = (Button) dialog
							.findViewById(R.id.btnBuyNow);
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btnBuyNow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									PurchaseActivity.class);
							// REORDER_TO_FRONT brings an existing PurchaseActivity in this task to
							// the front instead of starting a second one.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					dialog.show();
				}

			} else {
				// Removes the row by the selected manga id, then resets the icon and flag so the
				// next click adds again.
				bookFavoriteDAO.deleteRow(ApplicationParams.selectedManga.id);
				img_link_favorite
						.setImageResource(R.drawable.btn_link_un_favorite_bg);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.message_unfavorite_success),
						Toast.LENGTH_LONG).show();
				isOnFavorite = false;
			}
			Log.i("NetworksUtils", "clicking on link favorite");
			break;
		case R.id.img_link_website:
			if (urlLinkWebsite != null && !urlLinkWebsite.isEmpty()) {
				// ACTION_VIEW with the parsed URI lets the system choose which app opens the page.
				Uri uri = Uri.parse(urlLinkWebsite);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			Log.i("NetworksUtils", "clicking on link website");
			break;

		}
	}

	/**
	 * Stores the favorite as a JSON string keyed by the selected manga id. Launched from the
	 * library, or neither from the library nor from recents, it serializes the host
	 * BookDetailActivity's mangaResponse. Launched from recents alone, it wraps selectedManga
	 * instead. Any exception during the build or insert is swallowed.
	 */
	private void saveBookFavorite(BookFavoriteDAO bookFavoriteDAO) {
		try {
			String bookJson = "";
			BookFavoriteDb bookFavoriteDb;
			Gson gson = new Gson();

			// Missing extras read as false, so a plain launch takes the mangaResponse path.
			boolean isLisbrary = getActivity().getIntent().getBooleanExtra("IsLibrary", false);
			boolean isRecent = getActivity().getIntent().getBooleanExtra("IsRecent", false);
			if(!isLisbrary) {
				if (isRecent) {
					bookJson = gson
							.toJson(ApplicationParams.selectedManga);
					// Produces an object with a single "manga-detail" key holding the manga, e.g.
					// {"manga-detail":{...}}.
					bookJson = "{\"manga-detail\":" + bookJson;
					bookJson += "}";
				} else {
					bookJson = gson.toJson(((BookDetailActivity) getActivity()).mangaResponse);
				}
				bookFavoriteDb = new BookFavoriteDb();
				bookFavoriteDb.setBookContent(bookJson);
				bookFavoriteDb.setStatus(1);
				bookFavoriteDb.setBookId(ApplicationParams.selectedManga.id);
				bookFavoriteDb.setStatus(0);
				bookFavoriteDAO.createBookFavorite(bookFavoriteDb);
			} else {
				bookJson = gson.toJson(((BookDetailActivity) getActivity()).mangaResponse);
				bookFavoriteDb = new BookFavoriteDb();
				bookFavoriteDb.setBookContent(bookJson);
				bookFavoriteDb.setStatus(1);
				bookFavoriteDb.setBookId(ApplicationParams.selectedManga.id);
				bookFavoriteDb.setStatus(0);
				bookFavoriteDAO.createBookFavorite(bookFavoriteDb);
			}
		} catch (Exception e) {
		}
		// Sits after the try block, so this toast is shown whether or not the insert succeeded.
		Toast.makeText(getActivity(),
				getResources().getString(R.string.message_add_favorite_success),
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public String getTitle() {
		return SUMARY;
	}
}
