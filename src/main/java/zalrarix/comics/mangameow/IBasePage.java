/*
 * Contract for page objects that receive view clicks and the callbacks of a Fragment lifecycle,
 * from attach through detach.
 */
package zalrarix.comics.mangameow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public interface IBasePage {
	final static String TAG = "IBasePage";
	
	public void onClick(View view);
	
	/*========================
	 * Fragment life cycle
	 ========================*/
	public void onAttach(Activity activity);
	
	public void onCreate(Bundle savedInstanceState);
	
	public void onActivityCreated(Bundle savedInstanceState);
		
	public void onDestroyView();
	
	public void onDetach();
	
}
