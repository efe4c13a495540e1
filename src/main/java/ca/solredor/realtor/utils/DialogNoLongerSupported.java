/*
 * Shows a full-screen, title-less notice with a close control and a button whose label is loaded
 * in English or French, depending on the stored default language. Both controls only report to the
 * listener: close as cancelled and the button as accepted. Neither one dismisses the dialog, so
 * closing it is left to the listener. onStart stretches the window to the whole screen each time
 * the dialog starts.
 */
package ca.solredor.realtor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.DialogListener;
import ca.solredor.realtor.views.CREAResourceButton;

import java.util.Locale;

public class DialogNoLongerSupported extends Dialog {

    private final Context mContext;
    private final DialogListener mListener;

    public DialogNoLongerSupported(Context context, DialogListener listener) {
        super(context, R.style.AppTheme_FullScreenDialog);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_longer_supported);

        findViewById(R.id.no_longer_supported_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogCancelled();
            }
        });

        final CREAResourceButton button = (CREAResourceButton) findViewById(R.id.no_longer_supported_show_new_app);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogAccepted();
            }
        });

        // The label is looked up once at creation, so a language change while the dialog is open
        // does not update it.
        button.setText(getShowNewAppText());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied in onStart, each time the dialog is shown, so the window fills both width and
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private String getShowNewAppText() {
        // A stored value of 0 selects English; any other value selects French.
        final String languageToLoad = CREAPreference.getInstance(mContext).getDefaultLanguage() == 0 ? "en" : "fr";
        final Configuration config = new Configuration();
        config.locale = new Locale(languageToLoad);
        // This changes the configuration of mContext's Resources, so later string lookups through
        // them also use this locale, not just this label.
        mContext.getResources().updateConfiguration(config, null);
        return mContext.getResources().getString(R.string.no_longer_supported_show_new_app);
    }
}
