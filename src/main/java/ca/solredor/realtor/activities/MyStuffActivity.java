/*
 * Shows the My Stuff screen. onCreate inflates the layout, installs the toolbar with its title and
 * a back arrow, and logs the screen to analytics. It then wires the toolbar's sign-in button to
 * LoginActivity and sets the button to GONE. Selecting the back arrow finishes the activity.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREASigninAccountButton;

public class MyStuffActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_stuff);

		// Add toolbar at top of the screen
		Toolbar toolbar = (Toolbar)findViewById(R.id.realtor_toolbar_signin);
		// The title comes from CREAUtils.getStringByResourceID with the key "1665" and
		// R.string.my_stuff_title.
		toolbar.setTitle(CREAUtils.getStringByResourceID(this, "1665", R.string.my_stuff_title));
		// The toolbar must be the support action bar before getSupportActionBar() is called below,
		// or that call would not return this toolbar's bar.
		setSupportActionBar(toolbar);
		
		// Add back arrow on the toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Log analytics
		CREAAnalytics.getInstance(this).screen("My Stuff Tab");
		
		// Set up signin button
		CREASigninAccountButton button = 
				(CREASigninAccountButton)findViewById(R.id.toolbar_signin_account_btn);
		// Each tap starts a new LoginActivity on top of this screen.
		button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyStuffActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		// Hide the signin button
		button.setVisibility(View.GONE);
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the back arrow enabled in onCreate; finishing returns to the
		// previous activity, and the item is still passed to super.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
}
