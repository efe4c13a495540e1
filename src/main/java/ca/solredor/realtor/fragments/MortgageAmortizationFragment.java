package ca.solredor.realtor.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CalculatorUtils;
import ca.solredor.realtor.views.AmortizationView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Fragment to display the amortization schedule
 */
public class MortgageAmortizationFragment extends Fragment implements CalculatorClearListener{

    // Arraylist of amortization views to display in the list
    private ArrayList<AmortizationView> mChartsList = new ArrayList<>();

    // Views for the summary cards and the charts
    private TextView mPrice;
    private TextView mPayment;
    private TextView mPeriod;
    private TextView mRate;
    private TextView mTerm;
    private TextView mFreq;
    private LinearLayout mCharts;
    private LinearLayout mLoadingShare;
    private LinearLayout mLoadingCharts;
    private HorizontalScrollView mChartsSection;
    private LinearLayout mCardSection;
    private RelativeLayout mNoValuesSection;
    private TextView mShare;
    private TextView mEstimatedMortgage;
    private TextView mEstimatedPeriod;
    private TextView mMortgageRequired;

    // Data used to calculate the amortization schedule
    private double price, estimated, mortgage, payment, rate, required;
    /**
     * period and term are in years. frequency is a 0-based index into periods.
     */
    private int period, term, frequency;

    // Number format flag and flag to check if the user entered values in the calculator
    private boolean isFrenchFormat, hasValues;

    // Strings for the payment frequencies
    private String[] periods;

    // Semaphore that prevents sharing while the charts are being created
    private Semaphore chartSemaphore = new Semaphore(1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout from XML
        View rootView = inflater.inflate(R.layout.fragment_amortization_schedule, container, false);

        // Bundle getters return 0 for missing keys. estimated and required are not read here, so
        // they stay 0 until updateValues sets them.
        Bundle args = getArguments();
        if(args != null){
            hasValues = true;
            price = args.getDouble("amortization_price");
            mortgage = args.getDouble("amortization_mortgage");
            payment = args.getDouble("amortization_payment");
            period = args.getInt("amortization_period");
            rate = args.getDouble("amortization_rate");
            term = args.getInt("amortization_term");
            frequency = args.getInt("amortization_freq");
        }

        // periods must be loaded before updateUI, which indexes it with frequency.
        periods = CREAUtils.getStringArrayByResourceIDArray(getActivity(), getActivity().getResources().getStringArray(R.array.calculator_payment_frequency));

        initView(rootView);
        initListeners(rootView);

        // updateUI writes into the views, so it has to run after initView.
        if(hasValues){
            updateUI();
        }

        return rootView;
    }

    /**
     * Initialization of each View in the UI
     *
     * @param rootView The root view from the inflated fragment
     */
    private void initView(View rootView) {
        mPrice = (TextView) rootView.findViewById(R.id.amortization_price_value);
        mPayment = (TextView) rootView.findViewById(R.id.amortization_payment_value);
        mPeriod = (TextView) rootView.findViewById(R.id.amortization_period_value);
        mRate = (TextView) rootView.findViewById(R.id.amortization_rate_value);
        mTerm = (TextView) rootView.findViewById(R.id.amortization_term_value);
        mFreq = (TextView) rootView.findViewById(R.id.amortization_freq_value);
        mCharts = (LinearLayout) rootView.findViewById(R.id.amortization_graphs);
        mLoadingShare = (LinearLayout) rootView.findViewById(R.id.loading_overlay);
        mLoadingCharts = (LinearLayout) rootView.findViewById(R.id.loading_charts);
        mChartsSection = (HorizontalScrollView) rootView.findViewById(R.id.amortization_graphs_section);
        mCardSection = (LinearLayout) rootView.findViewById(R.id.amortization_card_section);
        mNoValuesSection = (RelativeLayout) rootView.findViewById(R.id.amortization_no_values_section);
        mEstimatedMortgage = (TextView) rootView.findViewById(R.id.amortization_estimated_value);
        mEstimatedPeriod = (TextView) rootView.findViewById(R.id.amortization_estimated_period);
        mMortgageRequired = (TextView) rootView.findViewById(R.id.amortization_required_value);
        mShare = (TextView) rootView.findViewById(R.id.amortization_share);
    }

