/*
 * Shows a title-less dialog built from the dialog_favourite_reach_limit layout and turns its two
 * button clicks into calls on the DialogListener given to the constructor. The cancel button maps
 * to onDialogCancelled and the ok button to onDialogAccepted.
 */
package ca.solredor.realtor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.DialogListener;

public class DialogFavouriteLimitReached extends Dialog
{
    private DialogListener  mListener;
    private Context         mContext;

    public DialogFavouriteLimitReached(Context context, DialogListener listener)
    {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_favourite_reach_limit);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A null listener is allowed, and the click is then ignored. Neither handler
                // dismisses the dialog itself.
                if (mListener != null)
                    mListener.onDialogCancelled();
            }
        });
        findViewById(R.id.dialog_btn_ok).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                    mListener.onDialogAccepted();
            }
        });
    }

}
