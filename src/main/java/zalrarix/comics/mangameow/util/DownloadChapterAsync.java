/*
 * Downloads every page image of one chapter and records it in the chapter tables. A caller sets
 * the entry with setDataDownload and then calls startDownload. repareDownload opens the chapter
 * JSON URL on a worker thread, stores the stream in the shared field jsonChapterSource and posts
 * an empty message. The handler parses that JSON, saves the chapter record and starts a second
 * thread for downloadChapter. downloadChapter writes each page to disk, reports progress through
 * the page listener, then sets the chapter status to 2 and calls the finish listener.
 */
package zalrarix.comics.mangameow.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import zalrarix.comics.mangameow.MangaDownloadService;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.ChapterReaderResponse;
import zalrarix.comics.mangameow.entry.DownloadResEntry;
import zalrarix.comics.mangameow.entry.Pager;
import zalrarix.comics.mangameow.event.OnCompleteChapterDownload;
import zalrarix.comics.mangameow.event.OnCompletePageDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.List;

public class DownloadChapterAsync {


	private Context context;

	private DownloadResEntry downloadResEntry = null;

	private OnCompleteChapterDownload completeChapterDownload;

	private OnCompletePageDownload completePageDownload;
	
	/**
	 * While true, downloadChapter waits before the next page, checking every 100 ms.
	 */
	boolean isPause = false;

	/**
	 * Passes the chapter JSON stream from the fetch thread in repareDownload to the handler; the
	 * posted message tells the handler it is ready.
	 */
	private InputStream jsonChapterSource = null;

	/**
	 * Checked before each page; when true the chapter status is set to 2 and the loop returns
	 * without calling the finish listener.
	 */
	private boolean isStop = false;

