/*
 * Drives the mortgage, land transfer tax and affordability calculators and their defaults screens
 * through Robolectric, typing into fields and reading the formatted texts back. Each test begins
 * in setUp, which takes the test application and runs Api.launch before any screen is built. The
 * helpers work as a chain. calculator builds the activity and settles it with Api.await, page digs
 * the wanted fragment's view out of nested fragment managers, type and select change inputs, and
 * text reads results. schedule follows the details button into the amortization screen built from
 * the same intent. Expected amounts are worked through next to their asserts.
 */
package ca.solredor.realtor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ca.solredor.realtor.activities.MortgageAmortizationActivity;
import ca.solredor.realtor.activities.MortgageCalculatorActivity;
import ca.solredor.realtor.activities.PreferencesActivity;
import ca.solredor.realtor.activities.PreferencesDetailsActivity;
import ca.solredor.realtor.fragments.MortgageAffordFragment;
import ca.solredor.realtor.fragments.MortgageCalculatorFragment;
import ca.solredor.realtor.fragments.MortgageLandFragment;
import ca.solredor.realtor.fragments.PreferencesAffordabilityFragment;
import ca.solredor.realtor.fragments.PreferencesLandFragment;
import ca.solredor.realtor.fragments.PreferencesMortgageCalculatorFragment;
import ca.solredor.realtor.model.MortgageCalculatorDefault;
import ca.solredor.realtor.model.MortgageLandDefault;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CalculatorUtils;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Locale;

