package ca.solredor.realtor.interfaces;

/**
 * Each method passes the full set of inputs for one calculator section in a single call.
 */
public interface CalculatorListener {
    void onPropertyPriceChanged(double propertyPrice, boolean enableLandTransfer);
    void onLandTransferChanged(double landForm, double entreprisesVirtuellesFee, int provinceId);
    /**
     * Many doubles sit side by side here, so argument order is easy to swap.
     */
    void onAmortizationChanged(double propertyPrice,double downPaymentValue, double downPaymentSliderPercentage,double downPaymentPercentage, double interestSliderPercentage, int amortization, double interestPercentage, int frequency, int term);
    void onAffordabilityChanged(double annualHousehold, double loanDebt, double propertyTax, double heating, double monthlyFee, double interestRate, double downPayment, double maxPrice);
}