	/**
	 * A Handler built with only a callback uses the Looper of the thread that creates this object,
	 * so parsing and the database write run there, while page downloads run on their own thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// If opening the URL threw, the field keeps its earlier value; when that is null the
			// message does nothing.
			if (jsonChapterSource != null) {
				InputStreamReader jsonChapterInputStreamReader = new InputStreamReader(
						jsonChapterSource);
				ChapterReaderResponse chapterReaderResponse = MangaDownloadService.getGsonInstanse().fromJson(
						jsonChapterInputStreamReader,
						ChapterReaderResponse.class);
				// With manga name X, manga id 12, chapter index 3 and chapter id 45 this builds
				// "/X_12/Chapter_3_45".
				String downloadFolder = "/"
						+ downloadResEntry.getMangaName() + "_"
						+ Integer.toString(downloadResEntry.getMangaId());

				int chapterIndex = downloadResEntry.getChapterIndex();
				
				downloadFolder += "/Chapter_"
						+ Integer.toString(chapterIndex)
						+ "_"
						+ Integer.toString(downloadResEntry
								.getChapterId());
				// The record is written with status 0 before any page is fetched; downloadChapter
				// later sets it to 2.
				saveChapterDownloadToDb(chapterReaderResponse,chapterIndex,
						downloadResEntry.getChapterId(),
						downloadResEntry.getChapterName(),
						downloadResEntry.getSubTitle());
				runDownloadChapter(chapterReaderResponse,
						downloadFolder);
			}
			return false;
		}
	});

	public DownloadChapterAsync(Context context) {
		this.context = context;

	}

	public void setDataDownload(DownloadResEntry downloadResEntry) {
		this.downloadResEntry = downloadResEntry;
	}

	/**
	 * Any exception while starting, including the null entry when setDataDownload was not called
	 * first, is swallowed and no download starts.
	 */
	public void startDownload() {
		try {
			System.gc();
			repareDownload();
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the whole parsed response, turned back into JSON, as the chapter's page data; a
	 * failure is swallowed, so the page download still runs without a record.
	 */
	private void saveChapterDownloadToDb(ChapterReaderResponse chapterReaderResponse,
			int chapterIndex, int chapterId, String chapterName, String subTitle) {
		try {
			String chapterPageString = MangaDownloadService.getGsonInstanse().toJson(
					chapterReaderResponse);

			BookChapterDb bookChapterDb = new BookChapterDb();
			bookChapterDb.setChapterPage(chapterPageString);
			bookChapterDb.setName(chapterName);
			bookChapterDb.setSubTitle(subTitle);
			bookChapterDb.setBookId(downloadResEntry.getMangaId());
			bookChapterDb.setChapterId(chapterId);
			bookChapterDb
					.setStatus(0);
			bookChapterDb.setChapterIndex(chapterIndex);
			BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
			bookChapterDAO.createBookChapter(bookChapterDb);
		} catch (Exception e) {
		}

	}

	/**
	 * Exceptions inside the new thread are swallowed there; the outer catch only sees failures to
	 * create or start the thread.
	 */
	private void runDownloadChapter(
			final ChapterReaderResponse chapterReaderResponse,
			final String downloadFolder) {
		try {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						downloadChapter(
								chapterReaderResponse.chapterPager.page,
								downloadFolder

						);
					} catch (Exception e) {
					}
				}
			});

			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Dowload chapter " + downloadResEntry.getChapterId(),
					e.getMessage());
		}
	}


	/**
	 * For host H and chapter id 45 the URL is H + "/chapter45.json". With no connection nothing is
	 * posted, so no record or download follows.
	 */
	private void repareDownload() {

		int sourceId = downloadResEntry.getSourceId();
		final String chapterJsonUrl = CommonUtils
				.getHostNameFromSourceId(sourceId)
				+ "/chapter"
				+ downloadResEntry.getChapterId() + ".json";

		Thread threadGetChapterJson = new Thread(new Runnable() {

			@Override
			public void run() {
				if (Util.isConnectionAvailable(context)) {
					try {
						// An IOException leaves the field unchanged, but the message below is
						// still sent.
						jsonChapterSource = new URL(chapterJsonUrl).openStream();
					} catch (IOException e) {
					}
					Message msg = new Message();
					handler.sendMessage(msg);

				}
			}
		});
		threadGetChapterJson.start();

	}

	/**
	 * Writes the page count and status 1 to the downloading table first, then fetches pages in
	 * order and retries each failed page.
	 */
	private void downloadChapter(List<Pager> pageList, String downloadFolder) {

		int i = 0;
		int pic_num = pageList.size();
		ChaperDownloadingDAO chaperDownloadingDAO  = new ChaperDownloadingDAO();
		chaperDownloadingDAO.updateChapterTotalPages(downloadResEntry.getChapterId(),pageList.size());
		chaperDownloadingDAO.updateStatus(downloadResEntry.getChapterId(), 1);
		int totalRetryCount = 0;
		File _localPath = null;
		// With external storage mounted, pages go into the chapter folder under the book cache;
		// otherwise they go straight into the app cache directory and the folder name is ignored.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			_localPath = Util.getBookCacheDir(downloadFolder);
			// If the resolved folder falls outside the book cache root, for example through ".."
			// in the manga name, the method returns with no status change or callback.
			if (!isInsideDir(_localPath, Util.getBookCacheDir(""))) {
				return;
			}
		} else {
			_localPath = this.context.getCacheDir();
		}
		if (!_localPath.exists()) {
			_localPath.mkdirs();
		}
		while (i < pic_num) {
			if (isStop) {
				updateChapterDownloadStatus(downloadResEntry.getChapterId(),
						2);
				return;
			}
			// An interrupt during the sleep is ignored and the wait goes on.
			while (isPause) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			// totalRetryCount counts consecutive failures on the current page: after the fourth
			// failure it reaches 4 and the page is skipped with no file.
			if (totalRetryCount > 3) {
				// give up on this page after too many failed attempts
				i++;
				totalRetryCount = 0;
				continue;
			} else {
				try {
					int count;
					String fileName_end = getFileName(pageList.get(i).url);
					File myFile = new File(_localPath, fileName_end);

					InputStream input = null;
					URL url = null;
					try {
						url = new URL(pageList.get(i).url);

						// A file left from an earlier run counts as done; continue also skips the
						// progress report below.
						if (myFile.exists()) {
							i++;
							continue;
						}
						// The target file is created only after the stream opens, so a failed open
						// leaves no file.
						input = new BufferedInputStream(url.openStream(), 512);
						myFile.createNewFile();
					} catch (ConnectException e) {
						// The connection failure is rethrown with a prefixed message and counted
						// as one failed attempt by the outer catch.
						throw new Exception("Errornetwork" + e.getMessage());
					}
					if (input != null) {
						OutputStream output = new FileOutputStream(myFile);
						byte data[] = new byte[8192];
						try {
							while ((count = input.read(data, 0, 8192)) != -1) {
								output.write(data, 0, count);
							}
						} catch (Exception e) {
							// a partial page is removed, so the retry fetches it again
							output.close();
							input.close();
							myFile.delete();
							throw e;
						}
						output.flush();

						output.close();
						input.close();
						// Moving to the next page resets the failure count, so each page gets its
						// own four attempts.
						i++;
						totalRetryCount = 0;
						
					} 

				} catch (Exception e) {
					// i is unchanged, so the next loop pass retries the same page.
					totalRetryCount++;
					e.printStackTrace();
				}
			}
			
				// On success i has already moved on, so i - 1 is the page just saved. With 10
				// pages, after the third page i is 3 and percent is 2 * 100 / 10 = 20. A failed
				// attempt repeats the report for the previous index.
				int percent = (i - 1) * 100 / pic_num;
				if (completePageDownload != null) {
					completePageDownload.onCompletePageDownload(downloadResEntry.getChapterId(), i - 1,
							percent);
				}
			
		}

		// Reached once every page is saved or skipped; the status goes to the book chapter table,
		// not to the downloading table updated at the start.
		updateChapterDownloadStatus(downloadResEntry.getChapterId(),
				2);
		if (completeChapterDownload != null) {
			completeChapterDownload.finishDownload(downloadResEntry);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops "/base2" from
	 * matching base "/base". An IOException returns false, which aborts the download.
	 */
	private static boolean isInsideDir(File dir, File base) {
		try {
			String basePath = base.getCanonicalPath();
			String path = dir.getCanonicalPath();
			return path.equals(basePath)
					|| path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void updateChapterDownloadStatus(int chapterId,
			int status) {
		BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
		bookChapterDAO.updateStatus(chapterId,
				status);
	}

	/**
	 * Returns the text after the last '/', e.g. "a/b/001.jpg" gives "001.jpg"; with no slash,
	 * lastIndexOf gives -1 and the whole string is returned.
	 */
	public String getFileName(String wholePath) {
		String s = wholePath;
		int slash_position = s.lastIndexOf('/');
		int end_position = s.length();
		String fileName_end = s.substring(slash_position + 1, end_position);
		return fileName_end;
	}

	public void setOnCompleteDownloadChapter(
			OnCompleteChapterDownload completeChapterDownload) {
		this.completeChapterDownload = completeChapterDownload;
	}

	public void setOnCompletePageDownload(
			OnCompletePageDownload completePageDownload) {
		this.completePageDownload = completePageDownload;
	}



}
