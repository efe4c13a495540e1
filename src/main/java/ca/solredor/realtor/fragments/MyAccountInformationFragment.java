/*
 * Shows and edits the current consumer's account profile: names, city, postal code, home and
 * mobile phones, and spinner choices for buyer status, gender, birth year, marital status, country
 * and province. onCreateView finds the views, attaches listeners and then fills every field from
 * the stored consumer, and choosing a country rebuilds the province spinner. On save, isValid
 * checks the fields, trySaveData copies them back onto the consumer, shows a loading view and
 * syncs and saves, and onEvent hides that view when a sync event arrives.
 * mapValueToSpinnerSelection and mapSpinnerSelectionToValue convert between stored strings and
 * spinner positions, and hasChanges uses the second one to find unsaved edits. Other buttons open
 * the change email and change password screens or deactivate the account.
 */
package ca.solredor.realtor.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Phone;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaHintSpinnerAdapter;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.adapters.CreaSpinnerSimpleAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceButton;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * onItemSelected here is wired only to the country spinner; buyerStatus has its own anonymous
 * listener and the other spinners have none.
 */
public class MyAccountInformationFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, PreferencesListener, ValidationListener {

    /**
     * Every view field is assigned in initView and stays null until onCreateView runs; hasChanges
     * checks several of them for null before reading them.
     */
    private EditText firstname;
    private EditText lastName;
    private EditText displayName;
    private EditText email;
    private EditText city;
    private EditText infoHomePhone;
    private EditText infoMobilePhone;
    private Spinner buyerStatus;
    private Spinner buyerComStatus;
    private Spinner gender;
    private Spinner birthYear;
    private Spinner maritalStatus;
    private CREAResourceButton saveButton;
    private CREAResourceButton deactivateButton;
    private CREAResourceButton changePasswordButton;
    private CREAResourceButton changeEmailButton;
    private EditText postalCode;
    private Spinner provinces;
    /**
     * Made visible by trySaveData and hidden again by onEvent when a sync event arrives.
     */
    private View loadingView;
    private Spinner country;
    private TextView emailText;

