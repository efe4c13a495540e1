/*
 * Declares save and reset callbacks plus a boolean query for pending changes.
 */
package ca.solredor.realtor.interfaces;

public interface PreferencesListener {
    void onSaveClick();
    void onResetClick();
    boolean hasChanges();
}
