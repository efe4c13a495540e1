/*
 * Shows one year of a mortgage amortization. Every constructor inflates the same layout once and
 * caches its four amount text views, year label and pie chart in fields. setData then fills the
 * label, formats the amounts and redraws an interest-versus-principal chart. Because the cached
 * fields are used without null checks, setData works only after construction has finished, and it
 * may be called again to show another year.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CalculatorUtils;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

public class AmortizationView extends LinearLayout {

    private TextView mYear;
    private TextView mBalance;
    private TextView mTotalPaid;
    private TextView mInterestPaid;
    private TextView mPrincipalPaid;
    private PieGraph mChart;

    private int year;
    private boolean isFrenchFormat;

    public AmortizationView(Context context) {
        super(context);
        initView();
    }

    public AmortizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AmortizationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        // Inflated without a parent and then added as this layout's only child, so all lookups
        // below search only the inflated tree.
        View view = inflate(getContext(), R.layout.view_amortization, null);

        mYear = (TextView) view.findViewById(R.id.amort_year);
        mBalance = (TextView) view.findViewById(R.id.amort_balance_value);
        mTotalPaid = (TextView) view.findViewById(R.id.amort_paid_value);
        mInterestPaid = (TextView) view.findViewById(R.id.amort_interest_paid_value);
        mPrincipalPaid = (TextView) view.findViewById(R.id.amort_principal_paid_value);
        // These lookups must run before any setData call, which dereferences each field.
        mChart = (PieGraph) view.findViewById(R.id.amort_chart);

        addView(view);
    }

    public void setData(int year, double totalPaid, double interestPaid, double principalPaid, double balance) {
        // The label is the looked-up resource text, a space, then the year number; for year 5 it
        // ends in " 5".
        mYear.setText(CREAUtils.getStringByResourceID(getContext(), "2392", R.string.calculator_amortization_view_year) + " " + year);
        // All four amounts go through the same formatter with the same format flag, so they render
        // in one consistent style.
        mBalance.setText(CalculatorUtils.getStringPrice(isFrenchFormat, balance));
        mTotalPaid.setText(CalculatorUtils.getStringPrice(isFrenchFormat, totalPaid));
        mInterestPaid.setText(CalculatorUtils.getStringPrice(isFrenchFormat, interestPaid));
        mPrincipalPaid.setText(CalculatorUtils.getStringPrice(isFrenchFormat, principalPaid));

        // Interest is added first with slice1 and principal second with slice2, both cast to float
        // for the chart. Each call replaces any slices from an earlier call.
        mChart.removeSlices();
        PieSlice s = new PieSlice();
        s.setColor(getContext().getResources().getColor(R.color.slice1));
        // Balance is not charted; with 3000 interest and 7000 principal the pie shows slices of
        // 30% and 70%.
        s.setValue((float) interestPaid);
        mChart.addSlice(s);

        s = new PieSlice();
        s.setColor(getContext().getResources().getColor(R.color.slice2));
        s.setValue((float) principalPaid);
        mChart.addSlice(s);
    }
}
