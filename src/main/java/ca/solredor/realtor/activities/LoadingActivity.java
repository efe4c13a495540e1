/*
 * Runs the app's start-up sequence as a numbered state machine, showing status text and a progress
 * bar, and then opens the intro or home screen. PreparingToRunTheApp performs the step chosen by
 * stateCounter. Most steps start a network request whose callback sets a finish flag, calls
 * finishAndStart, bumps stateCounter and re-enters PreparingToRunTheApp, so the steps run in order
 * from 0 to 5. finishAndStart opens the next screen only once all six finish flags are set. Some
 * callbacks run on background threads (the AsyncTask bodies and the listing-search thread), so
 * status text goes through runOnUiThread and finishAndStart is synchronized. Global network errors
 * reach onGlobalError, which either re-runs the current step after a delay or shows a retry
 * button.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.solredor.creaservice.core.Database.ListingDatabaseUtils;
import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.SyncHelper;
import ca.solredor.creaservice.core.model.Building;
import ca.solredor.creaservice.core.model.Land;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.creaservice.core.model.Property;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.GetAllLookupsRequest;
import ca.solredor.creaservice.core.requests.GetAllResourcesRequest;
import ca.solredor.creaservice.core.requests.GetConfigRequest;
import ca.solredor.creaservice.core.requests.KeywordSearchRequest;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.requests.PropertyDetailsRequest;
import ca.solredor.creaservice.core.requests.RealtorSearchByIdRequest;
import ca.solredor.creaservice.core.responses.GetConfigResponse;
import ca.solredor.creaservice.core.responses.KeywordSearchResponse;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.creaservice.core.responses.LookupsResponse;
import ca.solredor.creaservice.core.responses.PropertyDetailsResponse;
import ca.solredor.creaservice.core.responses.ResourcesResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crittercism.app.Crittercism;
import com.j256.ormlite.table.TableUtils;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.ERROR_CODES;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both error-listener interfaces so every request below can pass this activity as its
 * error handler.
 */
public class LoadingActivity extends BaseActivity implements APIResponseErrorListener, APIResponseGlobalErrorListener {
    private static String TAG = "LoadingActivity";
    private TextView titleCopyRight;
    private ProgressBar mProgressBar;
    private ProgressBar mSecondProgressBar;

    /**
     * Amount added to the progress bar for each finished counted step; onResume sets it to 100
     * divided by numElements.
     */
    private int progressStep;
    private TextView loadingStatus;

    //The following are used to manage the activity steps and the completion
    private boolean finishGetConfigRequest = false;
    private boolean finishGetResoucesRequest = false;
    private boolean finishGetLookupsRequest = false;
    private boolean finishGetDeadListingsRequest = false;
    private boolean finishKeywordEnglishRequest = false;
    private boolean finishKeywordFrenchRequest = false;
    /**
     * Guards goHome inside finishAndStart so the next screen opens only once, even when several
     * callbacks finish close together.
     */
    private boolean startedHome = false;
    /**
     * Set on the first onResume so that returning to this activity does not restart the sequence.
     */
    private boolean loadingStarted = false;
    /**
     * True when the matching keyword list is missing from preferences; each true flag adds one to
     * numElements.
     */
    private boolean needKeywordsEnglish = false;
    private boolean needKeywordsFrench = false;

    /**
     * Base count of progress steps: config, resources and lookups. onResume adds one for each
     * missing keyword list. The dead-listings step never calls increaseProgress, so it is not
     * counted.
     */
    private int numElements = 3;

    private TimerTask connSchedule;
    private Timer connTimer;

    /**
     * Index of the current step in PreparingToRunTheApp. A retry does not reset it, so a retry
     * repeats the step that failed.
     */
    private int stateCounter = 0;
    /**
     * Counts global errors against the automatic retry limit in onGlobalError; the retry button
     * resets it to zero.
     */
    private int retryingCounter = 0;

    /**
     * The status line shows these two strings joined. The error part holds the slow-connection
     * notice set by the timer or by an automatic retry.
     */
    private String currentLoadingMessage = "";
    private String currentLoadingErrorMessage="";
    /**
     * Recently viewed listings. findDeadListings removes each one the server returns, leaving only
     * the listings it did not return.
     */
    private List<Listing> mergedList;

