/*
 * A toolbar account button. It inflates one layout, caches its icon and resource text view, and
 * switches label, icon and background among four states. init looks up the children, applies the
 * current state and only then adds the inflated view. setState uses every cached view, so it must
 * not run before init has finished.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.solredor.realtor.R;

public class CREASigninAccountButton extends LinearLayout {


    private ImageView iv;
    private CREAResourceTextView tv;
    private View view;
    /**
     * Starts as GUEST, and init applies it, so a new button shows the guest label and icon before
     * any setState call.
     */
    private STATE state = STATE.GUEST;

    public enum STATE {
        LOGGEDIN,
        GUEST,
        MYSTUFF_LOGGEDIN,
        MYSTUFF_GUEST
    }

    public CREASigninAccountButton(Context context) {
        super(context);
        init(context);
    }

    public CREASigninAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CREASigninAccountButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this as the parent for layout parameters but not attached; it is added
        // explicitly at the end of init.
        view = inflater.inflate(R.layout.view_account_button, this, false);

        iv = (ImageView) view.findViewById(R.id.view_account_iv);
        tv = (CREAResourceTextView) view.findViewById(R.id.view_account_tv);

        // Must come after the lookups above, because setState dereferences iv, tv and view.
        setState(state);

        addView(view);
    }

    public void setState(STATE state) {
        this.state = state;
        // Both MYSTUFF states share one label id and the gray background and differ only in the
        // filled or unfilled icon; a null state throws NullPointerException here.
        switch (this.state) {
            case LOGGEDIN:
                // The label is fetched through the text view's resource lookup, so it shows
                // whatever the resource database holds for this id.
                tv.setResourceId("2487");
                iv.setImageResource(R.drawable.ic_toolbar_account);
                iv.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.toolbar_account_signin_btn_selector);
                break;
            case GUEST:
                tv.setResourceId("2443");
                iv.setImageResource(R.drawable.ic_toolbar_sign_in);
                iv.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.toolbar_account_signin_btn_selector);
                break;
            case MYSTUFF_GUEST:
                tv.setResourceId("1665");
                iv.setImageResource(R.drawable.ic_my_stuff_unfilled);
                iv.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.toolbar_account_signin_btn_selector_gray);
                break;
            case MYSTUFF_LOGGEDIN:
                tv.setResourceId("1665");
                iv.setImageResource(R.drawable.ic_my_stuff_filled);
                iv.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.toolbar_account_signin_btn_selector_gray);
                break;
        }
        // Requests a redraw after the state's label, icon and background have all been changed.
        invalidate();
    }
}
