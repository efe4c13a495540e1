/*
 * Declares four callbacks that carry calculator numbers: the price with a land-transfer flag, a
 * land-transfer estimate with a province id, amortization inputs and results, and affordability
 * figures.
 */
package ca.solredor.realtor.interfaces;

public interface CalculatorListener {
    void onPropertyPriceChanged(double propertyPrice, boolean enableLandTransfer);
    void onLandTransferChanged(double estimation, double price, int provinceId);
    void onAmortizationChanged(double estimated,double required, double price,double mortgage, double payment, int period, double rate, int term, int freq);
    void onAffordabilityChanged(double estimation, double monthly, double income, double payment, double taxes, double interest, double utilities, double fees);
}
