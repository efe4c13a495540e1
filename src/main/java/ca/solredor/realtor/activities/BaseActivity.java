/*
 * Serves as the base for the app's screens, giving each one the same lifecycle handling. On create
 * it configures and starts analytics and locks phones to portrait. Between onResume and onPause it
 * is an EventBus subscriber and counts as foreground for analytics, and on pause it also cancels
 * its pending API requests. It answers global API errors with toasts, the location settings result
 * with a log or toast, and disabled location services with a dialog. It also shows a tooltip
 * overlay that the back button hides, and can capture the screen to a PNG and hand it to a mail
 * chooser.
 */
package ca.solredor.realtor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.DatabaseHelper;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.TooltipView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.ERROR_CODES;
import com.lanneto.joomo.location.LocationUtils;
import com.squareup.seismic.ShakeDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the global API error and location popup listener callbacks so every subclass inherits
 * them; the database helper type comes from the OrmLiteBaseActivity type parameter.
 */
public class BaseActivity extends OrmLiteBaseActivity<DatabaseHelper> implements ShakeDetector.Listener, APIResponseGlobalErrorListener, LocationUtils.LocationPopupListener {

    private static String TAG = "BaseActivity";
    /**
     * Set by the first non-debug tooltip and never cleared in this class, so each activity
     * instance shows at most one such tooltip; onBackPressed also reads it.
     */
    private boolean mTooltipShown;
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics are configured and started on every activity creation, not once per process.
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .build();
        Analytics.getConfiguration().addClient(myPublisherConfig);
        Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(20500);
        Analytics.getConfiguration().setApplicationName("REALTOR.ca");
        Analytics.start(this);


