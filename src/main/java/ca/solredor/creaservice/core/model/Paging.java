/*
 * Plain holder for the paging counters and pin count of a result set.
 */
package ca.solredor.creaservice.core.model;

public class Paging {
    public int MaxRecords;
    public int CurrentPage;
    public int RecordsPerPage;
    public int TotalPages;
    public int TotalRecords;
    public int RecordsShowing;
    public int Pins;

}