    /**
     * Shared by every page request in findDeadListings; only the current page number changes
     * between pages.
     */
    private ListingSearchRequest.ListingSearchParameters listingSearchParameters;
    /**
     * Collects results from all pages before they are matched against mergedList.
     */
    private List<Listing> listingSearchResults = new ArrayList<>();
    private TextView versionTV;
    private Button retryButton;
    /**
     * Set in step 0 when the stored version code is 300. It makes the dead-listings step delete
     * unmatched listings and makes goHome show the intro screen.
     */
    private boolean isFirstLaunchAfterUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // When the launcher sends MAIN to a task that already holds other activities, this
        // instance closes itself so the loading sequence is not started a second time.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mSecondProgressBar = (ProgressBar) findViewById(R.id.second_progress_bar);
        loadingStatus = (TextView) findViewById(R.id.loading_status);
        retryButton = (Button) findViewById(R.id.retry_button);

        if (CREAUtils.isTablet(this)) {
            loadingStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        // Retry clears the error text, resets the automatic retry count and re-runs the current
        // step; stateCounter stays unchanged.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLoadingErrorMessage="";
                retryButton.setVisibility(View.GONE);
                mSecondProgressBar.setVisibility(View.VISIBLE);
                retryingCounter = 0;
                PreparingToRunTheApp();

            }
        });
        versionTV = (TextView) findViewById(R.id.loading_version);

        versionTV.setText(getString(R.string.version, Utils.getVersionName(this)));

            // On the first run the default language comes from the device locale: French gives 1
            // and any other language gives 0. The rest of this code treats 0 as English.
            if (CREAPreference.getInstance(this).isFirstRun()) {
                if (Locale.getDefault().getLanguage().equals("fr")) {
                    CREAPreference.getInstance(this).saveDefaultLanguage(1);
                } else {
                    CREAPreference.getInstance(this).saveDefaultLanguage(0);
                }
            }

        titleCopyRight = (TextView) findViewById(R.id.loading_copy_right);

        // The welcome texts are replaced only for language 0. GetString prefers a downloaded
        // string for the key and falls back to the bundled resource.
        if (CREAPreference.getInstance(this).getDefaultLanguage() == 0) {
            final TextView tv = (TextView) findViewById(R.id.title_welcome);
            final TextView tvSub = (TextView) findViewById(R.id.title_welcome_sub);
            tv.setText(GetString(R.string.welcome, "4168"));
            tvSub.setText(GetString(R.string.welcome_message, "4169"));
        }

        if (CREAUtils.getStringByResourceID(this, "4170").isEmpty()) {
            titleCopyRight.setVisibility(View.INVISIBLE);
        } else {
            titleCopyRight.setText(GetString(R.string.copy_right, "4170"));
        }

        //Increase launch counter
        CREAPreference.getInstance(this).increaseLaunchCounter();

        // The saved email sender names and addresses are cleared to empty strings on every launch.
        CREAPreference creaprefs = CREAPreference.getInstance(this);
        creaprefs.saveEmailSenderName("");
        creaprefs.saveEmailSenderAddress("");
        creaprefs.saveEmailRealtorSenderFirstName("");
        creaprefs.saveEmailRealtorSenderLastName("");
        creaprefs.saveEmailRealtorSenderAddress("");

        retryButton.setText(GetString(R.string.retry, "2021"));
    }


    @Override
    protected void onResume() {
        super.onResume();

        Crittercism.leaveBreadcrumb("Intro Screen");

        // onResume runs each time the activity comes back to the foreground; this flag starts the
        // sequence only once per instance.
        if (loadingStarted) {
            return;
        }
        loadingStarted = true;
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);



        // A keyword list that is already saved counts as done, so step 4 skips its request. Each
        // missing list adds one progress step.
        if (TextUtils.isEmpty(CREAPreference.getInstance(this).getKeywordEnglish())) {
            needKeywordsEnglish = true;
            numElements++;
        } else {
            finishKeywordEnglishRequest = true;
        }

        if (TextUtils.isEmpty(CREAPreference.getInstance(this).getKeywordFrench())) {
            needKeywordsFrench = true;
            numElements++;
        } else {
            finishKeywordFrenchRequest = true;
        }

        // Integer division: with both lists missing, 100 / 5 = 20 and five steps fill the bar;
        // with neither missing, 100 / 3 = 33 and the bar stops at 99.
        progressStep = 100 / (numElements);

        // The state machine and the slow-connection timer start 300 ms later, posted through a
        // Handler on the main thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreparingToRunTheApp();
                startTimer();

            }
        }, 300);

    }

    /**
     * Drops and recreates the photo, property, land and building tables, which empties them. An
     * SQLException at any point is only printed, and the remaining drops and creates are skipped.
     */
    private void clearSelectedTables() {
        try {
            TableUtils.dropTable(getConnectionSource(), Photo.class, false);
            TableUtils.dropTable(getConnectionSource(), Property.class, false);
            TableUtils.dropTable(getConnectionSource(), Land.class, false);
            TableUtils.dropTable(getConnectionSource(), Building.class, false);
            TableUtils.createTable(getConnectionSource(), Photo.class);
            TableUtils.createTable(getConnectionSource(), Property.class);
            TableUtils.createTable(getConnectionSource(), Land.class);
            TableUtils.createTable(getConnectionSource(), Building.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the step selected by stateCounter. Step 0, step 4 when both lists are already
     * saved, and step 5 without ids advance here; the other steps advance from their response
     * callbacks, which increment stateCounter and call back into this method. Because it can run
     * on a background thread, the status update is posted to the UI thread.
     */
    private void PreparingToRunTheApp() {

        final Runnable updateStatusText = new Runnable() {
            public void run() {
                loadingStatus.setText(currentLoadingMessage+currentLoadingErrorMessage);

            }
        };
        switch (stateCounter) {
            case 0:
                // Step 0 handles the first run after an upgrade. It imports data from the previous
                // app's databases on a first run, clears the listing tables when the stored
                // version code is 300, and records the current version code before moving on.
                currentLoadingMessage = GetString(R.string.loading_status_importing_old_data, "4188");
                runOnUiThread(updateStatusText);

                if (CREAPreference.getInstance(this).isFirstTimeRunAfterUpgrade()) {
                    CREAPreference.getInstance(this).saveFirstRunAfterUpdate(true);
                    if (CREAPreference.getInstance(this).isFirstRun()) {
                        ImportDataFromOldApp();
                    }

                    // The stored code is read here, before setVersionCode overwrites it, so this
                    // check must stay ahead of that call.
                    if (CREAPreference.getInstance(this).getVersionCode() == 300) {
                        isFirstLaunchAfterUpdate = true;
                        clearSelectedTables();
                    }


                    CREAPreference.getInstance(this).setVersionCode();
                    // stateCounter must be incremented before the recursive call; otherwise the
                    // call would run step 0 again and never end.
                    stateCounter++;
                    PreparingToRunTheApp();

                } else {
                    stateCounter++;
                    PreparingToRunTheApp();
                }

                break;
            case 1:

                currentLoadingMessage = GetString(R.string.loading_status_loading_config, "4188");
                runOnUiThread(updateStatusText);

                // Step 1 waits for the config response, and only a Response value of 1 moves on to
                // step 2.
                getConfigRequest();
                break;
            case 2:
                currentLoadingMessage = GetString(R.string.loading_status_loading_def1, "4188");
                runOnUiThread(updateStatusText);

                getResoucesRequest();
                break;
            case 3:
                currentLoadingMessage = GetString(R.string.loading_status_loading_def2, "4188");
                runOnUiThread(updateStatusText);

                getLookupsRequest();
                break;
            case 4:
                currentLoadingMessage = GetString(R.string.loading_status_loading_keywords, "4189");
                runOnUiThread(updateStatusText);

                // Each missing list gets its own request, so both can be in flight at once. Each
                // response adds one to stateCounter and re-enters this method, so with both
                // outstanding, the second response lands past step 5.
                if (!finishKeywordEnglishRequest) {
                    getKeywordSearchEnglishList();
                }

                if (!finishKeywordFrenchRequest) {
                    getKeywordSearchFrenchList();
                }
                // This step advances by itself only when both lists were already saved before it
                // started.
                if (finishKeywordEnglishRequest && finishKeywordFrenchRequest) {
                    stateCounter++;
                    PreparingToRunTheApp();
                }

                break;
            case 5:
                currentLoadingMessage = GetString(R.string.loading_status_updating_listings, "4190");
                runOnUiThread(updateStatusText);

                // Step 5 builds a comma-separated id list of recently viewed listings. For
                // example, ids 11 and 12 give "11,12,", and removing the trailing comma leaves
                // "11,12".
                mergedList = Consumer.getCurrent(this).getRecentlyViewedListings();
                StringBuilder idList = new StringBuilder();
                for (Listing l : mergedList) {
                    idList.append(l.Id).append(',');
                }

                if (idList.length() > 0) {
                    idList.deleteCharAt(idList.length() - 1);
                }
                String listingIds = idList.toString();
                // With ids present, a paged search runs on a background thread. Its completion
                // sets the flag and calls finishAndStart but does not bump stateCounter.
                if (!listingIds.isEmpty()) {
                    listingSearchParameters = (new ListingSearchRequest()).new ListingSearchParameters();
                    listingSearchParameters.setListingIds(listingIds);
                    listingSearchParameters.setCurrentPage(1);
                    listingSearchParameters.setRecordsPerPage(getResources().getInteger(R.integer.listing_search_records_per_page));
                    findDeadListings();
                } else {
                    finishGetDeadListingsRequest = true;
                    finishAndStart();
                    // Bumped only when no search is needed. A re-entry after a failed search
                    // repeats this step.
                    stateCounter++;
                }

                break;
            //any code that is run after all the things are up to date
            default:
                // Steps after 5 only try to leave the screen, which does nothing while any finish
                // flag is still unset.
                finishAndStart();
                break;
        }

    }

    /**
     * Sends the app version. A Response value other than 1 shows a blocking update dialog;
     * otherwise the config step is marked done and step 2 starts.
     */
    private void getConfigRequest() {
        GetConfigRequest getConfigRequest = new GetConfigRequest();
        getConfigRequest.setAppVersion(CREAUtils.getVersionNameForApi(this));
        getConfigRequest.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "GetConfigRequest response :: " + response);
                JsonParser<GetConfigResponse> parser = new JsonParser<>(GetConfigResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));
                GetConfigResponse responseObject = parser.parse(response);


                // Anything other than 1 leaves finishGetConfigRequest false, so finishAndStart
                // cannot open the next screen on this path.
                if (responseObject.Response != 1) {
                    showUpdateDialog();
                } else {
                    finishGetConfigRequest = true;
                    finishAndStart();
                    increaseProgress();
                    stateCounter++;
                    PreparingToRunTheApp();
                }

            }
        }, this, this);
    }

    /**
     * Builds a dialog the user cannot cancel; its positive button opens the app's store page.
     * Nothing here advances the sequence.
     */
    private void showUpdateDialog() {
        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(this)
                .title(CREAUtils.getStringByResourceID(this, "1351"))
                .content(CREAUtils.getStringByResourceID(this, "1289"))
                .positiveColorRes(R.color.colorAccent)
                .itemColor(Color.GRAY)
                .positiveText(CREAUtils.getStringByResourceID(this, "1393"))
                .build();
        mMaterialDialog.setCancelable(false);
        mMaterialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CREAUtils.goToAppStore(view.getContext());
            }
        });
        mMaterialDialog.show();
    }

    /**
     * Requests resource strings in the saved language, with culture id = language + 1 (0 gives
     * "1", 1 gives "2"). It sends the hash code saved after the last successful store. Parsing and
     * storing happen in BackgroundTask_ConvertReceivedResources, off the main thread.
     */
    private void getResoucesRequest() {

        int currentLanguage = CREAPreference.getInstance(this).getDefaultLanguage() + 1;

        GetAllResourcesRequest resourcesRequest = new GetAllResourcesRequest();
        resourcesRequest.setHashCode(CREAPreference.getInstance(this).getResourcesHashCode());
        resourcesRequest.setCultureId(String.valueOf(currentLanguage));
        resourcesRequest.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String result) {
                Logger.json(result);

                // The raw response is handed to the task, and onResponse returns without waiting
                // for parsing.
                new BackgroundTask_ConvertReceivedResources().execute(result);
            }
        }, this, this);
    }

    /**
     * Same pattern as getResoucesRequest, applied to lookups, with its own stored hash code and
     * BackgroundTask_ConvertReceivedLookups.
     */
    private void getLookupsRequest() {

        int currentLanguage = CREAPreference.getInstance(this).getDefaultLanguage() + 1;

        GetAllLookupsRequest lookupsRequest = new GetAllLookupsRequest();
        lookupsRequest.setHashCode(CREAPreference.getInstance(this).getLookupsHashCode());
        lookupsRequest.setCultureId(String.valueOf(currentLanguage));
        lookupsRequest.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String result) {
                Logger.json(result);
                new BackgroundTask_ConvertReceivedLookups().execute(result);
            }
        }, this, this);
    }

    /**
     * Fetches the English keyword list (culture id "1") and saves it as a single comma-joined
     * string.
     */
    private void getKeywordSearchEnglishList() {
        KeywordSearchRequest request = new KeywordSearchRequest();
        KeywordSearchRequest.KeywordSearchParameters parameters = (new KeywordSearchRequest()).new KeywordSearchParameters();
        parameters.setCultureId("1");
        request.setKeywordSearchParameters(parameters);

        request.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.json(response);

                JsonParser<KeywordSearchResponse> parser = new JsonParser<>(KeywordSearchResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));
                KeywordSearchResponse responseObject = parser.parse(response);
                // Values are joined with commas and no trailing comma, so "a", "b", "c" give
                // "a,b,c". An empty Words list saves an empty string, which makes the next launch
                // request the list again. A null response saves nothing.
                if (responseObject != null && responseObject.Words != null) {
                    StringBuilder keywordsBuilder = new StringBuilder();
                    for (int i = 0; i < responseObject.Words.size(); i++) {
                        if (i == responseObject.Words.size() - 1) {
                            keywordsBuilder.append(responseObject.Words.get(i).Value);
                        } else {
                            keywordsBuilder.append(responseObject.Words.get(i).Value + ",");
                        }
                    }

                    CREAPreference.getInstance(LoadingActivity.this).setKeywordEnglish(keywordsBuilder.toString());

                }


                // Completion is recorded whether or not a list was saved, so this request never
                // blocks the sequence.
                finishKeywordEnglishRequest = true;
                finishAndStart();
                increaseProgress();
                stateCounter++;
                PreparingToRunTheApp();
            }
        }, this, this);
    }

    /**
     * French counterpart of getKeywordSearchEnglishList, using culture id "2"; the same joining
     * and completion rules apply.
     */
    private void getKeywordSearchFrenchList() {
        KeywordSearchRequest request = new KeywordSearchRequest();
        KeywordSearchRequest.KeywordSearchParameters parameters = (new KeywordSearchRequest()).new KeywordSearchParameters();
        parameters.setCultureId("2");
        request.setKeywordSearchParameters(parameters);
        request.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);

                JsonParser<KeywordSearchResponse> parser = new JsonParser<>(KeywordSearchResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));
                KeywordSearchResponse responseObject = parser.parse(response);

                if (responseObject != null && responseObject.Words != null) {
                    StringBuilder keywordsBuilder = new StringBuilder();
                    for (int i = 0; i < responseObject.Words.size(); i++) {
                        if (i == responseObject.Words.size() - 1) {
                            keywordsBuilder.append(responseObject.Words.get(i).Value);
                        } else {
                            keywordsBuilder.append(responseObject.Words.get(i).Value + ",");
                        }
                    }

                    CREAPreference.getInstance(LoadingActivity.this).setKeywordFrench(keywordsBuilder.toString());

                }

                finishKeywordFrenchRequest = true;
                finishAndStart();
                increaseProgress();
                stateCounter++;
                PreparingToRunTheApp();

            }
        }, this, this);
    }


    /**
     * Opens the next screen once the config, resources, lookups, dead-listings and both keyword
     * flags are all set. It is synchronized because the main thread, the AsyncTask threads and the
     * listing-search thread all call it; together with startedHome, this lets goHome run at most
     * once from here. Exceptions from goHome are only printed.
     */
    synchronized private void finishAndStart() {

        if (finishGetConfigRequest && finishGetResoucesRequest && finishGetLookupsRequest && finishGetDeadListingsRequest && finishKeywordEnglishRequest && finishKeywordFrenchRequest) {

            try {
                if (!startedHome) {
                    startedHome = true;
                    goHome();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * The sticky legacy-sync event is removed once handled so it is not delivered again. The next
     * screen then opens directly, without checking the finish flags or startedHome.
     */
    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof SyncHelper.ConsumerUpdateToLegacyEvent) {
            EventBus.getDefault().removeStickyEvent(event);
            loadingStatus.setText("Syncing Finished");
            goHome();
        }
    }

    /**
     * Picks the next screen. The intro opens if it has not been shown, on a second run, or on the
     * first launch after the version-300 upgrade (which also resets the first-run preference);
     * otherwise home opens. finish removes this screen from the back stack.
     */
    private void goHome() {


        if (!CREAPreference.getInstance(this).introShown()) {
            startActivity(new Intent(this, IntroScreenActivity.class));

        } else {

            if (CREAPreference.getInstance(this).isSecondRun()) {
                startActivity(new Intent(this, IntroScreenActivity.class));
            } else if(isFirstLaunchAfterUpdate){
                Intent i = new Intent(this, IntroScreenActivity.class);

                CREAPreference.getInstance(this).setFirstRun(true);
                startActivity(i);
            } else {
                startActivity(new Intent(this, HomeActivity.class));
            }
        }
        finish();
    }



    /**
     * Per-request errors change no state here; recovery happens in onGlobalError.
     */
    @Override
    public void onError(boolean isHandledGlobally, final String msg, final int errorCode, String response) {


    }

    /**
     * retryingCounter++ < 12 compares before incrementing, so counts 0 to 11 give twelve automatic
     * retries 5 s apart, and the thirteenth error shows the retry button. A no-connection error
     * goes straight to the button, though the counter still increments because it is evaluated
     * first. Each retry re-runs the current stateCounter step.
     */
    @Override
    public boolean onGlobalError(String msg, int errorCode, String response) {

        Log.d("TheIssue","Timeout Error from Loading screen");


        if ((retryingCounter++ < 12) && (errorCode != ERROR_CODES.NO_CONNECTION.code)) {
            currentLoadingErrorMessage= "\n"+GetString(R.string.loading_status_internet_slow, "4191");

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    PreparingToRunTheApp();
                }
            }, 5000);

        } else {

            retryButton.setVisibility(View.VISIBLE);
            mSecondProgressBar.setVisibility(View.GONE);
            loadingStatus.setText(GetString(R.string.loading_status_try_later, "4192"));
        }

        return false;
    }

    /**
     * Requests one page of the recently viewed ids on a new thread and calls itself for the next
     * page while CurrentPage is below TotalPages. After the last page, each returned listing found
     * in mergedList gets any missing Property, Land or Building filled in, is saved if it changed,
     * and is removed from mergedList. The listings left over are deleted after the version-300
     * upgrade and are otherwise passed to excuteListings.
     */
    private void findDeadListings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ListingSearchRequest listingSearchRequest = new ListingSearchRequest();
                listingSearchRequest.setListingSearchParameters(listingSearchParameters);
                listingSearchRequest.request(LoadingActivity.this, new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        JsonParser<ListingSearchResponse> parser = new JsonParser<>(ListingSearchResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));
                        ListingSearchResponse responseObject = parser.parse(response);

                        if (responseObject.Results != null && responseObject.Results.size() > 0) {


                            listingSearchResults.addAll(responseObject.Results);

                            // The search starts at page 1 and asks next for CurrentPage + 1: page
                            // 2 of 3 requests page 3, and page 3 of 3 ends paging.
                            if (responseObject.Paging.CurrentPage < responseObject.Paging.TotalPages) {
                                listingSearchParameters.setCurrentPage(responseObject.Paging.CurrentPage + 1);

                                findDeadListings();


                            } else {

                                for (Listing l : listingSearchResults) {

                                    // contains and indexOf rely on Listing.equals. The local
                                    // object is updated in place, so only its missing parts are
                                    // filled.
                                    if (mergedList.contains(l)) {
                                        Listing RetrivedListing = mergedList.get(mergedList.indexOf(l));
                                        boolean hasToUpdate = false;


                                        if (RetrivedListing != null && l.Property != null && RetrivedListing.Property == null) {
                                            RetrivedListing.Property = l.Property;
                                            hasToUpdate = true;
                                        }
                                        if (RetrivedListing != null && l.Land != null && RetrivedListing.Land == null) {
                                            RetrivedListing.Land = l.Land;
                                            hasToUpdate = true;
                                        }
                                        if (RetrivedListing != null && l.Building != null && RetrivedListing.Building == null) {
                                            RetrivedListing.Building = l.Building;
                                            hasToUpdate = true;
                                        }


                                        if (hasToUpdate) {
                                            ListingDatabaseUtils.updateListing(LoadingActivity.this, RetrivedListing);
                                        }





                                        // Only logs listings whose property has more than 10
                                        // photos; it changes no data.
                                        if (RetrivedListing.Property != null && RetrivedListing.Property.PhotoCollection!=null && RetrivedListing.Property.PhotoCollection.size()>10){

                                            Log.d("LoadingActivity",RetrivedListing.Property.Id + "" + RetrivedListing.Property.PhotoCollection.size());
                                        }

                                            // The loop iterates listingSearchResults, so removing
                                            // from mergedList here does not disturb the iteration.
                                            mergedList.remove(l);

                                    }


                                }

                                // isFirstLaunchAfterUpdate was set in step 0, which always
                                // finishes before this step starts.
                                if(isFirstLaunchAfterUpdate){
                                    ListingDatabaseUtils.deleteListings(LoadingActivity.this, mergedList);
                                }else {

                                    ListingDatabaseUtils.excuteListings(LoadingActivity.this, mergedList);
                                }




                                finishGetDeadListingsRequest = true;
                                finishAndStart();

                            }

                        } else {

                            // An empty page skips the matching above and sends mergedList to the
                            // same delete-or-execute call.
                            if(isFirstLaunchAfterUpdate){
                                ListingDatabaseUtils.deleteListings(LoadingActivity.this, mergedList);
                            }else {

                                ListingDatabaseUtils.excuteListings(LoadingActivity.this, mergedList);
                            }

                            finishGetDeadListingsRequest = true;
                            finishAndStart();
                        }
                    }
                }, LoadingActivity.this, LoadingActivity.this);
            }
        }).start();
    }

    /**
     * Merges two lists keyed by Id, and on a shared Id the entry from a wins. For example, a =
     * [1:x] and b = [1:y, 2:z] give x and z. The result follows HashMap order, not input order.
     */
    private List<Listing> mergeListings(List<Listing> a, List<Listing> b) {
        final Map<String, Listing> tmpMap = new HashMap<String, Listing>();

        for (Listing l : a) {
            tmpMap.put(l.Id, l);
        }

        for (Listing l : b) {

            if (!tmpMap.containsKey(l.Id)) {
                tmpMap.put(l.Id, l);
            }

        }


        return new ArrayList<Listing>(tmpMap.values());


    }

    /**
     * Adds progressStep while the bar is below 100. Each counted step calls this once, so
     * numElements steps add up to at most 100.
     */
    private void increaseProgress() {


        int currentProgress = mProgressBar.getProgress();
        if (currentProgress < 100) {
            mProgressBar.setProgress(currentProgress + progressStep);
        }

    }


    /**
     * Reads the previous app's two SQLite files read-only. Each agent row's first column is looked
     * up as a realtor, and each favourite row's second and third columns as a property id and
     * reference number. The lookups are asynchronous and do not advance stateCounter. An exception
     * skips the rest of that file without stopping the sequence.
     */
    private void ImportDataFromOldApp() {

        String databasePath = getDatabasePath("myagents.db").getPath();
        String databasePath2 = getDatabasePath("favourite_properties.db").getPath();

        SQLiteDatabase sqLiteDatabase;

        try {


            if (getDatabasePath(databasePath).exists()) {

                sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);

                if (sqLiteDatabase.isOpen()) {
                    final Cursor cursor = sqLiteDatabase.query("my_agents", null, null, null, null, null, null);


                    if (cursor.getCount() > 0) {
                        // The count check keeps an empty table out of the do-while, which would
                        // otherwise read a row that does not exist.
                        cursor.moveToFirst();

                        do {

                            searchRealtor(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                sqLiteDatabase.close();

            }
        } catch (Exception e) {

        }


        try {


            if (getDatabasePath(databasePath2).exists()) {

                sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath2, null, SQLiteDatabase.OPEN_READONLY);

                if (sqLiteDatabase.isOpen()) {

                    final Cursor cursor = sqLiteDatabase.query("favourtite_properties", null, null, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {

                            searchProperty(cursor.getString(1), cursor.getString(2));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                sqLiteDatabase.close();


            }

        } catch (Exception e) {

        }


    }


    /**
     * Looks up one agent by id in the saved language, and the response listener stores it. Only a
     * global error handler is passed, so a failure here reaches onGlobalError and can re-run the
     * current step.
     */
    private void searchRealtor(String id) {

        RealtorSearchByIdRequest.RealtorsSearchParameters parameters = (new RealtorSearchByIdRequest()).new RealtorsSearchParameters();
        parameters.setIndividualId(id);
        parameters.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));
        RealtorSearchByIdRequest request = new RealtorSearchByIdRequest();
        request.setRealtorsSearchParameters(parameters);
        request.request(this, new LoadingActivity.RealtorsSearchResponseListener(), null, this);
    }

    /**
     * Fetches details for one old favourite by property id and reference number;
     * ListingSearchResponseListener stores it as a favourite.
     */
    private void searchProperty(final String propertyID, final String propertyIdentifier) {

        PropertyDetailsRequest.PropertyDetailsParameters parameters = (new PropertyDetailsRequest()).new PropertyDetailsParameters();
        parameters.setPropertyID(propertyID);
        parameters.setReferenceNumber(propertyIdentifier);
        parameters.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));
        PropertyDetailsRequest request = new PropertyDetailsRequest();
        request.setPropertyDetailsParameters(parameters);
        request.request(this, new LoadingActivity.ListingSearchResponseListener(), null, this);


    }




    /**
     * Handles PropertyDetailsResponse for imported favourites. Responses do not advance the step
     * machine.
     */
    private class ListingSearchResponseListener implements APIResponseListener {
        @Override
        public void onResponse(String response) {

            JsonParser<PropertyDetailsResponse> parser = new JsonParser<>(PropertyDetailsResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));
            PropertyDetailsResponse favoriteObject = parser.parse(response);


            //Listings the server no longer knows (404) are not stored as favorites
            if (favoriteObject != null) {
                if (favoriteObject.ErrorCode.Id != 404) {
                    favoriteObject.Favorited = true;
                    favoriteObject.DateFavorited = new Date();

                    // The office name comes from the first listed individual's organization, used
                    // only when that name is non-empty.
                    if (favoriteObject.Individual != null && !favoriteObject.Individual.isEmpty()) {
                        if (favoriteObject.Individual.get(0).Organization != null && !TextUtils.isEmpty(favoriteObject.Individual.get(0).Organization.Name)) {
                            favoriteObject.RealtorOfficeName = favoriteObject.Individual.get(0).Organization.Name;
                        }
                    }


                    // The favourite is stored with the listing id, the current app-mode string and
                    // the address coordinates.
                    String listingId = favoriteObject.Id;
                    String language = CREAUtils.getAppModeStr(LoadingActivity.this);
                    String longitude = favoriteObject.Property.Address.Longitude;
                    String latitude = favoriteObject.Property.Address.Latitude;

                    Consumer.getCurrent(LoadingActivity.this).StoreFavoriteListing(LoadingActivity.this, listingId, language, longitude, latitude);


                }

            }
        }
    }

    /**
     * Parses and stores resources off the main thread. The hash code is saved only when the server
     * reports 200 and storing succeeds, so after a failed store the old hash is sent next time.
     * The step is marked done whatever the outcome.
     */
    private class BackgroundTask_ConvertReceivedResources extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            JsonParser<ResourcesResponse> parser = new JsonParser<>(ResourcesResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));

            ResourcesResponse responseObject = parser.parse(params[0]);

            if (responseObject.ErrorCode.Id == 200) {
                if (ResourceDatabaseUtils.StoreResources(LoadingActivity.this, responseObject.Resources)) {
                    CREAPreference.getInstance(LoadingActivity.this).saveResourcesHashCode(responseObject.HashCode);
                }
            } else {
                // Failed
            }

            finishGetResoucesRequest = true;
            finishAndStart();
            increaseProgress();
            stateCounter++;
            // The next step's request is therefore issued from this background thread.
            PreparingToRunTheApp();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            titleCopyRight.setVisibility(View.VISIBLE);
            titleCopyRight.setText(GetString(R.string.copy_right, "4170"));

        }
    }

    /**
     * Lookups counterpart of BackgroundTask_ConvertReceivedResources, with the same hash-code and
     * completion rules.
     */
    private class BackgroundTask_ConvertReceivedLookups extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            JsonParser<LookupsResponse> parser = new JsonParser<>(LookupsResponse.class, CREAUtils.getDateFormat(LoadingActivity.this));

            LookupsResponse responseObject = parser.parse(params[0]);

            if (responseObject.ErrorCode.Id == 200) {
                if (LookupDatabaseUtils.StoreLookups(LoadingActivity.this, responseObject.Lookups)) {
                    CREAPreference.getInstance(LoadingActivity.this).saveLookupsHashCode(responseObject.HashCode);
                }
            } else {
                // Failed
            }

            finishGetLookupsRequest = true;
            finishAndStart();
            increaseProgress();
            stateCounter++;
            PreparingToRunTheApp();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Stores a realtor from the old app's agent list. Parse and store errors are ignored, so the
     * import does not interrupt loading.
     */
    private class RealtorsSearchResponseListener implements APIResponseListener {
        @Override
        public void onResponse(String response) {


            try {


                JsonParser<Individual> parser = new JsonParser<>(Individual.class, CREAUtils.getDateFormat(LoadingActivity.this));

                Individual individual = parser.parse(response);
                if (individual != null) {
                    RealtorDatabaseUtil.StoreMyRealtor(LoadingActivity.this, individual);
                }

            } catch (Exception e) {

            }


        }
    }


    /**
     * Starts a one-shot timer once per activity. If the retry button is not showing after 10 s,
     * the slow-connection notice is appended to the status. The TimerTask runs on the timer's own
     * thread, so the text change is posted to the UI thread.
     */
    private void startTimer() {
        if (connTimer == null) {
            connTimer = new Timer();
            final Runnable Timer_Tick = new Runnable() {
                public void run() {
                    if (retryButton.getVisibility() != View.VISIBLE) {
                        currentLoadingErrorMessage = "\n"+GetString(R.string.loading_status_internet_slow, "4191");
                        loadingStatus.setText(currentLoadingMessage + currentLoadingErrorMessage);
                    }

                }
            };

            if (connSchedule != null) {
                connSchedule.cancel();
                connSchedule = null;
            }

            connSchedule = new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    runOnUiThread(Timer_Tick);
                }
            };

            connTimer.schedule(connSchedule, 10000);
        }

    }

    /**
     * Returns the downloaded string for the key when it exists and is non-empty. Otherwise it
     * switches the resources locale to English for language 0, or French for any other value, and
     * reads the bundled string. That locale stays set on these resources for later lookups.
     */
    private String GetString(int resourceID, String key) {
        // Lets get translated texts
        String cachedstring;
        if (key != null && !key.isEmpty()) {
            cachedstring = CREAUtils.getStringByResourceID(LoadingActivity.this, key);
            if (!cachedstring.isEmpty()) {
                return cachedstring;
            }
        }

        //If not, get it from static strings
        if (CREAPreference.getInstance(this).getDefaultLanguage() == 0) {
            Locale locale = new Locale("en");
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);

            return getResources().getString(resourceID);
        } else {
            Locale locale = new Locale("fr");
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);

            return getResources().getString(resourceID);
        }
    }

    /**
     * Cancelling the timer stops its pending task from touching views after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (connTimer != null) {
            connTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
