package zalrarix.comics.mangameow;

import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import stubs.server.CatalogServer;
import zalrarix.comics.mangameow.data.IDatabaseConnection;
import zalrarix.comics.mangameow.util.ApplicationParams;

/**
 * Starts the stub catalog server once per run on a free loopback port (the setting
 * "mangameow.server" points the app at it), and gives each test a fresh database, a mounted
 * storage, the storage permission and empty shared state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		if (System.getProperty("mangameow.server") == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				int port = socket.getLocalPort();
				socket.close();
				CatalogServer.start(port);
				System.setProperty("mangameow.server", "http://127.0.0.1:" + port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected Application app;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		if (IDatabaseConnection.dbHelper != null) {
			IDatabaseConnection.dbHelper.close();
			IDatabaseConnection.dbHelper = null;
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ApplicationParams.sourceData = null;
		ApplicationParams.supportedSources = null;
		ApplicationParams.selectedSource = null;
		ApplicationParams.selectedCatalog = null;
		ApplicationParams.selectedManga = null;
		ApplicationParams.categoryTab1Entries = null;
		ApplicationParams.categoryTab2Entries = null;
		ApplicationParams.categoryTab3Entries = null;
		ApplicationParams.selectedCatalogStatus = 0;
		ApplicationParams.genresFilter.clear();
	}

	/**
	 * Runs the main looper, its clock following real time, until the condition holds, letting
	 * background tasks finish.
	 */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
