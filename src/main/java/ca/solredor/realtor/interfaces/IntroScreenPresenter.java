/*
 * Narrows LoaderPresenter to screens of type IScreen and adds no methods.
 */
package ca.solredor.realtor.interfaces;

import ca.solredor.realtor.common.IScreen;
import ca.solredor.realtor.common.LoaderPresenter;

public interface IntroScreenPresenter<T extends IScreen> extends LoaderPresenter<T>
{

}
