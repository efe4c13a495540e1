/*
 * Declares one boolean query, isValid, for implementers to answer.
 */
package ca.solredor.realtor.interfaces;

public interface ValidationListener {
    boolean isValid();
}