    /**
     * Positions in the list that getCountries builds: 0 is the hint entry, 1 is Canada, 2 is
     * United States, and the other countries follow.
     */
    private static final int SPINNER_COUNTRY_CANADA = 1;
    private static final int SPINNER_COUNTRY_US = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_account_information, container, false);
        // Order matters: initView assigns the fields the next two calls use, and the country
        // listener must be attached before setupUI selects a country so that the province spinner
        // gets filled.
        initView(rootView);
        initListeners();
        setupUI();
        return rootView;
    }

    private void setupUI() {
        // Reads the stored consumer and copies each value into its view; spinners get their
        // adapters first, because selection by value or position needs the items in place.
        Consumer currentConsumer = DatabaseUtils.getCurrentConsumer(getContext());
        firstname.setText(currentConsumer.user.firstName);
        lastName.setText(currentConsumer.user.lastName);
        displayName.setText(currentConsumer.user.DisplayName);
        email.setText(currentConsumer.user.email);
        CREAUtils.setRequiredFieldTextView(emailText, "200", true, getContext());
        city.setText(currentConsumer.user.city);
        postalCode.setText(currentConsumer.user.zip);

        // Only phones typed "home" or "mobile" are shown; if several share a type, the last one in
        // the list ends up in the field.
        if(currentConsumer.user.phones != null) {
            for (Phone phone : currentConsumer.user.phones) {
                if (phone.type.equals("home")) {
                    infoHomePhone.setText(phone.number);
                } else if (phone.type.equals("mobile")) {
                    infoMobilePhone.setText(phone.number);
                }
            }
        }

        //load lookup values into the spinners

        buyerStatus.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupId(getActivity(), "20")));
        // For these lookup spinners a numeric stored value is used directly as the position, so a
        // stored "2" selects item 2; other text is matched against item values.
        mapValueToSpinnerSelection(buyerStatus, currentConsumer.Buyer);

        buyerComStatus.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupId(getActivity(), "25")));
        mapValueToSpinnerSelection(buyerComStatus, currentConsumer.BuyerCom);

        gender.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupId(getActivity(), "23")));
        mapValueToSpinnerSelection(gender, currentConsumer.user.gender);

        // Birth years are plain strings, so the stored year is matched by text rather than used as
        // a position.
        birthYear.setAdapter(new CreaSpinnerSimpleAdapter(getActivity(), getBirthYears(), false));
        mapValueToSpinnerSelection(birthYear, currentConsumer.user.birthYear);

        maritalStatus.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupId(getActivity(), "24")));
        mapValueToSpinnerSelection(maritalStatus, currentConsumer.user.relationshipStatus);

        city.setText(currentConsumer.user.city);

        // onItemSelected only rebuilds the province spinner while the country spinner is visible,
        // so it is made visible before a country is selected.
        country.setVisibility(View.VISIBLE);
        List<String> countries = getCountries();
        country.setAdapter(new CreaHintSpinnerAdapter(getActivity(), countries));
        // Starts on the hint entry. A stored country that is not a number is looked up by name,
        // as listed or else as the English name that mapSpinnerSelectionToValue stores, and a
        // number is used as the position.
        country.setSelection(0);
        if(!TextUtils.isEmpty(currentConsumer.user.country)) {
            if (!CREAUtils.isStringInteger(currentConsumer.user.country))
                country.setSelection(countries.contains(currentConsumer.user.country) ? countries.indexOf(currentConsumer.user.country)
                        : countries.indexOf(countryName(currentConsumer.user.country, Locale.ENGLISH, Locale.getDefault())));
            else
                country.setSelection(Integer.parseInt(currentConsumer.user.country));
        }

    }

    private void trySaveData() {
        // Clicks can arrive after the fragment is detached, and the steps below need its context
        // and resources.
        if (isAdded()) {
            // Clears errors from the last attempt first, so only the fields that fail this time
            // show an error.
            resetErrorMsgs();
            if (isValid()) {
                Consumer consumer = Consumer.getCurrent(getContext());

                consumer.user.firstName = firstname.getText().toString();
                consumer.user.lastName = lastName.getText().toString();
                consumer.user.DisplayName = displayName.getText().toString();
                // An empty city field leaves the stored city unchanged instead of clearing it.
                if (!TextUtils.isEmpty(city.getText())) {
                    consumer.user.city = city.getText().toString();
                }
                // Because && binds tighter than ||, the postal code is stored for Canada in every
                // case, and for the United States only when the field is not empty; for any other
                // country the stored zip is left as it was.
                if (country.getSelectedItemPosition() == SPINNER_COUNTRY_CANADA || country.getSelectedItemPosition() == SPINNER_COUNTRY_US && !TextUtils.isEmpty(postalCode.getText().toString())) {
                    consumer.user.zip = postalCode.getText().toString();
                }

                // The phone list is rebuilt from the two fields, with home first and then mobile,
                // and an empty field adds no entry.
                List<Phone> phones = new ArrayList<>();

                if(!TextUtils.isEmpty(infoHomePhone.getText().toString())) {
                    Phone homePhone = new Phone();
                    homePhone.type = "home";
                    homePhone.number = infoHomePhone.getText().toString();
                    phones.add(homePhone);
                }

                if(!TextUtils.isEmpty(infoMobilePhone.getText().toString())) {
                    Phone mobilePhone = new Phone();
                    mobilePhone.type = "mobile";
                    mobilePhone.number = infoMobilePhone.getText().toString();
                    phones.add(mobilePhone);
                }

                // When a list already exists it is cleared in place and refilled, so any stored
                // phone of another type is dropped as well.
                if(consumer.user.phones != null)
                    consumer.user.phones.clear();
                else
                    consumer.user.phones = new ArrayList<>();

                consumer.user.phones.addAll(phones);

                // A null result means nothing is selected or the fragment is detached, and the
                // stored value is kept.
                String buyerValue = mapSpinnerSelectionToValue(buyerStatus);
                if (buyerValue != null) {

                    consumer.Buyer = buyerValue;
                }
                String buyerComValue = mapSpinnerSelectionToValue(buyerComStatus);
                if (buyerComValue != null) {
                    consumer.BuyerCom = buyerComValue;
                }

                // The gender and birth year hints map to an empty string, so choosing a hint keeps
                // the stored value rather than erasing it.
                String genderString = mapSpinnerSelectionToValue(gender);
                if (!TextUtils.isEmpty(genderString)) {
                    consumer.user.gender = genderString;
                }
                String yearOfBirth = mapSpinnerSelectionToValue(birthYear);
                if (yearOfBirth != null && !yearOfBirth.isEmpty()) {

                    consumer.user.birthYear = yearOfBirth;
                }
                String maratialStatus = mapSpinnerSelectionToValue(this.maritalStatus);
                if (maratialStatus != null) {
                    consumer.user.relationshipStatus = maratialStatus;
                }
                // Null unless the country is Canada or the United States, so for any other country
                // the stored state is left as it was.
                String proincesString = mapSpinnerSelectionToValue(this.provinces);
                if (proincesString != null) {
                    consumer.user.state = proincesString;
                }
                String countryString = mapSpinnerSelectionToValue(this.country);
                if (countryString != null) {
                    consumer.user.country = countryString;
                }

                // Stays visible until onEvent receives the sync event for this save.
                loadingView.setVisibility(View.VISIBLE);

                // The profile sync is started before the local save, and both act on the same
                // consumer object that was filled in above.
                consumer.syncProfileData(getContext());
                consumer.save(getContext());
            }
        }
    }

    /**
     * Covers every EditText that isValid checks, so no stale error stays on a field that now
     * passes.
     */
    private void resetErrorMsgs() {
        firstname.setError(null);
        lastName.setError(null);
        displayName.setError(null);
        email.setError(null);
        postalCode.setError(null);
        infoHomePhone.setError(null);
        infoMobilePhone.setError(null);
        city.setError(null);
    }

    /**
     * Scans every item, so the last match wins; LookupItem values must match exactly while String
     * items match ignoring case. When nothing matches, the current selection is left as it is, and
     * a null value selects the hint at 0.
     */
    private void setSpinnerSelection(Spinner spinner, String expectedValue) {
        if (expectedValue != null) {
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                Object item = spinner.getAdapter().getItem(i);
                if ((item instanceof LookupItem && ((LookupItem) item).Value.equals(expectedValue))
                        || (item instanceof String && ((String) item).equalsIgnoreCase(expectedValue))) {
                    spinner.setSelection(i);
                }
            }
        } else {
            spinner.setSelection(0);
        }
    }

    /**
     * Inverse of mapSpinnerSelectionToValue. Gender "m" selects 1 and "f" selects 2, and anything
     * else selects 0. Birth years are matched by text. For other spinners a numeric value is used
     * as the position only when it is in range, so "3" selects item 3 of five items but changes
     * nothing with three items. Text that is not a number makes parseInt throw, and the catch
     * falls back to matching by value. A null value leaves the spinner untouched.
     */
    private void mapValueToSpinnerSelection(Spinner spinner, String value) {
        if (value != null) {
            if (spinner == gender) {
                if ("m".equals(value)) {
                    spinner.setSelection(1);
                } else if ("f".equals(value)) {
                    spinner.setSelection(2);
                } else {
                    spinner.setSelection(0);
                }
            } else if (spinner == birthYear) {
                setSpinnerSelection(spinner, value);
            } else {
                try {
                    int spinnerPosition = Integer.parseInt(value);
                    if (spinner.getAdapter().getCount() > spinnerPosition) {
                        spinner.setSelection(spinnerPosition);
                    }
                } catch (Exception e) {
                    setSpinnerSelection(spinner, value);
                }
            }
        }
    }

    private String getSpinnerSelection(Spinner spinner) {
        if (spinner.getSelectedItemPosition() != -1) {
            Object item = spinner.getSelectedItem();
            if (item instanceof LookupItem) {
                return ((LookupItem) item).Value;
            } else if (item instanceof String)
                return (String) item;
        }
        return null;
    }

    /**
     * Turns the current selection into the string to store. It returns null when the fragment is
     * detached or nothing is selected (position -1). The branches mirror
     * mapValueToSpinnerSelection, so what is saved here selects the same item when the screen
     * loads again.
     */
    private String mapSpinnerSelectionToValue(Spinner spinner) {
        if (isAdded() && spinner.getSelectedItemPosition() >= 0) {
            if (spinner == gender) {
                if (spinner.getSelectedItemPosition() == 1) {
                    return "m";
                } else if (spinner.getSelectedItemPosition() == 2) {
                    return "f";
                } else {
                    return ""; //no selection
                }
            } else if (spinner == birthYear) {
                // Position 0 is the hint that getBirthYears puts first, so it maps to an empty
                // string rather than a year.
                if (spinner.getSelectedItemPosition() == 0) {
                    return "";
                } else {
                    return spinner.getSelectedItem().toString();
                }

            } else if (spinner == country) {
                // Canada and United States are stored as their list positions, the same on every
                // device. Any other country is stored by its English name, since the rest of the
                // list is sorted in the device's language. setupUI turns either back into a position.
                if (spinner.getSelectedItemPosition() > SPINNER_COUNTRY_US && spinner.getSelectedItemPosition() != spinner.getAdapter().getCount()) {
                    return countryName(spinner.getSelectedItem().toString(), Locale.getDefault(), Locale.ENGLISH);
                }
                return spinner.getSelectedItemPosition() != spinner.getAdapter().getCount() ? String.valueOf(spinner.getSelectedItemPosition()) : null;
            } else if (spinner == provinces) {
                // The province value depends on the country: for Canada it is the entry of
                // province_values at the same position, and for the United States it is the
                // position plus 13. For example, US position 4 stores "17", and onItemSelected
                // subtracts 13 to select position 4 again. Any other country gives null.
                if (country.getSelectedItemPosition() == SPINNER_COUNTRY_CANADA) {
                    // province_values is indexed by spinner position, so it needs at least as many
                    // entries as the Canadian province adapter has items.
                    return spinner.getSelectedItemPosition() != spinner.getAdapter().getCount() ? getResources().getStringArray(R.array.province_values)[spinner.getSelectedItemPosition()] : null;
                } else if (country.getSelectedItemPosition() == SPINNER_COUNTRY_US)
                    return spinner.getSelectedItemPosition() != spinner.getAdapter().getCount() ? String.valueOf(spinner.getSelectedItemPosition() + 13) : null;
                return null;
            }

            // Buyer status, buyer listing type and marital status are stored as their bare
            // positions, which matches the numeric branch of mapValueToSpinnerSelection.
            return String.valueOf(spinner.getSelectedItemPosition());

        }
        return null;

    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        // Only sync events are handled here; everything else is left to the base class.
        if (event instanceof SyncModel.SyncEvent) {
            SyncModel.SyncEvent syncEvent = (SyncModel.SyncEvent) event;
            // Code -1 shows the text of resource "4030" as a toast, and only when that resource is
            // found.
            if (event.getCode() == -1) {
                Resource res = ResourceDatabaseUtils.getResourceById(getContext(), "4030");
                if (res != null)
                    Toast.makeText(getContext(), res.Value, Toast.LENGTH_SHORT).show();
            }
            else if(event.getCode() == 0) {
                // A successful sync that saved the account status date is the deactivation started
                // from the dialog in initListeners, so it opens the confirmation screen.
                if(syncEvent.getSavedFieldName() != null && syncEvent.getSavedFieldName().contains("Account_Status_Date"))
                    showDeactiviationConfiramtion();
            }
            // Hidden for every sync event, whether it succeeded or failed, so the loading view
            // cannot stay on screen after any sync reply.
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the action bar title, replaces the current screen with the deactivated account screen
     * in the container for the current layout, and logs out only after the transaction is
     * committed.
     */
    private void showDeactiviationConfiramtion() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(getContext(),
                "4068","Account Deactivated"));
        DeactivatedAccountFragment fragment = new DeactivatedAccountFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Phones and tablets in portrait use main_content; tablets in landscape show this screen
        // in main_details2, so the replacement goes there.
        if (!CREAUtils.isTabletLandscape(getActivity())) {
            ft.replace(R.id.main_content, fragment);
        } else {
            ft.replace(R.id.main_details2, fragment);
        }
        ft.commit();

        CreaLoginManager.getInstance(getContext()).logout();
    }

    private void initListeners() {
        buyerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Logs the item at the new position with each buyer status selection.
                CREAAnalytics.getInstance(getContext()).event("My Account Information", "consumer login", "click", "Show me listings " + buyerStatus.getItemAtPosition(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes until the positive button is pressed; the negative button only
                // closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Deactivate Account")
                        .setMessage(CREAUtils.getStringByResourceID(getContext(),
                                "4084","Are you sure you want to deactivate this account?"))
                        .setPositiveButton("DEACTIVATE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Consumer accountInfo = Consumer.getCurrent(getContext());
                                //Via MyAccount Sync, mark consumer as deactivated
                                accountInfo.AccountStatusDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss ", CreaServiceUtils.getLocale()).format(Calendar.getInstance().getTime());
                                Map<String, Object> fields = new HashMap<>();
                                fields.put("Account_Status", "Deactivated");
                                // Account_Status is sent as "Deactivated". The field name given
                                // here is the name onEvent looks for in the sync event before it
                                // shows the deactivation confirmation.
                                accountInfo.syncField(getContext(), fields, "Account_Status_Date");

                                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "deactivate confirmed");
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Do nothing.
                            }
                        }).show();
                // show() returns without waiting for a choice, so this event is logged each time
                // the dialog opens, before the user confirms or cancels.
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "deactivate");

            }
        });


        // Uses the same container rule as showDeactiviationConfiramtion. The email field is
        // disabled in initView, and this screen is the way the address gets changed.
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(getContext(), "2729", "Change Your Email"));
                ChangeEmailFragment fragment = new ChangeEmailFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (!CREAUtils.isTabletLandscape(getActivity())) {
                    ft.replace(R.id.main_content, fragment);
                } else {
                    ft.replace(R.id.main_details2, fragment);
                }
                ft.commit();

                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "change email");
            }
        });

        // Opens the change password screen in the same container that the email and deactivation
        // screens use.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(getContext(), "2717", "Change Your Password"));
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (!CREAUtils.isTabletLandscape(getActivity())) {
                    ft.replace(R.id.main_content, fragment);
                } else {
                    ft.replace(R.id.main_details2, fragment);
                }
                ft.commit();

                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "change password");
            }
        });
        // Country changes go through this fragment's onItemSelected, which rebuilds the province
        // spinner.
        country.setOnItemSelectedListener(this);

        // Does the same as onSaveClick; both go through trySaveData.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySaveData();
            }
        });

    }

    @Override
    public boolean isValid() {

        // Every validator runs and its result is collected, instead of stopping at the first
        // failure, so each invalid field shows its own error at once.
        List<Boolean> validations = new ArrayList<>();
        validations.add(ValidationHelper.validate(firstname, ValidationHelper.NAME_LENGTH_VALIDATOR));
        validations.add(ValidationHelper.validate(lastName, ValidationHelper.NAME_LENGTH_VALIDATOR));
        validations.add(ValidationHelper.validate(displayName, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR, ValidationHelper.DISPLAY_NAME_LENGTH_VALIDATOR));

        // The postal code validator depends on the country position: Canadian rules for 1, US
        // rules for 2, and no postal check for any other country or the hint.
        if (country.getSelectedItemPosition() == SPINNER_COUNTRY_CANADA) {
            validations.add(ValidationHelper.validate(postalCode, ValidationHelper.CANADA_POSTAL_CODE_VALIDATOR));
        }
        if (country.getSelectedItemPosition() == SPINNER_COUNTRY_US)
            validations.add(ValidationHelper.validate(postalCode, ValidationHelper.US_POSTAL_CODE_VALIDATOR));

        validations.add(ValidationHelper.validate(city, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR));

        validations.add(ValidationHelper.validate(email, ValidationHelper.EMPTY_EMAIL_VALIDATOR));

        validations.add(ValidationHelper.validate(firstname, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR));

        validations.add(ValidationHelper.validate(lastName, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR));

        validations.add(ValidationHelper.validate(displayName, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR));

        // True only when no validator returned false.
        return !validations.contains(false);
    }

    private boolean validate(EditText editText) {
        String alphadecimalValue = editText.getText().toString();
        return (alphadecimalValue.matches("^[a-zA-Z" +
                "(?:" +
                "(?!0)" +
                "\\d{1,2}" +
                "|" +
                "100" +
                ")]$"));
    }

    private void initView(View rootView) {
        deactivateButton = (CREAResourceButton) rootView.findViewById(R.id.my_account_info_deactivate_button);
        changePasswordButton = (CREAResourceButton) rootView.findViewById(R.id.change_password_button);
        changeEmailButton = (CREAResourceButton) rootView.findViewById(R.id.change_email_button);
        saveButton = (CREAResourceButton) rootView.findViewById(R.id.save_btn);
        firstname = (EditText) rootView.findViewById(R.id.info_first_name);
        lastName = (EditText) rootView.findViewById(R.id.info_last_name);
        displayName = (EditText) rootView.findViewById(R.id.info_display_name);
        email = (EditText) rootView.findViewById(R.id.info_email);
        // The address is shown but not editable here.
        email.setEnabled(false);
        emailText = (TextView) rootView.findViewById(R.id.email_text);
        city = (EditText) rootView.findViewById(R.id.info_city);
        postalCode = (EditText) rootView.findViewById(R.id.info_postal_code);
        infoHomePhone = (EditText) rootView.findViewById(R.id.info_home_phone);
        infoMobilePhone = (EditText) rootView.findViewById(R.id.info_mobile_phone);

        buyerStatus = (Spinner) rootView.findViewById(R.id.first_time_buyer_status);
        buyerComStatus = (Spinner) rootView.findViewById(R.id.first_time_buyer_listing_type);
        gender = (Spinner) rootView.findViewById(R.id.info_gender);
        birthYear = (Spinner) rootView.findViewById(R.id.info_year_of_birth);
        maritalStatus = (Spinner) rootView.findViewById(R.id.preferences_marital_status);
        provinces = (Spinner) rootView.findViewById(R.id.info_provinces);
        country = (Spinner) rootView.findViewById(R.id.info_country);
        loadingView = rootView.findViewById(R.id.loading_view);
    }

    /**
     * With current year Y, the list is the hint followed by Y, Y-1, down to Y-100, which is 101
     * years in descending order, so the hint sits at position 0.
     */
    private List<String> getBirthYears() {
        List<String> years = new ArrayList<>();
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = endYear - 101;
        for (int i = endYear; i > startYear; i--) {
            years.add(String.valueOf(i));
        }
        years.add(0, CREAUtils.getStringByResourceID(getActivity(), "4158", R.string.spinner_no_select_text));
        return years;
    }

    /**
     * Builds the country spinner list: the hint, Canada, United States, and then every other
     * country name from the device's locales in sorted order.
     */
    private List<String> getCountries() {
        ArrayList<String> defaultCountries = new ArrayList<>();
        defaultCountries.add("United States");
        defaultCountries.add("Canada");

        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<>();
        for (Locale locale : locales) {
            // Names are in the device's language, because getDisplayCountry() without an argument
            // uses the default locale.
            String country = locale.getDisplayCountry();
            // Skips locales with no country and names that are already listed, since many locales
            // share a country, and leaves out the two fixed entries that go on top.
            if (country.trim().length() > 0 && !countries.contains(country) && !defaultCountries.contains(country)) {
                countries.add(country);
            }
        }
        // A collator for the default locale sorts names the way that language orders them, accents
        // included, instead of by raw character codes.
        Collections.sort(countries, Collator.getInstance(Locale.getDefault()));
        // Each entry is inserted at 0, which reverses their order: "United States" goes in first,
        // then "Canada" goes ahead of it.
        for (String country : defaultCountries) {
            countries.add(0, country);
        }
        // The hint at 0 moves Canada to 1 and United States to 2, which are the values of
        // SPINNER_COUNTRY_CANADA and SPINNER_COUNTRY_US.
        countries.add(0, CREAUtils.getStringByResourceID(getActivity(), "4158", R.string.spinner_no_select_text));
        return countries;
    }

    /**
     * The name, in one language, of the country that a locale names in another; the name itself when
     * no locale has it.
     */
    private static String countryName(String name, Locale from, Locale to) {
        // The first locale whose country name in from matches exactly wins; for example "Germany"
        // from English to German gives "Deutschland".
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayCountry(from).equals(name)) {
                return locale.getDisplayCountry(to);
            }
        }
        return name;
    }

    /**
     * Rebuilds the province spinner each time the country changes and selects the state stored on
     * the consumer, not the one picked on screen, so changing the country resets the province to
     * the saved value.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

        Log.d("MyAccountInformationFra", "i:" + i);

        Consumer currentConsumer = Consumer.getCurrent(getContext());

        // Reacts only to the country spinner, and only while it is visible, which setupUI ensures.
        if (parent.getId() == R.id.info_country && country.getVisibility() == View.VISIBLE) {
            if (i == SPINNER_COUNTRY_CANADA) {
                provinces.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupType(getActivity(), "Provinces")));

                // A state that is not a number parses to the default 0, so Canadian codes stored
                // as text go through the index lookup in province_values; a number of 13 or more
                // belongs to the US numbering and selects the hint.
                if (CreaServiceUtils.tryParseInt(currentConsumer.user.state, 0) < 13) {
                    List<String> provincesCodes = Arrays.asList(getResources().getStringArray(R.array.province_values));
                    provinces.setSelection(provincesCodes.indexOf(currentConsumer.user.state));
                } else
                    provinces.setSelection(0);
            } else if (country.getSelectedItemPosition() == SPINNER_COUNTRY_US) {
                provinces.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupId(getActivity(), "26")));
                // Reverses the plus 13 from mapSpinnerSelectionToValue: a stored "18" selects
                // position 5; 13 or less, or text that is not a number, selects the hint.
                if (CreaServiceUtils.tryParseInt(currentConsumer.user.state, 0) > 13) {
                    provinces.setSelection(CreaServiceUtils.tryParseInt(currentConsumer.user.state, 0) - 13);
                } else
                    provinces.setSelection(0);
            } else {
                // Any other country gets a two-entry list, the text of resource "2711" and an
                // empty entry, and a stored numeric state is selected only when it is below the
                // list's count.
                List<String> states = new ArrayList<>();
                states.add(CREAUtils.getStringByResourceID(getContext(), "2711"));
                states.add("");
                provinces.setAdapter(new CreaHintSpinnerAdapter(getActivity(), states));
                if (CREAUtils.isStringInteger(currentConsumer.user.state) && Integer.parseInt(currentConsumer.user.state) < provinces.getAdapter().getCount())
                    provinces.setSelection(Integer.parseInt(currentConsumer.user.state));

            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Same path as the save button.
     */
    @Override
    public void onSaveClick() {
        trySaveData();
    }

    @Override
    public void onResetClick() {

    }

    /**
     * Compares names, city and postal code, then phones, then spinner values against the stored
     * consumer, and reports a change if any of the three groups differs.
     */
    @Override
    public boolean hasChanges() {
        boolean hasChanges = false;

        Consumer consumer = Consumer.getCurrent(getContext());


        boolean hasNoChangeNames = true;
        // A name is compared only when both the stored value and the view exist; city and postal
        // code are also compared when the stored value is null, and then the field must be empty.
        if (consumer.user.firstName != null && firstname != null) {
            hasNoChangeNames = consumer.user.firstName.equals(firstname.getText().toString());
        }

        if (consumer.user.lastName != null && lastName != null) {
            hasNoChangeNames = hasNoChangeNames && consumer.user.lastName.equals(lastName.getText().toString());
        }
        if (consumer.user.DisplayName != null && displayName != null) {
            hasNoChangeNames = hasNoChangeNames && consumer.user.DisplayName.equals(displayName.getText().toString());
        }

        if (city != null) {
            if (consumer.user.city != null) {
                hasNoChangeNames = hasNoChangeNames && consumer.user.city.equals(city.getText().toString());
            } else {
                hasNoChangeNames = hasNoChangeNames && city.getText().toString().equals("");

            }

        }

        if (postalCode != null) {
            if (consumer.user.zip != null) {
                hasNoChangeNames = hasNoChangeNames && consumer.user.zip.equals(postalCode.getText().toString());
            } else {
                hasNoChangeNames = hasNoChangeNames && postalCode.getText().toString().equals("");

            }

        }

        boolean hasNoChangePhones = true;

        // Stored home and mobile phones are compared, each against its own field. A field with no
        // stored phone of its type must be empty.
        if(infoHomePhone != null && infoMobilePhone != null) {
            boolean hasHome = false;
            boolean hasMobile = false;
            if (consumer.user.phones != null) {
                for (Phone phone : consumer.user.phones) {
                    if (phone.type.equals("home")) {
                        hasHome = true;
                        hasNoChangePhones = hasNoChangePhones && infoHomePhone.getText().toString().equals(phone.number);
                    } else if (phone.type.equals("mobile")) {
                        hasMobile = true;
                        hasNoChangePhones = hasNoChangePhones && infoMobilePhone.getText().toString().equals(phone.number);
                    }
                }
            }
            if (!hasHome)
                hasNoChangePhones = hasNoChangePhones && infoHomePhone.getText().toString().isEmpty();
            if (!hasMobile)
                hasNoChangePhones = hasNoChangePhones && infoMobilePhone.getText().toString().isEmpty();
        }

        // A spinner counts only when its selection maps to a value and the stored value is not
        // null, so the hint, or a value that was never stored, never shows up as a change.
        boolean hasNochangeValuesInSpinners = true;
        if (buyerStatus != null) {
            String value = mapSpinnerSelectionToValue(buyerStatus);
            if (value != null && consumer.Buyer != null) {
                // A plain assignment works here because the flag still holds its starting true;
                // the later spinners fold their result in with &&.
                hasNochangeValuesInSpinners = consumer.Buyer.equals(value);
            }
        }

        if (buyerComStatus != null) {
            String value = mapSpinnerSelectionToValue(buyerComStatus);
            if (value != null && consumer.BuyerCom != null) {
                hasNochangeValuesInSpinners = hasNochangeValuesInSpinners && consumer.BuyerCom.equals(value);
            }
        }
        if (gender != null) {
            String value = mapSpinnerSelectionToValue(gender);
            // The gender hint gives an empty string, which isEmpty rules out before the
            // comparison, just as birth year does below.
            if (!TextUtils.isEmpty(value) && consumer.user.gender != null) {
                hasNochangeValuesInSpinners = hasNochangeValuesInSpinners && consumer.user.gender.equals(value);
            }
        }
        if (birthYear != null) {
            String value = mapSpinnerSelectionToValue(birthYear);
            if (value != null && !value.isEmpty() && consumer.user.birthYear != null) {
                hasNochangeValuesInSpinners = hasNochangeValuesInSpinners && consumer.user.birthYear.equals(value);
            }
        }
        if (maritalStatus != null) {
            String value = mapSpinnerSelectionToValue(maritalStatus);
            if (value != null && consumer.user.relationshipStatus != null) {
                hasNochangeValuesInSpinners = hasNochangeValuesInSpinners && consumer.user.relationshipStatus.equals(value);
            }
        }
        if (provinces != null) {
            String value = mapSpinnerSelectionToValue(provinces);
            if (value != null && consumer.user.state != null) {
                hasNochangeValuesInSpinners = hasNochangeValuesInSpinners && consumer.user.state.equals(value);
            }
        }
        if (country != null) {
            String value = mapSpinnerSelectionToValue(country);
            if (value != null && consumer.user.country != null) {

                hasNochangeValuesInSpinners = hasNochangeValuesInSpinners && consumer.user.country.equals(value);
            }
        }

        // Any group with a difference makes the result true; if none differs it stays false.
        if (!hasNochangeValuesInSpinners || !hasNoChangePhones || !hasNoChangeNames)
            hasChanges = true;

        return hasChanges;
    }
}
