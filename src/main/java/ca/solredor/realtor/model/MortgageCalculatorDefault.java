/*
 * Holds six mortgage-calculator inputs, three doubles and three ints, as public fields with value
 * equality: equals compares every field and hashCode hashes the same six.
 */
package ca.solredor.realtor.model;

import java.util.Objects;

public class MortgageCalculatorDefault {
    public double downPaymentValue;
    public double downPaymentpercent;
    public int mortgageTerm;
    public int paymentFrequency;
    public double mortgageInterestpercent;
    public int amortizationPeriod;

    @Override
    public boolean equals(Object obj) {
        // instanceof turns null or another type into false before the cast below.
        if(!(obj instanceof MortgageCalculatorDefault)) return false;
        // Compare the data members and return accordingly
        boolean isEqual;
        MortgageCalculatorDefault check = (MortgageCalculatorDefault) obj;
        // Each later step ANDs into isEqual, so one mismatch keeps the result false; doubles match
        // only when they are exactly equal.
        isEqual = (downPaymentValue == check.downPaymentValue) ? true : false;
        isEqual = (isEqual && downPaymentpercent == check.downPaymentpercent) ? true : false;
        isEqual = (isEqual && mortgageTerm == check.mortgageTerm) ? true : false;
        isEqual = (isEqual && paymentFrequency == check.paymentFrequency) ? true : false;
        isEqual = (isEqual && mortgageInterestpercent == check.mortgageInterestpercent) ? true : false;
        isEqual = (isEqual && amortizationPeriod == check.amortizationPeriod) ? true : false;
        // Return true if both values are equal
        return isEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hash(downPaymentValue, downPaymentpercent,mortgageTerm,paymentFrequency,mortgageInterestpercent,amortizationPeriod );
    }
}
