/*
 * Argument-free callback fired on a tap.
 */
package zalrarix.comics.mangameow.event;

public interface OnTappedListener {
	public void onTapped();
}
