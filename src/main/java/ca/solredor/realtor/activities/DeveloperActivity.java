/*
 * Lets the user pick an app URL, either from a preset spinner or typed as free text, and a key
 * from a second preset spinner, then applies both on save. Each spinner selection and text change
 * re-runs validate, which enables saving only when the pair differs from what Configuration holds
 * and the URL parses. Saving deletes the current consumer's data and logs out. When logout
 * completes, it clears caches and stored realtors and searches, makes the old guest the current
 * consumer, writes the new URL and key to Configuration and exits the process.
 */
package ca.solredor.realtor.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.utils.PhotoUrlCache;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.Configuration;

import java.net.URL;

public class DeveloperActivity extends BaseActivity {

	private EditText urlEditText;
	private Spinner urlsSpinner;
	private Button saveButton;

	private Spinner gigyaSpinner;
	private Configuration configuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer);

		Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		configuration = Configuration.getInstance();
		initUI();
	}

	/**
	 * Maps the selected spinner position straight into the configuration's key list, which lines
	 * up only because the adapter was built from that same list's toKeyArray in the same order.
	 */
	private String getGigyaValue() {
		String gigya_value = "";
		int position = gigyaSpinner.getSelectedItemPosition();
		gigya_value = configuration.getGigyaKeys().get(position).getValue();

		return gigya_value;
	}

	/**
	 * Non-empty typed text takes priority over the spinner. For example, with the field empty and
	 * the spinner at position 1, the result is configuration.getURLs().get(1).getValue().
	 */
	private String getUrlValue() {
		String url_value = "";

		if (urlEditText.getText() != null) {
			String fromInput = urlEditText.getText()
					.toString();
			if (fromInput != null && !fromInput.isEmpty()) {
				return fromInput;
			}
		}

		int position = urlsSpinner.getSelectedItemPosition();
		url_value = configuration.getURLs().get(position).getValue();

		return url_value;
	}

	/**
	 * A stored URL that is not one of the presets is put into the text field instead, so
	 * getUrlValue returns it again and validate sees no change.
	 */
	private void selectDefaults() {
		String gigyakey = configuration.getGigyaKey();
		int position = configuration.getGigyaKeys().getIndexForValue(gigyakey);
		if (position != -1) {
			gigyaSpinner.setSelection(position);
		}

		String url = configuration.getAppUrl();
		position = configuration.getURLs().getIndexForValue(url);
		if (position != -1) {
			urlsSpinner.setSelection(position);
		} else {
			urlEditText.setText(url);
		}
	}

	private void initUI() {

		urlEditText = (EditText) findViewById(R.id.url_value);
		urlsSpinner = (Spinner) findViewById(R.id.url_values);
		gigyaSpinner = (Spinner) findViewById(R.id.gigya_values);
		saveButton = (Button) findViewById(R.id.save_btn);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, configuration.getURLs()
						.toKeyArray());
		urlsSpinner.setAdapter(adapter);

		ArrayAdapter<String> gigyaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, configuration
						.getGigyaKeys().toKeyArray());
		gigyaSpinner.setAdapter(gigyaAdapter);

		// Runs after both adapters are attached, because setSelection indexes into their entries.
		selectDefaults();

		urlsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				toogleSaveButton();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gigyaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				toogleSaveButton();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Sets the button state once before any user input. When both stored values are restored
		// above, the inputs equal them and the button starts disabled.
		toogleSaveButton();

		urlEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				toogleSaveButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		urlEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent event) {
						// && binds tighter than ||, so this reads as (a non-null Enter key event)
						// or a Done action. Any other action returns true and is consumed.
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							// Enter and "done" fall through to the default handling
							return false;
						}
						return true;
					}
				});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Context context = CreaApplication.getAppContext();

				try {
					// A failure here is only logged, and logout still goes ahead.
					Consumer.getCurrent(context).deleteUserData(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Everything below runs only in didLogout, so Configuration is not touched unless
				// logout reports completion.
				CreaLoginManager.getInstance(context).logout(
						new CreaLoginManager.LogoutCallback() {

							@Override
							public void didLogout() {

								// All cleanup shares one try block, so an exception stops the
								// remaining steps, such as restoring the guest. The URL and key
								// are still saved after it.
								try {
									PhotoUrlCache.clearAll();
									RealtorDatabaseUtil
											.deleteAllRelaltorsNoSync(context);
									DatabaseUtils.deleteAllSearches(context);

									Consumer guest = DatabaseUtils
											.getOldGuest(context);
									guest.isCurrent = true;
									guest.saveAndWait(context);
									Consumer.updateInstance(guest);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Values are read from the widgets when the callback fires, not
								// when the button was clicked.
								String url = getUrlValue();
								String gigya = getGigyaValue();

								configuration.setAppUrl(url);
								configuration.setGigyaKey(gigya);

								// Closes every activity in this task and then ends the process, so
								// nothing after this call runs.
								finishAffinity();

								System.exit(0);
							}
						});

			}
		});
	}

	private void toogleSaveButton() {
		boolean isValid = validate();
		
		saveButton.setEnabled(isValid);
	}

	private boolean validate() {
		String originalUrl = configuration.getAppUrl();
		String inputUrl = getUrlValue();
		
		String originalGigya = configuration.getGigyaKey();
		String inputGigya = getGigyaValue();
		
		if(originalUrl.equals(inputUrl) && inputGigya.equals(originalGigya)){
			return false;
		}
		
		try{
			URL url = new URL(inputUrl);
		}catch(Exception e){
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {

		super.onPause();

		InputMethodManager inp = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when a focused view with a window token exists, since
		// hideSoftInputFromWindow needs that token.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			inp.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up finishes the activity but still passes the item to the superclass.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
