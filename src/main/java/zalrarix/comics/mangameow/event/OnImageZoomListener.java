/*
 * Single-method callback that reports whether an image is now zoomed.
 */
package zalrarix.comics.mangameow.event;

public interface OnImageZoomListener {
	public void onImageZoom(boolean isZoom);
}
