/*
 * Combines loader, screen and footer control with a cancel button and its callback.
 */
package ca.solredor.realtor.common;

public interface SocialPresenter<T extends IScreen> extends LoaderPresenter<T>, SocialFooterInterface{
	public void showCancelButton(boolean visible);
	public void setOnCancelLoginListener(Runnable callback);
}
