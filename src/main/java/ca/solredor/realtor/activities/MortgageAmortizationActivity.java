package ca.solredor.realtor.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.MortgageAmortizationFragment;

/**
 * Amortization schedule of the mortgage calculator. MortgageCalculatorFragment starts it with the
 * schedule's figures as extras (amortization_price, amortization_mortgage, amortization_payment,
 * amortization_period, amortization_rate, amortization_term, amortization_freq); they are handed
 * unchanged to MortgageAmortizationFragment as its arguments. The share action shares the schedule.
 */
public class MortgageAmortizationActivity extends BaseActivity
{
	private MortgageAmortizationFragment mAmortFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mortgage_amortization);

		Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.calc_amortization_schedule);

		// A recreated activity gets its fragment back from the fragment manager, arguments
		// included, so it is only built the first time.
		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null)
		{
			mAmortFragment = new MortgageAmortizationFragment();
			mAmortFragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().replace(R.id.amortization_container, mAmortFragment).commit();
		}
		else
		{
			mAmortFragment = (MortgageAmortizationFragment) fm.findFragmentById(R.id.amortization_container);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_amortization_schedule, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int i = item.getItemId();
		if (i == R.id.action_share)
		{
			mAmortFragment.shareAmortization();
			return true;
		}
		else if (i == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
