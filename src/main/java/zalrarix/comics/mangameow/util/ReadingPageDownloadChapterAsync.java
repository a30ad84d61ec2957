/*
 * Downloads one chapter's pages entirely on a single background thread, with no progress listeners
 * and no pause or stop. The thread fetches and parses the chapter JSON, saves a chapter record and
 * writes each page into the chapter folder. Failed pages are retried and then skipped, as in
 * DownloadChapterAsync. At the end the chapter status is set to 2.
 */
package zalrarix.comics.mangameow.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.ChapterReaderResponse;
import zalrarix.comics.mangameow.entry.DownloadResEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadDb;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.entry.Pager;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.List;

public class ReadingPageDownloadChapterAsync {

	/**
	 * Returns at once; every exception inside the thread is swallowed.
	 */
	public static void startDownload(final Context context,
			final DownloadResEntry downloadResEntry) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					repareDownload(context, downloadResEntry);
				} catch (Exception e) {
				}
			}
		});

		thread.start();

	}

	/**
	 * The JSON fetch blocks this background thread; the URL has the form host + "/chapter" +
	 * chapterId + ".json".
	 */
	private static void repareDownload(final Context context,
			final DownloadResEntry downloadResEntry) {

		int sourceId = downloadResEntry.getSourceId();
		String chapterJsonUrl = CommonUtils.getHostNameFromSourceId(sourceId)
				+ "/chapter" + downloadResEntry.getChapterId() + ".json";

		ChapterReaderResponse chapterReaderResponse = NetworksUtils
				.getJsonToObjectFromURL(context, chapterJsonUrl,
						ChapterReaderResponse.class, null);
		// Without the page list nothing is stored.
		if (chapterReaderResponse == null) {
			return;
		}
		// Gives the same folder form as DownloadChapterAsync, e.g. "/X_12/Chapter_3_45", using the
		// entry's chapter index.
		String downloadFolder = "/" + downloadResEntry.getMangaName() + "_"
				+ Integer.toString(downloadResEntry.getMangaId());

		downloadFolder += "/Chapter_"
				+ Integer.toString(downloadResEntry.getChapterIndex()) + "_"
				+ Integer.toString(downloadResEntry.getChapterId());
		saveChapterDownloadToDb(chapterReaderResponse, context,
				downloadResEntry);

		try {
			downloadChapter(context, chapterReaderResponse.chapterPager.page,
					downloadFolder, downloadResEntry);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Dowload chapter " + downloadResEntry.getChapterId(),
					e.getMessage());
		}

	}

	/**
	 * The stored index is the chapter's position in the saved manga detail, not the entry's
	 * chapter index. For chapter ids [7, 9, 12] and chapter id 12 it is 2. A missing download
	 * record, unreadable JSON or an absent id leaves 0.
	 */
	private static void saveChapterDownloadToDb(
			ChapterReaderResponse chapterReaderResponse, Context context,
			DownloadResEntry downloadResEntry) {
		int chapterIndex = 0;
		try {
			MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(context);
			MangaDownloadDb mangaDownloadDb = mangaDownloadDAO
					.getMangaDownloadByBookId(downloadResEntry.getMangaId());
			Gson gson = new Gson();
			MangaResponse mangaResponse = gson.fromJson(
					mangaDownloadDb.getManagaDetail(), MangaResponse.class);

			// The first matching id wins.
			for (int i = 0; i < mangaResponse.mangaDetail.chapters.size(); i++) {
				if (downloadResEntry.getChapterId() == mangaResponse.mangaDetail.chapters
						.get(i).id) {
					chapterIndex = i;
					break;
				}
			}
		} catch (Exception e) {
		}

		try {
			Gson gson = new Gson();
			String chapterPageString = gson.toJson(chapterReaderResponse);

			BookChapterDb bookChapterDb = new BookChapterDb();
			bookChapterDb.setChapterPage(chapterPageString);
			bookChapterDb.setName(downloadResEntry.getChapterName());
			bookChapterDb.setSubTitle(downloadResEntry.getSubTitle());
			bookChapterDb.setBookId(downloadResEntry.getMangaId());
			bookChapterDb.setChapterId(downloadResEntry.getChapterId());
			bookChapterDb.setChapterIndex(chapterIndex);
			bookChapterDb
					.setStatus(0);
			BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
			bookChapterDAO.createBookChapter(bookChapterDb);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike DownloadChapterAsync, this writes nothing to the downloading table and sends no
	 * per-page events.
	 */
	private static void downloadChapter(Context context,
			List<Pager> pageList, String downloadFolder,
			DownloadResEntry downloadResEntry) {

		int i = 0;
		int pic_num = pageList.size();
		int totalRetryCount = 0;
		File _localPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			_localPath = Util.getBookCacheDir(downloadFolder);
			// A folder outside the book cache root ends the download with the status left at 0.
			if (!isInsideDir(_localPath, Util.getBookCacheDir(""))) {
				return;
			}
		} else {
			_localPath = context.getCacheDir();
		}
		if (!_localPath.exists()) {
			_localPath.mkdirs();
		}
		while (i < pic_num) {

			// After four consecutive failures the page is skipped; with no progress report to
			// bypass, no continue is needed.
			if (totalRetryCount > 3) {
				// give up on this page after too many failed attempts
				i++;
				totalRetryCount = 0;
			} else {
				try {
					int count;
					String fileName_end = getFileName(pageList.get(i).url);
					File myFile = new File(_localPath, fileName_end);

					InputStream input = null;
					URL url = null;
					try {
						url = new URL(pageList.get(i).url);

						// Any existing file counts as downloaded and is not checked. The file is
						// created only once the page's stream is open, so a failed open leaves none.
						if (myFile.exists()) {
							i++;
							continue;
						}
						// Pages are read through a 512-byte buffered stream and copied in
						// 8192-byte chunks.
						input = new BufferedInputStream(url.openStream(), 512);
						myFile.createNewFile();
					} catch (ConnectException e) {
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
							// A page cut short is removed and counted as a failed attempt.
							output.close();
							input.close();
							myFile.delete();
							throw e;
						}
						output.flush();

						output.close();
						input.close();
						// Success moves to the next page and resets the failure count.
						i++;
						totalRetryCount = 0;

					}

				} catch (Exception e) {
					totalRetryCount++;
					e.printStackTrace();
				}
			}

		}

		// Status 2 is set even when some pages were skipped.
		updateChapterDownloadStatus(context, downloadResEntry.getChapterId(),
				2);

	}

	/**
	 * Canonical paths resolve ".." and links, and the separator suffix keeps sibling folders with
	 * a shared prefix out. An IOException returns false.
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

	private static void updateChapterDownloadStatus(Context context,
			int chapterId, int status) {
		BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
		bookChapterDAO.updateStatus(chapterId,
				status);
	}

	/**
	 * Returns the part after the last '/'; with no slash the whole string is used.
	 */
	private static String getFileName(String wholePath) {
		String s = wholePath;
		int slash_position = s.lastIndexOf('/');
		int end_position = s.length();
		String fileName_end = s.substring(slash_position + 1, end_position);
		return fileName_end;
	}

}
