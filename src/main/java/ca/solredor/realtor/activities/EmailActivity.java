/*
 * Shows one of two email forms in the navigation_fragment container, chosen by intent extras. When
 * email_friend is true it shows the friend form; otherwise it shows the realtor form. The extras
 * are passed to the chosen fragment as arguments, and the toolbar title is set to match. Analytics
 * events are sent on entry in favourites mode and on leaving through up or back while the realtor
 * form is shown. setupUI walks the view tree so that touching any non-text view hides the
 * keyboard.
 */
package ca.solredor.realtor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.EmailFriendFragment;
import ca.solredor.realtor.fragments.EmailRealtorFragment;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.lanneto.joomo.utils.Utils;

public class EmailActivity extends BaseActivity {

	private EmailFriendFragment mFriendFragment;
	private EmailRealtorFragment mRealtorFragment;
	private Bundle mActivityExtras;

	private boolean emailFriend;
	private boolean isRealtorEmail;
	private String mRealtorName;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);

		// Extras can be null. Then every flag stays false and the realtor form is shown with no
		// arguments and a null name.
		mActivityExtras = getIntent().getExtras();
		if (mActivityExtras != null) {
			emailFriend = mActivityExtras
					.getBoolean("email_friend");
			isRealtorEmail = mActivityExtras
					.getBoolean("email_realtor");
			mRealtorName = mActivityExtras.getString("email_name");
			boolean favouriteMode = mActivityExtras
					.getBoolean("favourite_mode");

			if (favouriteMode) 
				CREAAnalytics.getInstance(this).event("email friend", "other",
						"click", "My Favourites - Share");
		}

		initView();

		setupUI(findViewById(R.id.activity_email_top_layout_id));
	}
 
	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
		CREAResourceTextView title = (CREAResourceTextView) toolbar
				.findViewById(R.id.title_heading);

		if (emailFriend) {
			mFriendFragment = new EmailFriendFragment();
			if (mActivityExtras != null) {
				mFriendFragment.setArguments(mActivityExtras);
			}

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.navigation_fragment, mFriendFragment);
			ft.commit();
			
			// The friend title comes from a resource id looked up by the custom text view. The
			// realtor title below is a looked-up string followed by a space and the realtor name.
			title.setResourceId("2212");	
		} else {
			mRealtorFragment = new EmailRealtorFragment();
			if (mActivityExtras != null) {
				mRealtorFragment.setArguments(mActivityExtras);
			}

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.navigation_fragment, mRealtorFragment);
			ft.commit();

			if (isRealtorEmail) {
				title.setText(CREAUtils.getStringByResourceID(this, "1874",
						R.string.email_realtor_title) + " " + mRealtorName);
			} else {
				title.setText(CREAUtils.getStringByResourceID(this, "1874",
						R.string.email_realtor_title) + " " + mRealtorName);
			}
		}

		// The toolbar becomes the action bar only after its title view has been filled in.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// The quit event is sent before finish, and returning true keeps the superclass from
			// handling the item again.
			sendQuitEventIfNeeded();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendQuitEventIfNeeded();
	}

	private void sendQuitEventIfNeeded() {
		// Only the realtor form sends an event. Its isRealtorEmail flag picks the realtor or
		// office event, and the friend form sends nothing.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.navigation_fragment);
		if (fragment != null && fragment instanceof EmailRealtorFragment) {
			if (((EmailRealtorFragment) fragment).isRealtorEmail()) {
				CREAAnalytics.getInstance(this).event(
						"Email a REALTOR® sent (by page of origin)",
						"conversions", "click", "form realtor close button");
			} else {
				CREAAnalytics.getInstance(this).event(
						"Email office clicked (by page of origin)",
						"conversions", "click", "form office close button");
			}
		}
	}

	/**
	 * Recurses through every descendant of the given view. Each view that is not an EditText gets
	 * a listener that hides the keyboard and returns false, so the touch still reaches the view's
	 * normal handling. EditTexts are skipped so that tapping them does not close the keyboard. Any
	 * touch listener a view already had is replaced.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideKeyboad(EmailActivity.this, v);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}
}
