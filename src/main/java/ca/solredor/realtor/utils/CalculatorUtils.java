package ca.solredor.realtor.utils;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Arithmetic and number display of the mortgage calculators. Rates are yearly percentages
 * (5.0 means 5 %) compounded twice a year, as Canadian mortgages are. Payment frequency options
 * are 1-based, in the order of the calculator_payment_frequency list: 1 monthly, 2 semi-monthly,
 * 3 bi-weekly, 4 weekly, 5 accelerated bi-weekly, 6 accelerated weekly.
 */
public class CalculatorUtils {

    /**
     * Times a year a Canadian mortgage rate is compounded.
     */
    private static final double COMPOUNDS_PER_YEAR = 2.0;

    /**
     * Amortization used for the affordability estimate, in years.
     */
    private static final int AFFORDABILITY_AMORTIZATION_YEARS = 25;

    /**
     * Share of the gross monthly income that housing costs (GDS) and housing plus other debts
     * (TDS) may take.
     */
    private static final double GROSS_DEBT_SERVICE_RATIO = 0.32;
    private static final double TOTAL_DEBT_SERVICE_RATIO = 0.40;

    /**
     * Rounds to the cent, e.g. 1234.565 gives 1234.57.
     */
    public static double roundReg(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Payments a year used to work out the payment amount of a frequency option. The accelerated
     * options pay half and a quarter of a monthly-based amount, so they are priced as 24 and 48
     * payments; their schedules then run 26 and 52 payments a year.
     */
    public static int getPaymentFrequency(int option) {
        switch (option) {
            case 2:
                return 24;
            case 3:
                return 26;
            case 4:
                return 52;
            case 5:
                return 24;
            case 6:
                return 48;
            case 1:
            default:
                return 12;
        }
    }

    /**
     * Payment that pays off the principal over the years given, at paymentsPerYear payments a
     * year, with the yearly rate compounded compoundsPerYear times. E.g. 200,000 over 25 years at
     * 5 %, compounded twice, monthly gives 1,163.21. Returns 0 when there is nothing to pay.
     */
    public static double calculateMonthyPayment(double principal, int years, double ratePercent,
                                                double compoundsPerYear, int paymentsPerYear) {
        int payments = years * paymentsPerYear;
        if (principal <= 0 || payments <= 0) {
            return 0;
        }
        if (ratePercent == 0) {
            return roundReg(principal / payments);
        }
        double periodRate = Math.pow(1 + ratePercent / 100.0 / compoundsPerYear, compoundsPerYear / paymentsPerYear) - 1;
        return roundReg(principal * periodRate / (1 - Math.pow(1 + periodRate, -payments)));
    }

    /**
     * Payment of the mortgage left after the down payment, for a 1-based frequency option.
     */
    public static double calculateMortgagePayment(double price, double downPayment, double ratePercent,
                                                  int frequencyOption, int years) {
        return calculateMonthyPayment(price - downPayment, years, ratePercent, COMPOUNDS_PER_YEAR,
                getPaymentFrequency(frequencyOption));
    }

    /**
     * Monthly mortgage payment a household can carry. Housing costs are the property taxes, the
     * heating and half of the condo fees; with the mortgage they may take 32 % of the gross
     * monthly income (GDS), and 40 % together with the other debts (TDS). The lower limit wins.
     *
     * @param annualIncome  gross yearly income
     * @param monthlyDebts  other debt payments a month
     * @param annualTaxes   property taxes a year
     * @param monthlyHeating heating costs a month
     * @param monthlyFees   condo fees a month
     */
    public static double calculateMonthlyPayment(double annualIncome, double monthlyDebts, double annualTaxes,
                                                 double monthlyHeating, double monthlyFees) {
        double monthlyIncome = annualIncome / 12.0;
        double housingCosts = annualTaxes / 12.0 + monthlyHeating + monthlyFees / 2.0;
        double grossDebtLimit = monthlyIncome * GROSS_DEBT_SERVICE_RATIO - housingCosts;
        double totalDebtLimit = monthlyIncome * TOTAL_DEBT_SERVICE_RATIO - housingCosts - monthlyDebts;
        return roundReg(Math.max(0, Math.min(grossDebtLimit, totalDebtLimit)));
    }

    /**
     * Largest mortgage that a monthly payment pays off over 25 years at the yearly rate given.
     */
    public static double calculateMortgageRecommended(double monthlyPayment, double ratePercent) {
        int payments = AFFORDABILITY_AMORTIZATION_YEARS * 12;
        if (monthlyPayment <= 0) {
            return 0;
        }
        if (ratePercent == 0) {
            return roundReg(monthlyPayment * payments);
        }
        double periodRate = Math.pow(1 + ratePercent / 100.0 / COMPOUNDS_PER_YEAR, COMPOUNDS_PER_YEAR / 12.0) - 1;
        return roundReg(monthlyPayment * (1 - Math.pow(1 + periodRate, -payments)) / periodRate);
    }

    /**
     * Payments already made when a schedule starts later than the mortgage: each whole year gives
     * paymentsPerYear payments, and when broken is not 0 the months and weeks of a part year add
     * the payments that fall in them. All 0 gives 0, a schedule from the first payment.
     */
    public static int calcExactPays(int years, int paymentsPerYear, int broken, int months, int weeks) {
        int payments = years * paymentsPerYear;
        if (broken != 0) {
            payments += (int) Math.floor(months * paymentsPerYear / 12.0);
            payments += (int) Math.floor(weeks * paymentsPerYear / 52.0);
        }
        return payments;
    }

    /**
     * Money with cents: "$12,345.00", or in French format "12.345,00 $", where '.' groups the
     * thousands and ',' marks the decimals, as the calculators parse it back.
     */
    public static String getStringPrice(boolean isFrenchFormat, double value) {
        DecimalFormat format = new DecimalFormat("#,##0.00", getSymbols(isFrenchFormat));
        format.setRoundingMode(RoundingMode.HALF_UP);
        String amount = format.format(value);
        return isFrenchFormat ? amount + " $" : "$" + amount;
    }

    /**
     * The number typed in a calculator field, or the fallback when the text is no number (e.g. a
     * lone point).
     */
    public static double parseValue(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Percentage in the app's language: "5.25%" in English, "5,25 %" in French. At most two
     * decimals are shown.
     */
    public static String getStringPercentage(double value, Context context) {
        return formatPercentage(value, CREAPreference.getInstance(context).getDefaultLanguage() == 1);
    }

    /**
     * Percentage in English format, e.g. "5.25%".
     */
    public static String getStringPercentage(double value) {
        return formatPercentage(value, false);
    }

    private static String formatPercentage(double value, boolean isFrenchFormat) {
        DecimalFormat format = new DecimalFormat("0.##", getSymbols(isFrenchFormat));
        format.setRoundingMode(RoundingMode.HALF_UP);
        String number = format.format(value);
        return isFrenchFormat ? number + " %" : number + "%";
    }

    /**
     * Plain ASCII separators, so the text parses again once '$', '%' and the group separator are
     * removed.
     */
    private static DecimalFormatSymbols getSymbols(boolean isFrenchFormat) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.CANADA);
        if (isFrenchFormat) {
            symbols.setGroupingSeparator('.');
            symbols.setDecimalSeparator(',');
        } else {
            symbols.setGroupingSeparator(',');
            symbols.setDecimalSeparator('.');
        }
        return symbols;
    }
}