    /**
     * Initializes the listeners used inside the Fragment
     */
    private void initListeners(View rootView) {
        // Share is only available on landscape tablets
        if(CREAUtils.isTabletLandscape(getActivity())){
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAmortization();
                }
            });
        }
    }

    /**
     * Updates the UI with the data selected by the user
     */
    private void updateUI() {
        if(CREAUtils.isTabletLandscape(getActivity())) {
            // The summary cards are shown only when the amortization period covers the whole term.
            // Otherwise the no-values section replaces them.
            if (period >= term) {
                mCardSection.setVisibility(View.VISIBLE);
                mNoValuesSection.setVisibility(View.GONE);

                mEstimatedMortgage.setText(CalculatorUtils.getStringPrice(isFrenchFormat, estimated));
                mMortgageRequired.setText(CalculatorUtils.getStringPrice(isFrenchFormat, required));
                mEstimatedPeriod.setText(periods[frequency]);
            } else {
                mCardSection.setVisibility(View.GONE);
                mNoValuesSection.setVisibility(View.VISIBLE);
            }
        }
        mPrice.setText(CalculatorUtils.getStringPrice(isFrenchFormat, price));
        mPayment.setText(CalculatorUtils.getStringPrice(isFrenchFormat, payment));
        mPeriod.setText(String.valueOf(period) + " " + CREAUtils.getStringByResourceID(getActivity(), "1570", R.string.calculator_amortization_period_append));
        mRate.setText(CalculatorUtils.getStringPercentage(rate));
        mTerm.setText(String.valueOf(term) + " " + CREAUtils.getStringByResourceID(getActivity(), "1570", R.string.calculator_amortization_period_append));
        mFreq.setText(periods[frequency]);

        // Each update starts a new task. Its doInBackground waits on chartSemaphore until the
        // previous task's onPostExecute releases it, so two runs never fill mChartsList at the
        // same time.
        CreateChartsTask chartTask = new CreateChartsTask();
        chartTask.execute();
    }

    /**
     * Updates the values used to create the amortization schedule
     *
     * @param estimated New estimated return
     * @param required New mortgage required for estimated return
     * @param price New price
     * @param mortgage New mortgage
     * @param payment New payment
     * @param period New period
     * @param rate New rate
     * @param term New term
     * @param freq New frequency
     */
    public void updateValues(double estimated, double required, double price, double mortgage, double payment, int period, double rate, int term, int freq) {
        this.price = price;
        this.mortgage = mortgage;
        this.payment = payment;
        this.period = period;
        this.rate = rate;
        this.term = term;
        this.frequency = freq;
        this.estimated = estimated;
        this.required = required;
        // Without a view, only the fields are stored. hasValues then makes onCreateView draw them
        // later.
        if(getView() != null){
            updateUI();
        }
        hasValues = true;
    }

    /**
     * Create the chart layout and add it to the list of charts
     *
     * @param year The year of the chart data
     * @param total The total paid amount
     * @param interest The interest paid
     * @param principal The principal amount paid
     * @param balance The remaining balance
     */
    private void createChart(final int year, double total, double interest, double principal, double balance){
        // This runs on the background thread. isAdded keeps getActivity from being used after the
        // fragment is detached.
        if(isAdded()){
            Context appContext = getActivity().getApplicationContext();
            AmortizationView view = new AmortizationView(appContext);
            view.setData(year, total, interest, principal, balance);

            // mChartsList is filled off the UI thread and emptied into mCharts in onPostExecute.
            mChartsList.add(view);
        }
    }

    /**
     * Method to calculate the amortization schedule for the user data
     */
    private synchronized void calculateAmmortizationSchedule(){
        // Rate that applies for a payment period
        double intFact;

        // Year when increasing payments begin
        int incpayTime = 0;

        // Loan rate and amount of the payment increase
        double loanRate = rate;
        // With incpayTime 0 and yearCount starting at 1, the increase branches never apply, so
        // payAmount stays at calcPayment for the whole schedule.
        double incpayAmt = 0;

        // Payment frequency (number of payments per year)
        int frequency = CalculatorUtils.getPaymentFrequency(this.frequency + 1);

        // Calculated payment amount per payment period
        double calcPayment = CalculatorUtils.calculateMonthyPayment(mortgage, period, rate, 2.0, frequency);

        // Frequency options 5 and 6 are scheduled with 26 and 52 payments per year
        if (this.frequency + 1 == 5) {
            // Frequency options 5 and 6 keep the payment amount computed above but are scheduled
            // 26 or 52 times a year.
            frequency = 26;
        }
        if (this.frequency + 1 == 6) {
            frequency = 52;
        }

        // Total number of payments in a year
        int numPay = frequency;

        // Payment amount per payment period
        double payAmount = calcPayment;

        // Calculated balance per payment period
        double calcBalance = mortgage;

        // Type of increasing payment method
        int incpayType = 0;  //0 is percent, 1 is dollar amount

        // Total number of payments over the amortization period
        int cutoffAmortization = numPay * period;

        // Start kind used to count the payments made before the schedule
        int broken = 0;

        // Interest amount per payment period
        double intPayment;

        // Amount of interest paid over the projection period
        double totalInt = 0;

        // Payments allocated to interest in a given year
        double yearInt = 0;

        // Principal paid per payment period
        double payPer;

        // Amount paid over the projection period
        double totalPaid = 0;

        // Amount of principal paid in a given year
        double yearPrin = 0;

        // Payment number that closes the current year
        double printYear;

        // Year number of the next chart
        double printPayments;

        // Year offset added to the chart years
        int transactYear = 0;

        double lumpPayment;
        int payNum = 1;
        int year;

        int yearCount = 1;

        // Number of payments made before the schedule starts
        int count = (int) (CalculatorUtils.calcExactPays(0, numPay, broken, 0, 0) * 1.0);
        // The first loop replays these count payments only to advance calcBalance and yearCount.
        // No charts are produced for them.
        double aYearPayment;
        // This converts the semi-annually compounded annual rate to a rate per payment. Example:
        // rate 5 and numPay 12 give 1.025^(2/12) - 1 ≈ 0.004124, or about 824.80 interest on a
        // 200000 balance.
        intFact = Math.pow((1 + loanRate / 100.0 / 2), (2.0 / numPay)) - 1;

        while (payNum <= count) {
            aYearPayment = 0;
            // This is true for the first payment of each year. Example: numPay 12, payNum 13 gives
            // 12 / 12 = 1, which equals yearCount - 1 when yearCount is 2.
            if( ( (((double)payNum) - 1) / (Math.floor (numPay))) == (yearCount - 1))
            {
                aYearPayment = 1;
            }
            // increasing payments
            if (aYearPayment == 1 && incpayTime >= yearCount)
            {
                if(incpayType == 0)
                {
                    payAmount = CalculatorUtils.roundReg((1+incpayAmt/100) * payAmount) * 1.0;
                }
                else
                {
                    payAmount = CalculatorUtils.roundReg((payAmount + incpayAmt)) * 1.0;
                }
            }

            // interest payment
            intPayment = CalculatorUtils.roundReg(calcBalance * intFact) * 1.0;

            // compute principal
            calcPayment = CalculatorUtils.roundReg((payAmount - intPayment)) * 1.0;

            // The last payment is capped at the remaining balance, so the balance never goes
            // negative.
            if (calcPayment > calcBalance) {
                payPer = calcBalance;
            } else {
                payPer = calcPayment;
            }
            calcBalance = CalculatorUtils.roundReg((calcBalance - payPer)) * 1.0;

            if (aYearPayment == 1) {
                yearCount = (yearCount + 1); //get year
                aYearPayment = 0;
            }
            payNum++;
        }
        // printPayments is the first year to chart, and printYear is the number of the payment
        // that closes it. Example: count 0 with numPay 12 gives year 1, closed by payment 12.
        printPayments = (Math.ceil((count + 1.0) / numPay)); //next year
        printYear = printPayments * numPay;
        // count now numbers the first charted payment.
        count += 1; //next payment.
        int i = count;

        // count until end of the amortization period or until balance is paid
        while (count <= cutoffAmortization && calcBalance > 0)
        {
            // The loop stops at cutoffAmortization (numPay * period, e.g. 12 * 25 = 300) or as
            // soon as the balance reaches 0.
            aYearPayment = 0;
            if( ( (((double)count) - 1) / (Math.floor (numPay))) == (yearCount - 1))
            {
                aYearPayment = 1;
            }

            if (aYearPayment == 1 && incpayTime >= yearCount)
            {
                if(incpayType == 0)
                {
                    payAmount = (CalculatorUtils.roundReg((1+incpayAmt/100) * payAmount)) * 1.0;
                }
                else
                {
                    payAmount = CalculatorUtils.roundReg((payAmount + incpayAmt)) * 1.0;
                }
            }

            intPayment = (CalculatorUtils.roundReg(calcBalance * intFact)) * 1.0;
            lumpPayment = 0;

            calcPayment = CalculatorUtils.roundReg((payAmount - intPayment)) * 1.0;

            if ((calcPayment > calcBalance))
            {
                payPer = calcBalance;
            }
            else
            {
                payPer = calcPayment;
            }

            calcBalance = CalculatorUtils.roundReg((calcBalance - payPer)) * 1.0;

            // A remaining balance below half a payment is paid off with this payment
            if (calcBalance < (intPayment + calcPayment) / (2))
            {
                // Adding the residue to this payment lets the last chart show a zero balance.
                payPer = payPer + calcBalance;
                calcBalance = 0;
            }

            totalInt = CalculatorUtils.roundReg((totalInt + intPayment)) * 1.0;
            totalPaid = CalculatorUtils.roundReg((totalPaid + intPayment + payPer + lumpPayment)) * 1.0;

            // These year totals are reset after each yearly chart.
            yearPrin = yearPrin + payPer + lumpPayment;
            yearInt = yearInt + intPayment;

            if (aYearPayment == 1) {
                yearCount = (yearCount + 1);
                aYearPayment = 0;
            }

            // printYear is always a whole multiple of numPay, so this matches exactly on the last
            // payment of a year.
            if (count == Math.floor(printYear))
            {
                // transactYear is 0, so the chart year equals printPayments.
                year = (transactYear + (int)(printPayments));

                createChart(year, (yearInt + yearPrin), yearInt, yearPrin, calcBalance);

                printPayments = printPayments + 1;
                printYear = printYear + numPay;
                i = (count + 1); //next payment

                yearInt = 0;
                yearPrin = 0;
            }

            count = count + 1;
        }

        // A balance paid off mid-year ends the loop before printYear is reached. The payments
        // since the last chart get their own chart. Example: payoff at payment 290 with numPay 12
        // charts year 25 from payments 289 and 290.
        if((yearPrin) > 0)
        {
            year = (transactYear + (int)(printPayments));

            createChart(year, (yearInt + yearPrin), yearInt, yearPrin, calcBalance);
        }
    }

    /**
     * Share the amortization schedule using all the apps installed in the device
     */
    public void shareAmortization() {
        // The image is written to external storage, so sharing needs it to be mounted.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // No free permit means the charts are being rebuilt. The tap is then ignored rather
            // than queued.
            if(chartSemaphore.availablePermits() == 1) {
                // The overlay is hidden again in ShareAmortizationTask.onPostExecute.
                mLoadingShare.setVisibility(View.VISIBLE);
                ShareAmortizationTask shareAmortizationTask = new ShareAmortizationTask();
                shareAmortizationTask.execute();
            }
        }
    }


    @Override
    public void onClearAll() {
        // On other layouts nothing changes and hasValues keeps its value.
        if(CREAUtils.isTabletLandscape(getActivity())) {
            mCardSection.setVisibility(View.GONE);
            mNoValuesSection.setVisibility(View.VISIBLE);
            hasValues = false;
        }
    }


    /**
     * Class used to draw the charts of the amortization schedule
     */
    private class CreateChartsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This blocks the background thread until the previous run's onPostExecute
                // releases the permit.
                chartSemaphore.acquire();
                // The list is cleared only while the permit is held, so it ends up holding just
                // this run's charts.
                mChartsList.clear();
                calculateAmmortizationSchedule();
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // The previous charts are replaced rather than appended to.
            mCharts.removeAllViews();
            for(AmortizationView view : mChartsList){
                mCharts.addView(view);
            }

            // The permit is released only after the views are in mCharts, so sharing sees the
            // complete chart row.
            chartSemaphore.release();
            mLoadingCharts.setVisibility(View.GONE);
            mChartsSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Class used to share the amortization schedule with other apps
     */
    private class ShareAmortizationTask extends AsyncTask<Void, Void, Void> {
        // The path is fixed, so each share overwrites the same Amortization.jpg.
        private final String folder = Environment.getExternalStorageDirectory()+"/CREA/";
        private final String file = "Amortization.jpg";
        private FragmentActivity activity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity = getActivity();
            CREAUtils.storeImageFromView(activity, mCharts, folder, file);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Amortization share");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I want to share this with you!");
            // The stream points at the file just written by storeImageFromView.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(folder + file)));
            activity.startActivity(Intent.createChooser(sharingIntent, CREAUtils.getStringByResourceID(activity, "2076", R.string.calculator_amortization_share_title)));

            CREAAnalytics.getInstance(activity).screen("Amortizations Schedule sent");
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            mLoadingShare.setVisibility(View.GONE);
        }
    }
}
