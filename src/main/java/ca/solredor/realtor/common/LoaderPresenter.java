/*
 * Extends the screen presenter with calls that show and hide a loader.
 */
package ca.solredor.realtor.common;

public interface LoaderPresenter<T extends IScreen> extends FragmentPresenter<T> {
	public void showLoader();
	public void hideLoader();
}
