/*
 * Declares one callback that receives an int scroll state.
 */
package ca.solredor.realtor.interfaces;

public interface PagerScrollListener {
    void onPagerScrolled(int scrollState);
}
