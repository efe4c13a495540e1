package ca.solredor.creaservice.core.model;

import java.io.Serializable;

/**
 * A utility available on a property; the app reads none of its fields.
 */
public class UtilitiesAvailable implements Serializable {
}
