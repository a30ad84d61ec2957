/*
 * Shows one page of the stored manga list, sorted by the tab id: by name, by rank, or in reversed
 * stored order for the new tab. The id is kept in the arguments so a re-created fragment gets it
 * back in onCreate. onCreateView and refresh each start LoadDataToListView. That task reads every
 * record, parses its JSON, sorts the list and swaps in a new adapter. A tap passes the entry
 * through ApplicationParams and opens BookDetailActivity.
 */
package zalrarix.comics.mangameow.fragment.library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.adapter.FavLibAdapter;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadDb;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.fragment.BaseFragment;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LibraryTab extends BaseFragment {
    ListView listView;
    FavLibAdapter adapter;
    public static final int TAB_NAME_ID = 1;
    public static final int TAB_RANK_ID = 2;
    public static final int TAB_NEW_ID = 3;
    /**
     * The titles keep their surrounding spaces; getTitle returns them unchanged as tab labels.
     */
    public static final String TAB_NAME_TITLE = "   NAME   ";
    public static final String TAB_RANK_TITLE = "   RANK   ";
    public static final String TAB_NEW_TITLE = "   NEW   ";

    /**
     * Chooses both the sort order and the title; read again from the arguments in onCreate so it
     * survives re-creation.
     */
    private int currentId;

    /**
     * For the framework's re-creation: onCreate takes currentId back from the arguments.
     */
    public LibraryTab() {}

    public LibraryTab(int id) {
        this.currentId = id;
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments set by LibraryTab(int); a tab with no arguments would fail here.
        this.currentId = getArguments().getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library_tab, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_library);

        LoadDataToListView asyncProgress = new LoadDataToListView();
        asyncProgress.execute();

        return rootView;
    }

    /**
     * Starts a fresh load each call; it relies on onCreateView having run, because onPostExecute
     * writes to listView.
     */
    public void refresh() {
        LoadDataToListView asyncProgress = new LoadDataToListView();
        asyncProgress.execute();
    }

    @Override
    public String getTitle() {
        // An id outside the three constants gives a null title.
        String title = null;
        switch (currentId) {
            case TAB_NAME_ID: {
                title = TAB_NAME_TITLE;
                break;
            }
            case TAB_RANK_ID: {
                title = TAB_RANK_TITLE;
                break;
            }
            case TAB_NEW_ID: {
                title = TAB_NEW_TITLE;
                break;
            }
        }
        return title;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CatalogEntry catalog = new CatalogEntry();
            catalog.cover = adapter.getItem(position).cover;
            catalog.id = adapter.getItem(position).id;
            // num_chapter is turned into text, so 12 becomes "12".
            catalog.totalChapter = String.valueOf(adapter.getItem(position).num_chapter);
            catalog.authors = adapter.getItem(position).author;
            catalog.name = adapter.getItem(position).name;
            catalog.genres = adapter.getItem(position).genre;

            // The entry and its catalog go through static fields in ApplicationParams; the intent
            // carries only the two boolean flags.
            ApplicationParams.selectedManga = adapter.getItem(position);
            ApplicationParams.selectedCatalog = catalog;


            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("IsLibrary", true);
            intent.putExtra("IsRecent", true);
            startActivity(intent);
        }
    };

    private class LoadDataToListView extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

        @Override
        protected List<MangaDetailEntry> doInBackground(Void... params) {
            MangaDownloadDAO bookLibraryDAO = new MangaDownloadDAO(getActivity());
            List<MangaDownloadDb> listData = bookLibraryDAO.getAllMangaDownload();
            List<MangaDetailEntry> listLibraryBook = getListBookDetail(listData);
            // Sorting runs on the background thread with the load, so onPostExecute only hands the
            // result to the adapter.
            return sortListBookDetail(listLibraryBook);

        }

        @Override
        protected void onPostExecute(List<MangaDetailEntry> result) {
            // A tab left before the load ends has no activity for the adapter.
            if (!isAdded()) {
                return;
            }
            // A new adapter is made per load rather than updating the old one, and the click
            // listener is set again to read from it.
            adapter = new FavLibAdapter(getActivity(), result);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
            adapter.notifyDataSetChanged();
        }

        /**
         * Same parsing as in LibraryEdit: a null list gives an empty list, and each record's JSON
         * becomes one MangaDetailEntry in DAO order.
         */
        private List<MangaDetailEntry> getListBookDetail(List<MangaDownloadDb> listData) {
            List<MangaDetailEntry> listBookDetail = new ArrayList<MangaDetailEntry>();
            if (listData != null) {
                Gson gson = new Gson();
                for (int i = 0, listSize = listData.size(); i < listSize; i++) {
                    MangaResponse mangaResponse =
                            gson.fromJson(listData.get(i).getManagaDetail(), MangaResponse.class);
                    MangaDetailEntry bookDetail = mangaResponse.mangaDetail;
                    listBookDetail.add(bookDetail);
                }

                return listBookDetail;
            } else {
                return listBookDetail;
            }
        }

        private List<MangaDetailEntry> sortListBookDetail(List<MangaDetailEntry> listToBeSorted) {
            if (currentId == TAB_NEW_ID) {
                // The new tab returns what Util.reverstListManga gives for the DAO order; no
                // comparison is made.
                return Util.reverstListManga(listToBeSorted);
            } else {
                if (currentId == TAB_NAME_ID) {
                    Collections.sort(listToBeSorted, new Comparator<MangaDetailEntry>() {
                        @Override
                        public int compare(MangaDetailEntry one, MangaDetailEntry two) {
                            // String.compareTo orders by code point, so it is case-sensitive:
                            // "Zeta" comes before "alpha". Collections.sort is stable, so equal
                            // names keep their DAO order.
                            return one.name.compareTo(two.name);
                        }
                    });
                } else if (currentId == TAB_RANK_ID) {
                    Collections.sort(listToBeSorted, new Comparator<MangaDetailEntry>() {
                        @Override
                        public int compare(MangaDetailEntry one, MangaDetailEntry two) {
                            // Ranks are compared as integers, ascending, so 2 comes before 10.
                            return Integer.valueOf(one.rank).compareTo(Integer.valueOf(two.rank));
                        }
                    });
                }
            }
            // Any other id returns the list in DAO order.
            return listToBeSorted;
        }

    }
}
