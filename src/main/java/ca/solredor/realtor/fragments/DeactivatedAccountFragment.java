/*
 * Shows a deactivated-account screen. It sets the activity title from a resource looked up by id,
 * and its sign-in button opens the login activity. initView must run before initListeners because
 * the listener is attached to the button field that initView assigns.
 */
package ca.solredor.realtor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;

public class DeactivatedAccountFragment extends Fragment{

	private Button signInBtn;

	public DeactivatedAccountFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_deactivated_account, container, false);
		initView(rootView);
		initListeners(rootView);
		setupUI(rootView);
		return rootView;
	}


	private void setupUI(View rootView) {
		// Reads .Value straight from the lookup, so the resource must exist for this screen to
		// build.
		String deactivatedHeader = ResourceDatabaseUtils.getResourceById(getContext(), "4068").Value;
		getActivity().setTitle(deactivatedHeader);
	}

	private void initListeners(View rootView) {
		this.signInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the login activity without finishing this one, so the current screen
				// stays on the back stack.
				Intent iLogin = new Intent(getContext(),LoginActivity.class);
				startActivity(iLogin);
			}
		});
	}

	private void initView(View rootView) {
		this.signInBtn = (Button)rootView.findViewById(R.id.deactivated_account_sign_in_button);
	}
}
