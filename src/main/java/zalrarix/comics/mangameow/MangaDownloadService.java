/*
 * Background service that drains a database queue of chapters, one at a time. onCreate builds the
 * DAOs and calls startDownload, which takes the first queued chapter of the first queued manga and
 * runs a DownloadChapter task. That task fetches the chapter JSON, stores it, writes each page
 * image to a file, and reports progress through this service's own callbacks. On success
 * onPostExecute calls startDownload again, so chapters chain until the queue is empty and the
 * service stops itself. One notification, built by buildNotificationPrepareDownloading, is shared
 * and updated by every later step.
 */
package zalrarix.comics.mangameow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.activity.DownloadingActivity;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadingDAO;
import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;
import zalrarix.comics.mangameow.entry.ChapterReaderResponse;
import zalrarix.comics.mangameow.entry.DownloadResEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadingDb;
import zalrarix.comics.mangameow.entry.Pager;
import zalrarix.comics.mangameow.event.OnCompleteChapterDownload;
import zalrarix.comics.mangameow.event.OnCompletePageDownload;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The page and chapter callbacks are called directly from doInBackground, so their DAO writes and
 * notification updates run on the task's worker thread.
 */
public class MangaDownloadService extends Service implements OnCompleteChapterDownload, OnCompletePageDownload {

	private static final String MSG_DOWNLOADING_CHAPTER = "Downloading : ";
	private static final String MSG_COMPLETED_CHAPTER = "Completed : ";
	private static final String MSG_PREPARE_TO_DOWNLOAD_CHAPTER = "Prepare to download : ";
	private static final String MSG_CANCELLED_CHAPTER = "Cancelled : ";

	private ChaperDownloadingDAO chaperDownloadingDAO;
	private MangaDownloadingDAO mangaDownloadingDAO;

	private final static String TAG = MangaDownloadService.class.getName();

	/**
	 * mBuilder and mNotifyManager stay null until buildNotificationPrepareDownloading runs, and
	 * every other notification method relies on that having happened first.
	 */
	private NotificationCompat.Builder mBuilder = null;
	NotificationManager mNotifyManager = null;

	/**
	 * A single id means each update replaces the same notification instead of adding a new one.
	 */
	private static int NOTIFY_ID = 1;

