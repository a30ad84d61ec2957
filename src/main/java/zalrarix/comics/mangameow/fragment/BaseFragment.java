package zalrarix.comics.mangameow.fragment;

import android.support.v4.app.Fragment;

import zalrarix.comics.mangameow.util.networks.NetworksUtils;

/**
 * A page of a tabbed screen: its title names the tab.
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getTitle();

	public boolean isConnectingToInternet() {
		return NetworksUtils.isConnectedToInternet(getActivity());
	}
}
