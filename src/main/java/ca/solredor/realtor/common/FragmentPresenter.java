package ca.solredor.realtor.common;

import android.os.Bundle;

/**
 * Interface used to communicate with the FragmentManager
 */
public interface FragmentPresenter<T extends IScreen> {
	/**
	 * T limits the presentation type to an IScreen implementation of the caller's choosing.
	 */
	void presentScreen(Class<?> clss, Bundle arguments, T presentationType);
}
