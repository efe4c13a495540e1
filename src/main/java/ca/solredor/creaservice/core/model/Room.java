package ca.solredor.creaservice.core.model;

import java.io.Serializable;

/**
 * One room of a building. Serializable, because Building stores its rooms as one blob.
 */
public class Room implements Serializable {
    public String Type;
    public String Level;
    public String Dimension;
}
