/*
 * Static helpers for the app's cache files. Most methods resolve the directory the same way:
 * Util.getDataCacheDir() when external storage is mounted, otherwise the app's internal cache
 * directory. A file written under one mount state is therefore not found under the other. Other
 * helpers delete a folder tree, remove the whole cache folder through a shell command and total a
 * folder's size.
 */
package zalrarix.comics.mangameow.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	private final static String TAG = FileUtil.class.getSimpleName();

	/**
	 * Replaces any existing file with the stream's bytes; errors are swallowed, and the caller's
	 * stream is left open.
	 */
	public static void writeFileToSDCard(Context context, String fileName,
			InputStream in) {
		int len1;
		try {

			File _localPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				_localPath = Util.getDataCacheDir();

			} else {
				_localPath = context.getCacheDir();
			}

			
			if (!_localPath.exists()) {
				_localPath.mkdirs();

			}
			File myFile = new File(_localPath, fileName);
			if (myFile.exists()) {
				myFile.delete();
			}

			myFile.createNewFile();

			FileOutputStream fOut = new FileOutputStream(myFile, false);
			byte[] buffer = new byte[1024];
			// Copying stops at the first read that returns 0 or -1.
			while ((len1 = in.read(buffer)) > 0) {
				fOut.write(buffer, 0, len1);
			}
			fOut.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Targets Util.getCacheDir(), not the data cache directory. The "rm -r" runs as a separate
	 * process that is not waited on, so the method can return before deletion ends.
	 */
	public static void deleteAppFolder(Context context) {
		try {
			File _localPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				_localPath = Util.getCacheDir();

			} else {
				_localPath = context.getCacheDir();
			}
			if (_localPath.exists()) {
				String command = "rm -r " + _localPath.getPath();
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(command);
				} catch (IOException e) {

				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Deletes depth first and returns the result of deleting path itself: false if anything inside
	 * remained or the path did not exist.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {

			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						Log.v("============deleting page====== : ",
								files[i].getName());
						files[i].delete();
					}
				}
			}

		}
		return (path.delete());
	}

	/**
	 * Writes the string's bytes in the platform default charset, replacing any existing file; an
	 * IOException is logged and the stream is closed in finally.
	 */
	public static void writeStringToSDCard(Context context, String fileName,
			String text) {

		FileOutputStream fOut = null;
		try {

			File _localPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				_localPath = Util.getDataCacheDir();

			} else {
				_localPath = context.getCacheDir();
			}

			if (!_localPath.exists()) {
				_localPath.mkdirs();

			}
			File myFile = new File(_localPath, fileName);
			if (myFile.exists()) {
				myFile.delete();
			}

			myFile.createNewFile();

			fOut = new FileOutputStream(myFile, false);
			fOut.write(text.getBytes());
		} catch (IOException e) {
			Log.e(TAG, "ERROR: File write failed: " + e.toString());
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Lines are joined without separators, so a file holding "a", newline, "b" returns "ab". A
	 * missing file or a read error gives "".
	 */
	public static String readDataFromFileSDcard(Context context, String fileName) {
		String result = "";
		BufferedReader br = null;

		try {

			File _localPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				_localPath = Util.getDataCacheDir();

			} else {
				_localPath = context.getCacheDir();
			}

			File file = new File(_localPath, fileName);
			if (file.exists()) {

				String line;

				StringBuilder text = new StringBuilder();
				br = new BufferedReader(new FileReader(file));
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				result = text.toString();
			}
		} catch (Exception e) {

			Log.e(TAG,
					"ERROR: Reading from file failed - Message: "
							+ e.getMessage(), e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Looks only in the directory for the current mount state; errors are logged and give false.
	 */
	public static boolean fileCacheExists(Context context, String filename) {

		try {

			File _localPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				_localPath = Util.getDataCacheDir();

			} else {
				_localPath = context.getCacheDir();
			}

			File file = new File(_localPath, filename);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			Log.e(FileUtil.class.getName(), e.getMessage() + " - "
					+ e.getCause());
		}

		return false;
	}

	/**
	 * Returns null when the file is absent or opening fails; otherwise the caller must close the
	 * stream.
	 */
	public static InputStream readInputStreamFromFile(Context context,
			String filename) {
		InputStream is = null;
		File file;

		try {
			File _localPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				_localPath = Util.getDataCacheDir();

			} else {
				_localPath = context.getCacheDir();
			}

			file = new File(_localPath, filename);
			if (file.exists()) {
				is = new FileInputStream(file);
			}
			Log.v("&&***** file exist", "file name = " + file.getName());
			Log.v("&&***** file exist", "exist = " + file.exists());
		} catch (Exception e) {
			Log.e(FileUtil.class.getName(), "Error occurs while reading file : "
					+ filename);
		}
		return is;
	}
	
		
	
	/**
	 * Adds up file sizes through the whole tree; a file that cannot be opened adds 0, and a
	 * missing folder gives 0.
	 */
	public static long getFolderSize(File folder) {
		long length = 0;
		if(folder.exists()){
			File[] files = folder.listFiles();
		 
			for (File file : files) {
			    if (file.isFile()) {
			        try{
			        	FileInputStream fis = new FileInputStream(file);			        	
				        long sz = fis.getChannel().size();
						length += sz;
						fis.close();
			        }catch (Exception e) {
			        	length += 0;
					}
			    
			    } else {
			        length += getFolderSize(file);
			    }
			}
		}
	    
	    return length;
	}	
}
