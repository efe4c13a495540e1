/*
 * Shows an untitled prompt with Cancel and OK buttons and forwards each click to the
 * DialogListener given at construction.
 */
package ca.solredor.realtor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.DialogListener;

public class DialogSigninToFavorateMore extends Dialog {

    private Context mContext;
    private DialogListener mListener;

    public DialogSigninToFavorateMore(Context context, DialogListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_signin_to_favo_more);
        // The buttons only notify the listener and never dismiss this dialog themselves, so
        // closing it is left to the listener. A null listener makes both clicks do nothing.
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogCancelled();
                }
            }
        });
        findViewById(R.id.dialog_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogAccepted();
                }
            }
        });
    }
}
