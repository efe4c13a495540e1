/*
 * Plain holder pairing a numeric error Id with its Description text.
 */
package ca.solredor.creaservice.core.model;

public class ErrorCode {
    public int Id;
    public String Description;
}