        // Phones are locked to portrait except in PropertyGalleryActivity; tablets keep free
        // rotation.
        if (!CREAUtils.isTablet(this) && !(this instanceof PropertyGalleryActivity))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, requestCode + "");
        // Only request code 37 is handled. For it, any result other than OK or CANCELED falls
        // through silently, and every other request code is only logged.
        switch (requestCode) {
            case 37:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        //  All required changes were successfully made
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        //the user was asked to change settings, but chose not to
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        Toast.makeText(BaseActivity.this, "Certain parts of the app will not work without enabling location services", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause; EventBus throws if the same
        // subscriber registers twice, so the two calls must stay in matching lifecycle callbacks.
        EventBus.getDefault().register(this);
        Analytics.notifyEnterForeground();
        Analytics.getConfiguration().setUsagePropertiesAutoUpdateInterval(180); //set an interval in seconds if you want usage properties to autoupdate every "x" seconds

    }

    @Override
    protected void onPause() {
        super.onPause();
        CreaApplication app = (CreaApplication) getApplication();
        // Pending API requests for this activity are cancelled when it pauses, using the manager
        // created in CreaApplication.onCreate; the cast assumes the application class is
        // CreaApplication.
        app.getCreaAPIManager().cancelRequest(this);
        Analytics.notifyExitForeground();


        Analytics.notifyUxActive();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Because the subscription is sticky, registration in onResume makes EventBus deliver the
     * latest posted sticky CreaEvent at once on the main thread, followed by later posts as they
     * arrive.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CreaEvent event) {
        if (event instanceof CreaLoginManager.LogoutEvent) {
            event.getCode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void hearShake() {
        shakeDetector.stop();
        createDialog();
    }

    private void createDialog() {
        new MaterialDialog.Builder(this)
                .title("Don't shake me, bro!")
                .content("Would you like to email a screen shot to the developers?")
                .positiveText("Yes")
                .negativeText("no")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Toast.makeText(BaseActivity.this, "Sending screenshot", Toast.LENGTH_SHORT).show();
                        shakeDetector.start(sensorManager);
                        BaseActivity.this.captureScreen();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        shakeDetector.start(sensorManager);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        shakeDetector.start(sensorManager);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shakeDetector.start(sensorManager);
                    }
                })
                .show();
    }


    /**
     * Captures the root decor view's drawing cache as a bitmap and passes it to saveBitmap, which
     * writes it and then starts the mail chooser.
     */
    public void captureScreen() {
        View v = getWindow().getDecorView().getRootView();

        v.setDrawingCacheEnabled(true);
        saveBitmap(v.getDrawingCache());
    }

    public void saveBitmap(Bitmap bitmap) {
        // Every capture goes to the same file under the external storage Pictures folder;
        // FileOutputStream truncates it, so each capture overwrites the previous screenshot.
        String imgPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/screenshot.png";

        File imagePath = new File(imgPath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The mail is sent only after the file is written and closed; on either exception the
            // error is logged and nothing is sent.
            sendMail(imgPath);
        } catch (FileNotFoundException ex) {
            Log.e("GREC", ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.e("GREC", ex.getMessage(), ex);
        }

    }

    public void sendMail(String path) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"dev1@example.com", "dev2@example.com"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ScreenShot");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is an autogenerated mail from Example 2.0 Android App");
        // The image/png type together with EXTRA_STREAM lets the chooser offer apps that accept an
        // image attachment.
        emailIntent.setType("image/png");


        Uri myUri = Uri.parse("file://" + path);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);

        startActivity(Intent.createChooser(emailIntent, "Send screenshot via..."));
    }

    @Override
    public boolean onGlobalError(String msg, int errorCode, String response) {

        // Each known error code maps to one long toast; codes outside these six show nothing, and
        // the method returns false in every case.
        if (errorCode == ERROR_CODES.TIMEOUT.code) {
            Toast.makeText(this, "Timeout Error", Toast.LENGTH_LONG).show();
        } else if (errorCode == ERROR_CODES.NO_CONNECTION.code) {
            Toast.makeText(this, "No Connection Error", Toast.LENGTH_LONG).show();
        } else if (errorCode == ERROR_CODES.NETWORK.code) {
            Toast.makeText(this, "network Error", Toast.LENGTH_LONG).show();
        } else if (errorCode == ERROR_CODES.SERVER.code) {
            Toast.makeText(this, "Server Error", Toast.LENGTH_LONG).show();
        } else if (errorCode == ERROR_CODES.AUTH_FAILURE.code) {
            Toast.makeText(this, "Authentication Error", Toast.LENGTH_LONG).show();
        } else if (errorCode == ERROR_CODES.PARSE_ERROR.code) {
            Toast.makeText(this, "Parse Error", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Convenience overload that passes zero for both extra offsets.
     */
    public void showToolTip(View view, TooltipView.TOOLTIP_ARROW arrow, int messageId, String key, TooltipView.TooltipListener listener) {
        showToolTip(view, 0, 0, arrow, messageId, key, listener);
    }

    public void showToolTip(View view, int extraVerticalOffset, int extraHorizontalOffset, TooltipView.TOOLTIP_ARROW arrow, int messageId, String key, TooltipView.TooltipListener listener) {
        // The current layout must contain a TooltipView with the id tooltip for this lookup and
        // the cast to find the overlay.
        final TooltipView tooltip = (TooltipView) findViewById(R.id.tooltip);
        final View viewPointed = view;
        final int verticalOffset = extraVerticalOffset;
        final int horizOffset = extraHorizontalOffset;
        final TooltipView.TOOLTIP_ARROW arrowDirection = arrow;

        // Only the first call per activity instance shows anything; later calls return without
        // touching the tooltip.
        if(!mTooltipShown) {
            mTooltipShown = true;
            // The tooltip is made invisible first and positioned in a posted Runnable that runs
            // later on the UI thread, so it appears only after it has been placed against the
            // pointed view with the extra offsets.
            tooltip.setVisibility(View.INVISIBLE);
            tooltip.setTooltipMessage(messageId, key);
            tooltip.setTooltipListener(listener);
            tooltip.post(new Runnable() {
                @Override
                public void run() {
                    tooltip.showTooltip(viewPointed, verticalOffset, horizOffset, arrowDirection);
                    tooltip.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void showToolTip(View view, TooltipView.TOOLTIP_ARROW arrow, int messageId, String key, TooltipView.TooltipListener listener, boolean debug) {
        showToolTip(view, 0, 0, arrow, messageId, key, listener, debug);
    }

    /**
     * Shows the tooltip whenever debug is true, ignoring mTooltipShown and never setting it, so it
     * can repeat; onBackPressed will not hide it unless a non-debug tooltip has already set the
     * flag.
     */
    public void showToolTip(View view, int extraVerticalOffset, int extraHorizontalOffset, TooltipView.TOOLTIP_ARROW arrow, int messageId, String key, TooltipView.TooltipListener listener, boolean debug) {
        final TooltipView tooltip = (TooltipView) findViewById(R.id.tooltip);
        final View viewPointed = view;
        final int verticalOffset = extraVerticalOffset;
        final int horizOffset = extraHorizontalOffset;
        final TooltipView.TOOLTIP_ARROW arrowDirection = arrow;

            if (debug) {
                tooltip.setVisibility(View.INVISIBLE);
                tooltip.setTooltipMessage(messageId, key);
                tooltip.setTooltipListener(listener);
                tooltip.post(new Runnable() {
                    @Override
                    public void run() {
                        tooltip.showTooltip(viewPointed, verticalOffset, horizOffset, arrowDirection);
                        tooltip.setVisibility(View.VISIBLE);
                    }
                });
            }
    }

    /**
     * Hides with GONE, the state onBackPressed checks, so the next back press leaves the screen.
     */
    public void hideTooltip(){
        View tooltip = findViewById(R.id.tooltip);
        tooltip.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While the flag is set and the tooltip is not yet hidden, back hides the tooltip
        // instead of leaving the screen.
        if(mTooltipShown && findViewById(R.id.tooltip).getVisibility() != View.GONE)
            hideTooltip();
        else
            super.onBackPressed();
    }

    /**
     * Shows a white dialog with only an OK button; its text is looked up through CREAUtils by
     * resource key, and no callback is attached to closing it.
     */
    @Override
    public void onLocationServicesDisabled() {
        new MaterialDialog.Builder(BaseActivity.this)
                .content(CREAUtils.getStringByResourceID(this, "2428"))
                .positiveText(R.string.ok)
                .backgroundColor(Color.WHITE)
                .build()
                .show();
    }
}
