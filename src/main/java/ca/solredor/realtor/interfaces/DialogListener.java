package ca.solredor.realtor.interfaces;

/**
 * Interface for fragment to report back via events chez un dialogue à quel coté
 * l'usager a cliqué.
 */

public interface DialogListener
{
    // Interface pour les clics chez un dialogue.
    void onDialogAccepted();
    /**
     * Callback for the cancel side of the dialog.
     */
    void onDialogCancelled();
}
