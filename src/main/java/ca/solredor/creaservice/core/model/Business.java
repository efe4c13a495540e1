package ca.solredor.creaservice.core.model;

import java.io.Serializable;

/**
 * Business type and subtype of a commercial listing.
 */
public class Business implements Serializable {
    public String BusinessType;
    public String BusinessSubType;
}
