/*
 * Holds six int result-view settings as public fields with value equality; equals requires every
 * field to match, and hashCode hashes the same six in the same order, so equal objects hash alike.
 */
package ca.solredor.realtor.model;

import java.util.Objects;

public class PrefResultViewDefault {
    public int mobView;
    public int mobSort;
    public int webView;
    public int webSortRes;
    public int webSortCom;
    public int webHome;

    @Override
    public boolean equals(Object obj) {
        // instanceof turns null or another type into false before the cast; subclasses still pass.
        if(!(obj instanceof PrefResultViewDefault)) return false;
        // Compare the data members and return accordingly
        boolean isEqual;
        PrefResultViewDefault check = (PrefResultViewDefault) obj;
        isEqual = (mobView == check.mobView) ? true : false;
        isEqual = (isEqual && mobSort == check.mobSort) ? true : false;
        isEqual = (isEqual && webView == check.webView) ? true : false;
        isEqual = (isEqual && webSortRes == check.webSortRes) ? true : false;
        isEqual = (isEqual && webSortCom == check.webSortCom) ? true : false;
        isEqual = (isEqual && webHome == check.webHome) ? true : false;
        // Return true if both values are equal
        return isEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mobView, mobSort, webView, webSortRes, webSortCom, webHome);
    }
}