	private static Gson gson = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		chaperDownloadingDAO = new ChaperDownloadingDAO();
		mangaDownloadingDAO = new MangaDownloadingDAO(this.getApplicationContext());
		// Must come after both DAOs are assigned, since the queue lookup reads them.
		startDownload();
	}

	@Override
	public void onDestroy() {
		destroyDownloadingTask();
		super.onDestroy();
	}

	private void destroyDownloadingTask() {
		// cancel(true) may interrupt the worker, and the page loop also checks isCancelled before
		// each page.
		if (downloadingTask != null && !downloadingTask.isCancelled()) {
			downloadingTask.cancel(true);
			Log.v(TAG, "Stopped downloading task");
		}
	}

	/**
	 * Downloads one chapter; a null result means the chapter JSON was not obtained or a page
	 * failed all its attempts.
	 */
	private class DownloadChapter extends AsyncTask<DownloadResEntry, Void, ChapterReaderResponse> {

		Context context;
		/**
		 * Set by startDownload before execute, so onCancelled can still name the chapter if the
		 * task is cancelled before doInBackground runs.
		 */
		DownloadResEntry chapter;

		public DownloadChapter(Context context) {
			this.context = context;
		}

		@Override
		protected ChapterReaderResponse doInBackground(DownloadResEntry... params) {
			chapter = params[0];
			String chapterURL = getChapterURL(chapter);
			// With a null response nothing is stored and null is returned, which makes
			// onPostExecute show the cancelled notice and stop the service.
			ChapterReaderResponse chapterReaderResponse = NetworksUtils.getJsonToObjectFromURL(context, chapterURL,
					ChapterReaderResponse.class, null);
			if (chapterReaderResponse != null) {
				saveDownloadingChapterToDb(chapterReaderResponse, chapter);
				List<Pager> listPagers = chapterReaderResponse.chapterPager.page;
				int size = listPagers.size();

				// Records the page count and sets the queue status to 1 before any page is
				// fetched.
				updateDownloadingChapter(size);
				buildNotificationStartDownloading(chapter);

				for (int i = 0; i < size; i++) {
					// Checked once per page, so a cancel takes effect between pages and leaves the
					// pages already written on disk.
					if (isCancelled()) {
						return null;
					}
					Pager pager = listPagers.get(i);
					String pagerURL = pager.url;
					File pagerFile = getPageFile(getCacheChapterFolder(chapter), pagerURL);

					// Each page gets up to three attempts; after the third failure the whole task
					// returns null and the chapter is abandoned.
					int retryCount = 3;
					while (retryCount > 0) {
						boolean doesStopRetrying = true;

						InputStream input = null;
						OutputStream output = null;

						try {
							URL url = new URL(pagerURL);
							input = new BufferedInputStream(url.openStream(), 512);
							// FileOutputStream truncates the file, so a retry overwrites any
							// partial data left by a failed attempt.
							output = new FileOutputStream(pagerFile);

							byte data[] = new byte[8192];
							int count;
							while ((count = input.read(data, 0, 8192)) != -1) {
								output.write(data, 0, count);
							}
							output.flush();
						} catch (MalformedURLException malformException) {
							Log.e(TAG, "Network error occurs while saving file with URL:" + pagerURL,
									malformException);
							retryCount--;
							doesStopRetrying = false;
						} catch (IOException ioException) {
							Log.e(TAG, "Error occurs while saving file with URL:" + pagerURL, ioException);
							retryCount--;
							doesStopRetrying = false;
						} finally {

							// Both streams are closed after every attempt, successful or not, and
							// errors while closing are ignored.
							if (output != null) {
								try {
									output.close();
								} catch (IOException ex) {
								}
							}
							if (input != null) {
								try {
									input.close();
								} catch (IOException ex) {
								}
							}
						}
						if (doesStopRetrying) {
							// Progress is taken before the current page counts, with integer
							// division: for 20 pages, i = 0 gives 0 and i = 19 gives 95, so the
							// bar never reaches 100 here.
							onCompletePageDownload(chapter.getChapterId(), pager.number, (i * 100) / size);
							// Setting retryCount to 0 ends the retry loop after a successful page.
							retryCount = 0;
						} else if (retryCount == 0) {
							return null;
						}
					}

				}
				// Runs only after every page succeeded, and removes the chapter from the queue.
				finishDownload(chapter);
			}
			return chapterReaderResponse;
		}

		@Override
		protected void onPostExecute(ChapterReaderResponse result) {
			super.onPostExecute(result);
			Log.v(TAG, "onPostExecute");
			// onPostExecute is not called after a cancel, so a non-null result here means every
			// page was saved.
			if (result != null) {
				// Marks the stored chapter with status 2 and chains to the next queued chapter;
				// finishDownload has already removed this one from the queue.
				updateChapterStatus(chapter.getChapterId(), 2);
				startDownload();
			} else {
				buildNotificationDownloadCancelled(chapter);
				// Any failure stops the whole service, so the rest of the queue waits for the next
				// start.
				stopSelf();
			}
		}

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute once the task has been cancelled.
			buildNotificationDownloadCancelled(chapter);
			super.onCancelled();
		}

		private void updateDownloadingChapter(int totalPages) {
			// A fresh local DAO, shadowing the service's field.
			ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
			chaperDownloadingDAO.updateChapterTotalPages(chapter.getChapterId(), totalPages);
			chaperDownloadingDAO.updateStatus(chapter.getChapterId(), 1);
		}

		private void saveDownloadingChapterToDb(ChapterReaderResponse chapterReaderResponse, DownloadResEntry chapter) {
			try {
				// The full response is stored as JSON with status 0; insert errors are only logged
				// and the page download goes ahead.
				String chapterJson = MangaDownloadService.getGsonInstanse().toJson(chapterReaderResponse);
				BookChapterDb bookChapterDb = new BookChapterDb();
				bookChapterDb.setChapterPage(chapterJson);
				bookChapterDb.setName(chapter.getChapterName());
				bookChapterDb.setSubTitle(chapter.getSubTitle());
				bookChapterDb.setBookId(chapter.getMangaId());
				bookChapterDb.setChapterId(chapter.getChapterId());
				bookChapterDb.setStatus(0);
				bookChapterDb.setChapterIndex(chapter.getChapterIndex());
				BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
				bookChapterDAO.createBookChapter(bookChapterDb);
			} catch (Exception ex) {
				Log.e(TAG, "Error occurs while insert chapter to DB", ex);
			}
		}

		private void updateChapterStatus(int chapterId, int status) {
			BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
			bookChapterDAO.updateStatus(chapterId, status);
		}
	}

	/**
	 * Created on first use and shared afterwards by every task.
	 */
	public static Gson getGsonInstanse() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * Holds the latest task so onDestroy can cancel it.
	 */
	DownloadChapter downloadingTask;

	private void startDownload() {
		Log.v(TAG, "startDownload");
		DownloadResEntry chapter = getCurrentDownloadingChapterDetail();
		if (chapter != null) {
			// The notification is created before the task runs, since the task's progress updates
			// use mBuilder and mNotifyManager.
			buildNotificationPrepareDownloading(chapter);
			Log.v(TAG, "downloading chapter id: " + chapter.getChapterId());
			downloadingTask = new DownloadChapter(this);
			downloadingTask.chapter = chapter;
			downloadingTask.execute(chapter);
		} else {
			// stop service if there is not any chapter need download
			stopSelf();
		}
	}

	private void buildNotificationPrepareDownloading(DownloadResEntry chapter) {
		// A new manager and builder are made for each chapter, replacing those of the last one.
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(getApplicationContext(), DownloadingActivity.class);

		// REORDER_TO_FRONT brings an existing DownloadingActivity forward instead of stacking a
		// new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), -1, notifyIntent,
				0);

		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(chapter.getMangaName());
		mBuilder.setContentText(MSG_PREPARE_TO_DOWNLOAD_CHAPTER + chapter.getChapterName());
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentIntent(pendingIntent);
		// Indeterminate while the chapter JSON is still being fetched.
		mBuilder.setProgress(0, 0, true);
		// Stays ongoing until finishDownload clears the flag.
		mBuilder.setOngoing(true);

		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}

	private void buildNotificationStartDownloading(DownloadResEntry chapter) {
		mBuilder.setContentText(MSG_DOWNLOADING_CHAPTER + chapter.getChapterName());
		// Switches to a determinate 0 to 100 bar, which onCompletePageDownload then advances.
		mBuilder.setProgress(100, 0, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}

	private void buildNotificationDownloadCancelled(DownloadResEntry chapter) {
		mBuilder.setContentText(MSG_CANCELLED_CHAPTER + chapter.getChapterName());
		// A maximum of 0 with indeterminate off removes the progress bar.
		mBuilder.setProgress(0, 0, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}

	private DownloadResEntry getCurrentDownloadingChapterDetail() {
		DownloadResEntry chapterDetail = null;
		MangaDownloadingDb downloadingMangaDb = getCurrentDownloadingManga();
		if (downloadingMangaDb != null) {
			try {
				// A query error is logged and leaves chapterDetail null, which makes startDownload
				// stop the service.
				List<ChapterDowloadingDb> listDownloadingChapters = chaperDownloadingDAO
						.getChapterDownloadingByBookId(downloadingMangaDb.getMangaId());

				if (!listDownloadingChapters.isEmpty()) {
					chapterDetail = new DownloadResEntry();
					// Always the first row the DAO returns, so queue order is whatever order that
					// query gives.
					ChapterDowloadingDb downloadingChapter = listDownloadingChapters.get(0);
					chapterDetail.setSourceId(downloadingMangaDb.getSourceId());
					chapterDetail.setChapterId(downloadingChapter.getChapterId());
					chapterDetail.setMangaId(downloadingMangaDb.getMangaId());
					chapterDetail.setChapterName(downloadingChapter.getChapterName());
					chapterDetail.setSubTitle(downloadingChapter.getSubTitle());
					chapterDetail.setMangaName(downloadingMangaDb.getMangaName());
					chapterDetail.setChapterIndex(downloadingChapter.getChapterIndex());
				}
			} catch (Exception ex) {
				Log.e(TAG, "error while getting chapter", ex);
			}
		}
		if (chapterDetail != null) {
			Log.v(TAG, "chapter name = " + chapterDetail.getChapterName());
		}
		return chapterDetail;
	}

	private MangaDownloadingDb getCurrentDownloadingManga() {
		List<MangaDownloadingDb> listDownloadingMangas = mangaDownloadingDAO.getAllMangaDownloading();
		if (!listDownloadingMangas.isEmpty()) {
			// Only the first queued manga is served; others wait until its chapters are all
			// removed.
			return listDownloadingMangas.get(0);
		} else {
			return null;
		}
	}

	private String getChapterURL(DownloadResEntry chapter) {
		// For chapter id 42 this gives the source's host followed by "/chapter42.json".
		return CommonUtils.getHostNameFromSourceId(chapter.getSourceId()) + "/" + "chapter"
				+ chapter.getChapterId() + ".json";
	}

	private File getPageFile(String chapterFolder, String pageUrl) {
		File cacheDir = null;

		// When external storage is not mounted, chapterFolder goes unused and pages go straight
		// into the app's internal cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = Util.getBookCacheDir(chapterFolder);
		} else {
			cacheDir = getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		String pageFileName = getFileNameFromUrl(pageUrl);
		File pageFile = new File(cacheDir, pageFileName);

		// The page file is created ahead of the download; a failure here is only logged and the
		// File is returned anyway.
		if (!pageFile.exists()) {
			try {
				pageFile.createNewFile();
			} catch (IOException ioException) {
				Log.e(TAG, "cannot create new File: " + pageFileName + " Exception: " + ioException);
				ioException.printStackTrace();
			}
		}
		Log.v(TAG, "PageFilePath = " + pageFile.getAbsolutePath());
		return pageFile;
	}

	/**
	 * 
	 * @return cache Chapter Folder in format:
	 *         /bookname_bookId/Chapter_ChapterIndex_ChapterId
	 */
	private String getCacheChapterFolder(DownloadResEntry chapter) {
		int chapterIndex = chapter.getChapterIndex();
		// For manga "Cat", id 7, chapter index 3 and id 42 this yields "/Cat_7/Chapter_3_42"; a
		// null name prints as "null".
		return String.format("/%s_%s/Chapter_%s_%s", toFolderName(chapter.getMangaName()),
				Integer.toString(chapter.getMangaId()), Integer.toString(chapterIndex),
				Integer.toString(chapter.getChapterId()));
	}

	public static String toFolderName(String name) {
		if (name == null) {
			return null;
		}
		// The -1 limit keeps trailing empty segments, so every slash survives and only segments
		// exactly equal to ".." change, as "a/../b" becomes "a/_/b".
		String[] parts = name.split("/", -1);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				builder.append('/');
			}
			builder.append("..".equals(parts[i]) ? "_" : parts[i]);
		}
		return builder.toString();
	}

	private String getFileNameFromUrl(String url) {
		// Keeps the text after the last slash, so "a/b/001.jpg" gives "001.jpg"; a string with no
		// slash gives an empty name.
		return url.contains("/") ? url.substring(url.lastIndexOf("/") + 1) : "";
	}

	@Override
	public void finishDownload(DownloadResEntry downloadResEntry) {
		// Clearing ongoing lets the user dismiss the completed notification.
		mBuilder.setContentText(MSG_COMPLETED_CHAPTER + downloadResEntry.getChapterName()).setProgress(0, 0, false)
				.setOngoing(false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

		// Once the manga has no queued chapters its row is deleted, so the next lookup moves on to
		// another manga.
		chaperDownloadingDAO.deleteRow(downloadResEntry.getChapterId());
		if (chaperDownloadingDAO.getChapterDownloadingByBookId(downloadResEntry.getMangaId()).size() == 0) {
			mangaDownloadingDAO = new MangaDownloadingDAO(this.getApplicationContext());
			mangaDownloadingDAO.deleteRow(downloadResEntry.getMangaId());
		}
	}

	@Override
	public void onCompletePageDownload(int chapterId, int pageIndex, int percent) {
		// percent comes from the page loop and ranges from 0 up to just below 100.
		mBuilder.setProgress(100, percent, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
		// update page index downloaded
		chaperDownloadingDAO.updatePageDownloadedIndex(chapterId, pageIndex);

	}

}
