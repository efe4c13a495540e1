/*
 * Holds six affordability inputs as public fields and gives them value equality: equals compares
 * every field and hashCode hashes the same six, so equal objects hash alike.
 */
package ca.solredor.realtor.model;

import java.util.Objects;

public class MortgageAffordabilityDefault {

    public int annualIncome;
    public int monthlyDebt;
    public int annualTax;
    public int monthlyCondo;
    public int monthlyHeating;
    public double mortgageInterest;

    @Override
    public int hashCode() {
        return Objects.hash(annualIncome, monthlyDebt, annualTax, monthlyCondo, monthlyHeating, mortgageInterest);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and unrelated types but accepts subclasses.
        if(!(obj instanceof MortgageAffordabilityDefault)) return false;
        // Compare the data members and return accordingly
        boolean isEqual;
        MortgageAffordabilityDefault check = (MortgageAffordabilityDefault) obj;
        isEqual = (annualIncome == check.annualIncome) ? true : false;
        isEqual = (isEqual && monthlyDebt == check.monthlyDebt) ? true : false;
        isEqual = (isEqual && annualTax == check.annualTax) ? true : false;
        isEqual = (isEqual && monthlyCondo == check.monthlyCondo) ? true : false;
        isEqual = (isEqual && monthlyHeating == check.monthlyHeating) ? true : false;
        // The double is compared exactly, so 0.1 + 0.2 does not equal 0.3.
        isEqual = (isEqual && mortgageInterest == check.mortgageInterest) ? true : false;
        // Return true if both values are equal
        return isEqual;
    }
}
