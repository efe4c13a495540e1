package ca.solredor.creaservice.core.model;

import java.io.Serializable;

/**
 * One key/value row of a demographics section; values are numbers sent as strings.
 */
public class DemographicEntry implements Serializable {
    public String key;
    public String value;
}
