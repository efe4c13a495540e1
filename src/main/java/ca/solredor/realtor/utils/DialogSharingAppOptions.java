/*
 * Offers four ways to share the app: SMS, email, Twitter and Facebook. onCreate builds the
 * untitled layout, and init wires each option to onClick, which runs the chosen share routine and
 * then dismisses this dialog. The Twitter option is made visible only when the device holds an
 * account of the matching type. That option opens a second dialog for composing a tweet limited to
 * TWITTER_MESSAGE_MAXIMUM_LENGTH characters, then hands the text to a web intent.
 */
package ca.solredor.realtor.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.realtor.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URLEncoder;

public class DialogSharingAppOptions extends Dialog implements View.OnClickListener {
    /**
     * Kept as an Activity because the Facebook ShareDialog is constructed from one.
     */
    private Activity context;
    private Dialog dialog;
    private View shareOptionMessages;
    private View shareOptionEmail;
    private View shareOptionTwitter;
    private View shareOptionFacebook;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Holds the last tweet text accepted from the compose dialog.
     */
    private String shareMsg;
    /**
     * Character cap for the tweet text, checked both by the live counter and by the share button.
     */
    private final int TWITTER_MESSAGE_MAXIMUM_LENGTH = 140;

    public DialogSharingAppOptions(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sharing_app_options);
        init();
    }

    /**
     * Initilize activity variables
     */
    private void init() {
        // The SDK is initialised here and again before each Facebook share.
        FacebookSdk.sdkInitialize(context);
        shareOptionMessages = findViewById(R.id.sharing_app_via_messages);
        shareOptionEmail = findViewById(R.id.sharing_app_via_email);
        shareOptionTwitter = findViewById(R.id.sharing_app_via_twitter);
        shareOptionFacebook = findViewById(R.id.sharing_app_via_facebook);
        AccountManager am = AccountManager.get(context);
        if (am != null) {
            Account[] accounts = am.getAccounts();
            if (accounts != null)
                for (Account ac : accounts) {
                    // Visibility is only raised here, so without a matching account the option
                    // keeps whatever visibility the layout gives it.
                    if (ac.type.equals("com.twitter.android.auth.login")) {
                        shareOptionTwitter.setVisibility(View.VISIBLE);
                    }
                }
        }
        shareOptionMessages.setOnClickListener(this);
        shareOptionEmail.setOnClickListener(this);
        shareOptionTwitter.setOnClickListener(this);
        shareOptionFacebook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses this options dialog after starting its share; the Twitter compose
        // dialog is a separate Dialog and stays on screen.
        switch (v.getId()) {
            case R.id.sharing_app_via_messages:
                sendSMSMessage();
                dismiss();
                break;
            case R.id.sharing_app_via_email:
                CREAUtils.shareTheAppViaEmail(context);
                dismiss();
                break;
            case R.id.sharing_app_via_twitter:
                shareViaTwitter();
                dismiss();
                break;
            case R.id.sharing_app_via_facebook:
                shareFacebook();
                dismiss();
                break;

        }

    }

    /**
     * Opens the sms activity with body text
     */
    private void sendSMSMessage() {
        // From KitKat on, the default SMS app can be queried, so a plain-text send intent is aimed
        // at that package. If none is set, the intent goes to any app that handles ACTION_SEND.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(context);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, CREAUtils.getStringByResourceID(context, "2313", R.string.share_app_email_body));

            if (defaultPackageName != null) {
                sendIntent.setPackage(defaultPackageName);
            }
            context.startActivity(sendIntent);
        } else {
            // Older versions use the legacy SMS view type, with the body in the sms_body extra.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", CREAUtils.getStringByResourceID(context, "2313", R.string.share_app_email_body));
            context.startActivity(intent);
        }

    }

    /**
     * Open a popup for sharing message via Twitter
     */
    private void shareViaTwitter() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_share_via_twitter, null);
        dialog.setContentView(view);
        final TextView countText = (TextView) view.findViewById(R.id.count);
        final EditText message = (EditText) view.findViewById(R.id.message);
        // The watcher is attached before the default text is set, so the counter fills in as soon
        // as setText runs. Example: 150 characters show -10 in red, and 140 show 0 in grey.
        message.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int count2 = TWITTER_MESSAGE_MAXIMUM_LENGTH - s.length();
                countText.setText("" + count2);
                if (s.length() > TWITTER_MESSAGE_MAXIMUM_LENGTH) {
                    countText.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    countText.setTextColor(context.getResources().getColor(R.color.greyTextColor));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        message.setText(CREAUtils.getStringByResourceID(context, "2312", R.string.share_app_twitter_body));

        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text over the limit is refused with a toast, and the compose dialog stays open.
                if (message.length() <= TWITTER_MESSAGE_MAXIMUM_LENGTH) {
                    shareMsg = message.getText().toString();
                    shareTwitter(shareMsg);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Error with sharing via twitter", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Share the given message via Twitter
     */
    private void shareTwitter(String msg) {
        try {
            // The message is URL-encoded as UTF-8 into the text query parameter. Any exception
            // from encoding or starting the activity is caught, and nothing opens.
            String tweetUrl = String.format("http://twitter.com/intent/tweet?text=%s", URLEncoder.encode(msg, "utf-8"));
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
            context.startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * Share the current app via facebook
     */
    private void shareFacebook() {
        FacebookSdk.sdkInitialize(context);

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(context);

        // The link content is shown only when the share dialog reports it can display links;
        // otherwise the click has no visible effect.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentDescription(context.getString(R.string.share_app_facebook_body))
                    .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                    .build();
            shareDialog.show(linkContent);
        }
    }
}
