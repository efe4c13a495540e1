// Stand-in for the Potato API model generator (not served here), written from its callers.
package com.beastpotato.potato.api;

/** Options of the model generator. */
public final class Constants {
    private Constants() {
    }

    /** Which kind of model class to make from a JSON sample. */
    public enum ModelType {
        GSON,
        GSON_AND_ORM_LITE_COMPAT
    }
}
