/*
 * Starts MangaDownloadService on any broadcast it receives, whatever the intent's action; the
 * service's onCreate then begins the queued downloads.
 */
package zalrarix.comics.mangameow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MangaBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// start service download manga
		Intent in = new Intent(context, MangaDownloadService.class);
		context.startService(in);
		
	}
}
