/*
 * Shows four spinners for app-wide preferences (language, initial view, measurement units and
 * search radius), each filled from a lookup list or string array and preselected from the index
 * stored in CREAPreference. Save writes each spinner's selected position back as the stored index,
 * logs analytics when the unit or language changes, and relaunches the app after a language
 * change. Reset only moves every spinner to its first entry, so nothing is stored until save runs.
 */
package ca.solredor.realtor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.adapters.CreaSpinnerSimpleAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Also acts as a PreferencesListener, so the save, reset and change-check actions can be driven
 * from outside as well as by its own buttons.
 */
public class PreferencesDisplayFragment extends Fragment implements PreferencesListener {
    private Spinner languageSpinner;
    private Spinner initialViewSpinner;
    private Spinner measurementsSpinner;
    private Spinner searchRadiusSpinner;
    private Button reset;
    private Button save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences_display, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view passed to this method, because onCreateView has already
        // returned it. Stored preferences are spinner positions, so the order of each list must
        // match the meaning of the saved indexes.
        languageSpinner = (Spinner) getView().findViewById(R.id.preferences_general_language);
        languageSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupType(getActivity(), "Cultures")));
        languageSpinner.setSelection(CREAPreference.getInstance(CreaApplication.getAppContext()).getDefaultLanguage());

        initialViewSpinner = (Spinner) getView().findViewById(R.id.preference_general_initial_view);
        List<String> initialViewList = Arrays.asList(getResources().getStringArray(R.array.preference_general_initial_view));
        initialViewSpinner.setAdapter(new CreaSpinnerSimpleAdapter(getActivity(), initialViewList, true));
        initialViewSpinner.setSelection(CREAPreference.getInstance(getActivity()).getDefaultInitialView());

        measurementsSpinner = (Spinner) getView().findViewById(R.id.preference_general_measurements);
        List<String> measurementsList = Arrays.asList(getResources().getStringArray(R.array.preference_general_measurements));
        measurementsSpinner.setAdapter(new CreaSpinnerSimpleAdapter(getActivity(), measurementsList, true));
        measurementsSpinner.setSelection(CREAPreference.getInstance(getActivity()).getDefaultMeasurement());

        searchRadiusSpinner = (Spinner) getView().findViewById(R.id.preference_general_search_radius);
        List<String> searchRadiusList = Arrays.asList(getResources().getStringArray(R.array.preference_general_search_radius));
        searchRadiusSpinner.setAdapter(new CreaSpinnerSimpleAdapter(getActivity(), searchRadiusList, R.string.preference_general_search_radius_km, R.string.preference_general_search_radius_km, false));
        searchRadiusSpinner.setSelection(CREAPreference.getInstance(getActivity()).getDefaultSearchRadius());

        reset = (Button) getView().findViewById(R.id.button_reset);
        save = (Button) getView().findViewById(R.id.button_save);

        // The buttons only delegate to the listener methods, so a button click and an outside call
        // follow the same path.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClick();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    /**
     * Returns false whatever the spinners currently show.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public void onSaveClick() {
        // Read the old values before saving, because the comparisons below need them; if they were
        // read after the saves, they would equal the new selections and no change would be
        // detected.
        int currentLanguage = CREAPreference.getInstance(getActivity()).getDefaultLanguage();
        int currentUnit = CREAPreference.getInstance(getActivity()).getDefaultMeasurement();

        CREAPreference.getInstance(CreaApplication.getAppContext()).saveDefaultLanguage(languageSpinner.getSelectedItemPosition());
        CREAPreference.getInstance(CreaApplication.getAppContext()).saveDefaultInitialView(initialViewSpinner.getSelectedItemPosition());
        CREAPreference.getInstance(CreaApplication.getAppContext()).saveDefaultMeasurement(measurementsSpinner.getSelectedItemPosition());
        CREAPreference.getInstance(CreaApplication.getAppContext()).saveDefaultSearchRadius(searchRadiusSpinner.getSelectedItemPosition());

        // Position 0 counts as metric and any other position as imperial; for example, moving from
        // 0 to 1 logs "Imperial set as default", and saving with no change logs nothing.
        if (measurementsSpinner.getSelectedItemPosition() != currentUnit) {
            if (measurementsSpinner.getSelectedItemPosition() == 0)
                CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Metric set as default");
            else
                CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Imperial set as default");
        }

        // A new language sets the restart flag and relaunches the app's launch activity with
        // NEW_TASK and CLEAR_TASK, which drops the current activity stack so every screen is
        // rebuilt.
        if (languageSpinner.getSelectedItemPosition() != currentLanguage) {
            CREAPreference.getInstance(CreaApplication.getAppContext()).setAppNeedsToRestart(true);
            CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Language selected");

            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onResetClick() {
        // Only the on-screen selections change here; the stored values stay as they were until
        // onSaveClick writes these first positions.
        languageSpinner.setSelection(0);
        initialViewSpinner.setSelection(0);
        measurementsSpinner.setSelection(0);
        searchRadiusSpinner.setSelection(0);
    }
}
