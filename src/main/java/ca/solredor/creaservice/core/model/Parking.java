package ca.solredor.creaservice.core.model;

import java.io.Serializable;

/**
 * One parking type of a property.
 */
public class Parking implements Serializable {
    public String Name;
}
