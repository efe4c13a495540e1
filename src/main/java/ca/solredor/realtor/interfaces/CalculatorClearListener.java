/*
 * Declares a single no-argument callback, onClearAll, that implementers must provide.
 */
package ca.solredor.realtor.interfaces;

public interface CalculatorClearListener  {
    void onClearAll();
}