/**
 * The mortgage, amortization, land transfer tax and affordability calculators, started by intent
 * as the host starts them, and their defaults screens. The app's start runs first, so the texts
 * come from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CalculatorTest {

    /**
     * The application Robolectric runs under. Intents are built against it, and its shadow records
     * the activities the screens start.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Api.launch();
    }

    /**
     * Builds and fully sets up the calculator from the given intent. It then calls Api.await with
     * a condition that holds at once, only as a settling point before the screen is read. Callers
     * pass extras such as a preset price through the intent.
     */
    private FragmentActivity calculator(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(MortgageCalculatorActivity.class, intent).setup().get();
        Api.await(() -> true);
        return activity;
    }

    /**
     * The calculator with no extras, so it starts from whatever defaults are stored.
     */
    private FragmentActivity calculator() {
        return calculator(new Intent(app, MortgageCalculatorActivity.class));
    }

    /**
     * Depth-first search for the first fragment of the class. It descends into each fragment's
     * child manager because the calculator pages sit inside other fragments. It returns null when
     * nothing matches, so page would then fail with a NullPointerException on getView.
     */
    private static Fragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment fragment : fm.getFragments()) {
            // A fragment that is itself an instance wins; otherwise its children are searched
            // before its later siblings.
            Fragment found = cls.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Needs the fragment to already have its view, which is why some tests move the pager to a tab
     * before reading its page.
     */
    private static View page(FragmentActivity activity, Class<?> cls) {
        return find(activity.getSupportFragmentManager(), cls).getView();
    }

    /**
     * Taps the field, types the text and presses Done.
     */
    private static void type(View page, int id, String text) {
        // Focus first, then the text, then the Done action, in the order a keyboard produces them.
        // The asserts right after each call read the values the screens reformat from this
        // sequence, such as a clamped percentage or a raised minimum price.
        EditText edit = (EditText) page.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The payment asserts read the recalculated amount straight after, so the selection is settled
     * here before returning.
     */
    private static void select(View page, int id, int position) {
        ((Spinner) page.findViewById(id)).setSelection(position);
        Api.await(() -> true);
    }

    /**
     * Opens the schedule as a user does: it clicks the details button and checks that the started
     * intent targets MortgageAmortizationActivity. It then builds that activity from the same
     * intent, so its extras carry the calculator's values, and waits until the charts' loading
     * view is GONE.
     */
    private FragmentActivity schedule(View mortgage) {
        mortgage.findViewById(R.id.mortgage_details).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MortgageAmortizationActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity schedule = Robolectric.buildActivity(MortgageAmortizationActivity.class, intent).setup().get();
        Api.await(() -> schedule.findViewById(R.id.loading_charts).getVisibility() == View.GONE);
        return schedule;
    }

    /**
     * The final year's row, the last child of the graphs container, which holds one child per
     * year: 25 for a 25-year mortgage paid monthly.
     */
    private static TextView lastYear(FragmentActivity schedule, int id) {
        ViewGroup years = (ViewGroup) schedule.findViewById(R.id.amortization_graphs);
        return (TextView) years.getChildAt(years.getChildCount() - 1).findViewById(id);
    }

    @Test
    public void paymentAndScheduleFromTheCalculator() {
        View mortgage = page(calculator(), MortgageCalculatorFragment.class);
        type(mortgage, R.id.mortgage_list_price_edit, "500000");
        type(mortgage, R.id.mortgage_percentage_edit, "20");
        type(mortgage, R.id.mortgage_interest_edit, "5");

        // 400,000 over 25 years of monthly payments, 5 % a year compounded twice a year
        double rate = Math.pow(1 + 0.05 / 2, 2 / 12.0) - 1;
        // rate is (1.025)^(1/6) − 1 ≈ 0.004124 a month, and 300 is 25 × 12 payments. The annuity
        // formula gives 2,326.42, checked both against this computation and as a literal.
        double payment = 400000 * rate / (1 - Math.pow(1 + rate, -300));
        assertEquals(String.format(Locale.US, "$%,.2f", payment), text(mortgage, R.id.mortgage_estimated_value));
        assertEquals("$2,326.42", text(mortgage, R.id.mortgage_estimated_value));
        // 20 % of 500,000 is the 100,000 down payment, leaving 400,000 to borrow.
        assertEquals("$100,000.00", text(mortgage, R.id.mortgage_down_payment_edit));
        assertEquals("$400,000.00", text(mortgage, R.id.mortgage_required_value));
        assertEquals("Monthly", text(mortgage, R.id.mortgage_estimated_period));

        FragmentActivity schedule = schedule(mortgage);
        // One row per year of the schedule, with the last paid down to zero.
        assertEquals(25, ((ViewGroup) schedule.findViewById(R.id.amortization_graphs)).getChildCount());
        assertEquals("Year 25", lastYear(schedule, R.id.amort_year).getText().toString());
        assertEquals("$0.00", lastYear(schedule, R.id.amort_balance_value).getText().toString());

        // Position 3 is Weekly, as the next test's table confirms; the amount changes without
        // retyping any field.
        select(mortgage, R.id.mortgage_payment_freq_spinner, 3);
        assertEquals("$536.02", text(mortgage, R.id.mortgage_estimated_value));
        assertEquals("Weekly", text(mortgage, R.id.mortgage_estimated_period));
    }

    @Test
    public void eachFrequencyHasItsPaymentAndAcceleratedOnesPayOffSooner() {
        View mortgage = page(calculator(), MortgageCalculatorFragment.class);
        type(mortgage, R.id.mortgage_list_price_edit, "500000");
        type(mortgage, R.id.mortgage_percentage_edit, "20");
        type(mortgage, R.id.mortgage_interest_edit, "5");
        // Positions 0 to 5 of the frequency spinner, each with the period label and payment it
        // shows for the same 400,000 loan at 5 %. Accelerated bi-weekly shows the same amount as
        // semi-monthly.
        String[][] expected = {{"Monthly", "$2,326.42"}, {"Semi-monthly", "$1,162.01"}, {"Bi-weekly", "$1,072.54"},
                {"Weekly", "$536.02"}, {"Accelerated bi-weekly", "$1,162.01"}, {"Accelerated weekly", "$580.71"}};
        for (int i = 0; i < expected.length; i++) {
            select(mortgage, R.id.mortgage_payment_freq_spinner, i);
            assertEquals(expected[i][0], text(mortgage, R.id.mortgage_estimated_period));
            assertEquals(expected[i][1], text(mortgage, R.id.mortgage_estimated_value));
        }

        // the semi-monthly amount paid 26 times a year: 560 payments, in the 22nd year
        select(mortgage, R.id.mortgage_payment_freq_spinner, 4);
        // With 26 payments a year the schedule ends after 22 year rows instead of 25, and the last
        // row is still at zero.
        FragmentActivity schedule = schedule(mortgage);
        assertEquals(22, ((ViewGroup) schedule.findViewById(R.id.amortization_graphs)).getChildCount());
        assertEquals("$0.00", lastYear(schedule, R.id.amort_balance_value).getText().toString());
    }

    @Test
    public void theScheduleIsSharedAsAPictureOfItsYears() {
        // The schedule is started directly from extras, without the calculator: price 500,000,
        // mortgage 400,000, down payment 100,000, 25 years at 5 %, a term of 5 and frequency 0.
        Intent intent = new Intent(app, MortgageAmortizationActivity.class)
                .putExtra("amortization_price", 500000d).putExtra("amortization_mortgage", 400000d)
                .putExtra("amortization_payment", 100000d).putExtra("amortization_period", 25)
                .putExtra("amortization_rate", 5d).putExtra("amortization_term", 5).putExtra("amortization_freq", 0);
        FragmentActivity schedule = Robolectric.buildActivity(MortgageAmortizationActivity.class, intent).setup().get();
        Api.await(() -> schedule.findViewById(R.id.loading_charts).getVisibility() == View.GONE);
        Toolbar toolbar = (Toolbar) schedule.findViewById(R.id.realtor_toolbar);

        // the picture goes to external storage: nothing is shared while it is not mounted
        schedule.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
        // Settles before checking that no activity was started.
        Api.await(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        schedule.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
        // Api.awaitStart yields the started intent. It must be a chooser wrapping an ACTION_SEND
        // of a JPEG, whose stream Uri is a file path checked by name and by non-zero size.
        Intent chooser = Api.awaitStart();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(picture.getPath());
        assertEquals("Amortization.jpg", file.getName());
        assertTrue(file.length() > 0);
        // The test ends only after the loading overlay is GONE again.
        Api.await(() -> schedule.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
    }

    @Test
    public void emptyPriceShowsNoPaymentAndIsRaisedToTheMinimum() {
        View mortgage = page(calculator(), MortgageCalculatorFragment.class);
        type(mortgage, R.id.mortgage_interest_edit, "5");
        // With no price there is no payment text, and the details button that opens the schedule
        // is hidden.
        assertEquals("", text(mortgage, R.id.mortgage_estimated_value));
        assertEquals(View.GONE, mortgage.findViewById(R.id.mortgage_details).getVisibility());

        type(mortgage, R.id.mortgage_list_price_edit, "");
        // An emptied price is raised to 10,000, and the down payment follows at 5 % (500). The
        // payment on 9,500 at 5 % is 9,500 / 400,000 × 2,326.42 ≈ 55.25.
        assertEquals("$10,000.00", text(mortgage, R.id.mortgage_list_price_edit));
        assertEquals("$500.00", text(mortgage, R.id.mortgage_down_payment_edit));
        assertEquals("$55.25", text(mortgage, R.id.mortgage_estimated_value));
    }

    @Test
    public void fullDownPaymentAndZeroRateRules() {
        View mortgage = page(calculator(), MortgageCalculatorFragment.class);
        type(mortgage, R.id.mortgage_list_price_edit, "500000");
        type(mortgage, R.id.mortgage_interest_edit, "5");
        type(mortgage, R.id.mortgage_percentage_edit, "150");
        // A percentage above 100 is shown as 100 %. The whole 500,000 is then paid down and
        // nothing is borrowed, giving a payment of 0.00 and a schedule with no year rows.
        assertEquals("100%", text(mortgage, R.id.mortgage_percentage_edit));
        assertEquals("$500,000.00", text(mortgage, R.id.mortgage_down_payment_edit));
        assertEquals("$0.00", text(mortgage, R.id.mortgage_estimated_value));
        FragmentActivity schedule = schedule(mortgage);
        assertEquals(0, ((ViewGroup) schedule.findViewById(R.id.amortization_graphs)).getChildCount());

        // without interest the principal is shared out evenly
        assertEquals(1333.33, CalculatorUtils.calculateMortgagePayment(500000, 100000, 0, 1, 25), 0);
        // At 0 % the recommended amount is the 1,000 a month times 300 payments.
        assertEquals(300000, CalculatorUtils.calculateMortgageRecommended(1000, 0), 0);
    }

    @Test
    public void affordabilityForTwoIncomes() {
        // Tab 2 of the pager is the affordability page; it is shown before page looks for its
        // fragment.
        FragmentActivity calculator = calculator();
        ((ViewPager) calculator.findViewById(R.id.pager)).setCurrentItem(2);
        View afford = page(calculator, MortgageAffordFragment.class);
        // 100,000 a year is 8,333.33 a month, and 3,000 of taxes a year is 250 a month. 32 % of
        // the income is 2,666.67 and 40 % is 3,333.33 before deductions.
        type(afford, R.id.afford_income_edit, "100000");
        type(afford, R.id.afford_payments_edit, "500");
        type(afford, R.id.afford_taxes_edit, "3000");
        type(afford, R.id.afford_utilities_edit, "100");
        type(afford, R.id.afford_fees_edit, "0");
        type(afford, R.id.afford_interest_edit, "5");
        // housing (32 %): 8,333.33 - 250 taxes - 100 heating; with debts (40 %) 2,483.33 would be left
        assertEquals("$2,316.67", text(afford, R.id.afford_payment_value));
        assertEquals("$398,323.61", text(afford, R.id.afford_recommended_value));

        // Only three fields change; taxes, heating and interest keep their earlier values. At
        // 60,000 the 32 % limit gives 1,600 − 250 − 100 − 150 = 1,100, which is above the 700 the
        // 40 % limit leaves, so 700 is shown.
        type(afford, R.id.afford_income_edit, "60000");
        type(afford, R.id.afford_payments_edit, "800");
        type(afford, R.id.afford_fees_edit, "300");
        // debts bind: 2,000 - 250 taxes - 100 heating - 150 half the fees - 800 debts
        assertEquals("$700.00", text(afford, R.id.afford_payment_value));
        assertEquals("$120,356.60", text(afford, R.id.afford_recommended_value));

        // a lone point left in a field keeps the field's value, here and on the mortgage tab
        type(afford, R.id.afford_income_edit, ".");
        assertEquals("$60,000.00", text(afford, R.id.afford_income_edit));
        assertEquals("$700.00", text(afford, R.id.afford_payment_value));
        // A price is typed first on the mortgage tab, so there is a value for the lone point to
        // keep.
        View mortgage = page(calculator, MortgageCalculatorFragment.class);
        type(mortgage, R.id.mortgage_list_price_edit, "500000");
        type(mortgage, R.id.mortgage_list_price_edit, ".");
        assertEquals("$500,000.00", text(mortgage, R.id.mortgage_list_price_edit));
    }

    @Test
    public void landTransferTaxForTwoProvinces() {
        FragmentActivity calculator = calculator();
        ((ViewPager) calculator.findViewById(R.id.pager)).setCurrentItem(1);
        View land = page(calculator, MortgageLandFragment.class);
        type(land, R.id.land_property_value_edit, "500000");
        // Position 9 is Ontario, as the next assert checks; 500,000 there gives 6,475.00.
        select(land, R.id.land_province_spinner, 9);
        assertEquals("Ontario", ((Spinner) land.findViewById(R.id.land_province_spinner)).getSelectedItem());
        assertEquals("$6,475.00", text(land, R.id.land_estimated_value));
        // Position 11 gives 6,000.00 for the same value.
        select(land, R.id.land_province_spinner, 11);
        assertEquals("$6,000.00", text(land, R.id.land_estimated_value));
        // the mortgage tab takes the price
        assertEquals("$500,000.00", text(page(calculator, MortgageCalculatorFragment.class), R.id.mortgage_list_price_edit));
        // no tax script is ever stored; the screen computes the tax itself
        assertEquals("", CREAPreference.getInstance(app).getMortgageLandTransferJS());
        // Manitoba: 1 % less 600 from 90,000 to 150,000
        type(land, R.id.land_property_value_edit, "100000");
        // 1 % of 100,000 is 1,000, less 600, which gives 400.00.
        select(land, R.id.land_province_spinner, 3);
        assertEquals("$400.00", text(land, R.id.land_estimated_value));
    }

    @Test
    public void aListingsPriceAndProvinceComeWithTheIntent() {
        // The price arrives as a double extra and the address as text. The 6,475.00 awaited below
        // is the Ontario amount for 500,000, so the land tab's province follows the address.
        FragmentActivity calculator = calculator(new Intent(app, MortgageCalculatorActivity.class)
                .putExtra("calculator_open_nav", false).putExtra("calculator_defined_price", 500000d)
                .putExtra("property_address", "10 King St, Toronto, Ontario M5V 1A1"));
        View mortgage = page(calculator, MortgageCalculatorFragment.class);
        // With no stored defaults the down payment starts at 5 %: 25,000 of 500,000.
        assertEquals("$25,000.00", text(mortgage, R.id.mortgage_down_payment_edit));
        View land = page(calculator, MortgageLandFragment.class);
        // The land amount is awaited rather than asserted at once, since it may be filled in
        // later.
        Api.await(() -> text(land, R.id.land_estimated_value).equals("$6,475.00"));
    }

    @Test
    public void defaultsSavedFromTheSettingsListAreTheCalculatorsStart() {
        // Opens the settings list, clicks its mortgage entry and builds the details screen from
        // the started intent, which must be in mortgage mode.
        FragmentActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Api.await(() -> true);
        prefs.findViewById(R.id.preference_general_mortgage).performClick();
        Intent opened = Api.awaitStart();
        assertEquals(PreferencesDetailsActivity.MORTGAGE_MODE, opened.getStringExtra(PreferencesDetailsActivity.MODE));
        FragmentActivity settings = Robolectric.buildActivity(PreferencesDetailsActivity.class, opened).setup().get();
        Api.await(() -> true);
        CREAPreference preference = CREAPreference.getInstance(app);
        View defaults = page(settings, PreferencesMortgageCalculatorFragment.class);
        type(defaults, R.id.mortgage_down_payment_edit, "50000");
        type(defaults, R.id.mortgage_down_payment_percent_edit, "20");
        defaults.findViewById(R.id.button_save).performClick();
        // With both an amount and a percentage typed, the save leaves no calculator settings
        // stored.
        assertFalse(preference.hasMortgageCalculatorSettings());

        // Clearing the amount and then setting 5 % and position 3 lets the next save store the
        // defaults.
        type(defaults, R.id.mortgage_down_payment_edit, "");
        type(defaults, R.id.mortgage_interest_percent_edit, "5");
        select(defaults, R.id.mortgage_payment_freq_spinner, 3);
        defaults.findViewById(R.id.button_save).performClick();
        assertTrue(preference.hasMortgageCalculatorSettings());

        View land = page(settings, PreferencesLandFragment.class);
        select(land, R.id.land_province_spinner, 9);
        // Clicking this button on the land page leaves province 9 stored.
        land.findViewById(R.id.mortgage_clear_btn).performClick();
        assertEquals(9, preference.getMortgageLandSettings(false).provinceId);
        ((ViewPager) settings.findViewById(R.id.vpPager)).setCurrentItem(2);
        Api.await(() -> true);
        View afford = page(settings, PreferencesAffordabilityFragment.class);
        // Fields and values are paired by index: income, monthly payments, annual tax, condo fees,
        // heating and interest.
        int[] fields = {R.id.pref_affo_income, R.id.pref_affo_month_pay, R.id.pref_affo_anuual_tax,
                R.id.pref_affo_month_condo, R.id.pref_affo_month_heating, R.id.pref_affo_income_morg_interest};
        String[] values = {"100000", "500", "3000", "0", "100", "5"};
        for (int i = 0; i < fields.length; i++) {
            type(afford, fields[i], values[i]);
        }
        afford.findViewById(R.id.fragment_preferences_save_btn).performClick();
        assertEquals(100000, preference.getMortgageAffordabilitySettings(false).annualIncome);
        // A decimal rate survives the save and is shown back unchanged.
        type(afford, R.id.pref_affo_income_morg_interest, "3.1");
        afford.findViewById(R.id.fragment_preferences_save_btn).performClick();
        assertEquals("3.1", text(afford, R.id.pref_affo_income_morg_interest));
        assertEquals(3.1, preference.getMortgageAffordabilitySettings(false).mortgageInterest, 0);

        // A new calculator reads the saved defaults of 20 % down, 5 % and position 3, so 500,000
        // gives the Weekly 536.02 seen earlier.
        FragmentActivity calculator = calculator();
        View mortgage = page(calculator, MortgageCalculatorFragment.class);
        assertEquals("20%", text(mortgage, R.id.mortgage_percentage_edit));
        assertEquals("5%", text(mortgage, R.id.mortgage_interest_edit));
        type(mortgage, R.id.mortgage_list_price_edit, "500000");
        assertEquals("$536.02", text(mortgage, R.id.mortgage_estimated_value));

        // leaving with changes asks to keep them as the defaults
        type(mortgage, R.id.mortgage_interest_edit, "4");
        // Back with a changed rate raises a dialog, and its positive button stores 4 % as the new
        // default.
        calculator.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(4.0, preference.getMortgageCalculatorSettings(false).mortgageInterestpercent, 0);
    }

    @Test
    public void resetClearsTheCalculatorDefaults() {
        // All three kinds of defaults are saved first so the reset has something to clear: 20 %, 5
        // % and position 3, an empty land default, and affordability values from
        // getMortgageAffordabilitySettings(true).
        CREAPreference preference = CREAPreference.getInstance(app);
        MortgageCalculatorDefault saved = preference.getMortgageCalculatorDefaults();
        saved.downPaymentpercent = 20;
        saved.mortgageInterestpercent = 5;
        saved.paymentFrequency = 3;
        preference.saveMortgageCalculatorSettings(saved);
        preference.saveMortgageLandSettings(new MortgageLandDefault());
        preference.saveMortgageAffordabilitySettings(preference.getMortgageAffordabilitySettings(true));

        FragmentActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The reset entry may not exist right after setup, so its presence is awaited.
        Api.await(() -> settings.findViewById(R.id.preference_general_reset_all_settings) != null);
        settings.findViewById(R.id.preference_general_reset_all_settings).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the dialog is confirmed, the clearing of the calculator defaults is awaited; the
        // land and affordability ones must then be gone as well.
        Api.await(() -> !preference.hasMortgageCalculatorSettings());
        assertFalse(preference.hasMortgageLandSettings());
        assertFalse(preference.hasMortgageAffordabilitySettings());

        // After the reset the calculator falls back to 5 % down, an empty rate and frequency
        // position 0.
        View mortgage = page(calculator(), MortgageCalculatorFragment.class);
        assertEquals("5%", text(mortgage, R.id.mortgage_percentage_edit));
        assertEquals("", text(mortgage, R.id.mortgage_interest_edit));
        assertEquals(0, ((Spinner) mortgage.findViewById(R.id.mortgage_payment_freq_spinner)).getSelectedItemPosition());
    }
}
