package ca.solredor.realtor.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Asks the user to rate the app: rate opens the app's store page, later asks again three home
 * screen starts from now, never leaves it. HomeActivity shows it on the third start.
 */
public class DialogRateApp {

    private final Context mContext;

    public DialogRateApp(Context context) {
        mContext = context;
    }

    public void show() {
        CREAAnalytics.getInstance(mContext).event("Asked to Rate the App", "other", "click", "asked to rate the app");
        new MaterialDialog.Builder(mContext)
                .title(R.string.rate_app_title)
                .content(R.string.rate_app_message)
                .positiveText(R.string.rate_app_rate)
                .neutralText(R.string.rate_app_later)
                .negativeText(R.string.rate_app_never)
                .positiveColorRes(R.color.colorAccent)
                .neutralColor(Color.GRAY)
                .negativeColor(Color.GRAY)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CREAUtils.goToAppStore(mContext);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog comes when the counter reaches 3, so starting it again from 0
                        // brings it back after three more starts.
                        CREAPreference.getInstance(mContext).setHomeLaunchCounter(0);
                    }
                })
                // Rate and never need nothing stored: the counter only grows past 3 from now on.
                .show();
    }
}
