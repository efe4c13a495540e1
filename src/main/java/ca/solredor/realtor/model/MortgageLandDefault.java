package ca.solredor.realtor.model;

import java.util.Objects;

/**
 * Equality and hash depend only on provinceId.
 */
public class MortgageLandDefault {
    public int provinceId;

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof MortgageLandDefault)) return false;
        // Compare the data members and return accordingly
        boolean isEqual;
        MortgageLandDefault check = (MortgageLandDefault) obj;
        isEqual = (provinceId == check.provinceId) ? true : false;
        // Return true if both values are equal
        return isEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hash(provinceId);
    }
}
