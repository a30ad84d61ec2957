/*
 * Shows the catalog screen as a first run would: with write-storage permission denied, the first
 * CatalogActivity asks for it, the test grants it and feeds back the result, and a second
 * CatalogActivity is built from the intent the first started. Once the ALL list has rows and three
 * more seconds pass, it prints each row's visible text and draws the window into
 * target/catalog.png.
 */
package zalrarix.comics.mangameow;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.CatalogActivity;

/**
 * The start (README): the stub server and the launcher screen, as a user would see them. Not part
 * of the test suite; run it with mvn -q test -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CatalogActivity first = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		CatalogActivity activity = Robolectric
				.buildActivity(CatalogActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		waitUntil(() -> activity.findViewById(R.id.listCatalogAll) != null
				&& ((ListView) activity.findViewById(R.id.listCatalogAll)).getChildCount() > 0);
		// The condition only checks the clock, so this is a fixed wait of 3000 ms.
		long end = System.currentTimeMillis() + 3000;
		waitUntil(() -> System.currentTimeMillis() > end);

		System.out.println("Catalog of " + activity.getSupportActionBar().getTitle() + ", tab ALL:");
		ListView list = (ListView) activity.findViewById(R.id.listCatalogAll);
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/catalog.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Collects visible TextView texts depth-first, each followed by a space; hidden TextViews and
	 * views that are neither kind give "", and ViewGroups are walked whatever their own
	 * visibility.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
		}
		StringBuilder row = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				row.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return row.toString();
	}
}
