// Stand-in for the Potato API model generator (not served here), written from its callers.
package com.beastpotato.potato.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field holding a sample JSON text from which a model class would be generated at build
 * time. Nothing reads it here: no generator runs, and the models are written by hand.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface JsonToModel {
    String jsonString();

    Constants.ModelType modelType() default Constants.ModelType.GSON;
}
