/*
 * Abstract BaseFragment whose subclasses must implement refreshData to reload their content.
 */
package zalrarix.comics.mangameow.fragment;

public abstract class CatalogBaseFragment extends BaseFragment{
   public abstract void refreshData();
}
