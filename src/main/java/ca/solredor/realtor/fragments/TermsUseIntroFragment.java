/*
 * Shows terms-of-use text and enables Accept only once the text has been scrolled to its end.
 * getTermsUseIntroFragment stores the options as arguments, and onCreateView reads them through
 * getArgs before building the view. The text comes from the layout, or from the resId argument
 * when one is set, and is rendered as HTML. Below KitKat the end is detected on touch-up,
 * otherwise by a ViewTreeObserver scroll listener that onDestroyView removes. Reaching the end
 * hides the warning bar, notifies the TermsOfUseViewListener and enables Accept. Accept and
 * Decline reach the host only if it implements TermsAcceptDeclineListener, and analytics labels
 * depend on the caller class and the consumer's login type.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;

public class TermsUseIntroFragment extends Fragment
{
    /**
     * Argument keys written by the factories and read back by getArgs.
     */
    private static final String TOU_RESOURCE_ID = "tou_resource_id";
    private static final String TOU_SHOW_ACCEPT = "tou_show_accept";
    private static final String TOU_SHOW_DECLINE = "tou_how_decline";
    private static final String TOU_CALLER_TAG = "tou_caller_tag";
    private static final String TOU_EXTRA = "tou_extra";
    private TextView txtTermsOfUse;
    private ScrollView scrollViewText;
    private LinearLayout redWarningBar;
    private TermsOfUseViewListener mListener;
    private SocialFooterInterface footerInterface;
    private CREAResourceButton acceptButton;
    private CREAResourceButton cancelButton;
    private TermsAcceptDeclineListener acceptDeclineListener;
    private boolean showAccept;
    private boolean showDecline;
    private Class<?> callerClass;
    private Bundle extra;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Set only for a current consumer whose provider matches the SITE login type; otherwise it
     * stays false, so Accept logs the plain "terms of use accepted" event.
     */
    private boolean isIntroTOS;
    /**
     * Empty unless getArgs reads a resource string; empty means the layout's own text is shown.
     */
    String resId = "";

    public TermsUseIntroFragment()
    {
    }

    /**
     * With no arguments, every option keeps its default: both buttons hidden, no caller class and
     * no extra.
     */
    public void getArgs()
    {
        Bundle args = getArguments();
        if (args == null)
            return;
        resId = args.getString(TOU_RESOURCE_ID);
        showAccept = args.getBoolean(TOU_SHOW_ACCEPT, false);
        showDecline = args.getBoolean(TOU_SHOW_DECLINE, false);
        callerClass = (Class<?>) args.getSerializable(TOU_CALLER_TAG);
        extra = args.getBundle(TOU_EXTRA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_terms_use, container, false);
        getArgs();
        Consumer consumer = Consumer.getCurrent(getActivity());
        // Sign-up callers always log the standard screen. Other callers log a screen only when a
        // consumer with a provider is current, and the choice also sets isIntroTOS.
        if (callerClass != null && SignUpFragment.class.equals(callerClass)) {
            CREAAnalytics.getInstance(getActivity()).screen("Standard Terms of Use/Privacy Policy");
        } else if (consumer != null && consumer.socialProviders != null) {
            if (consumer.socialProviders.equals(CreaLoginManager.CreaAccountLoginType.SITE.getGigyaType())) {
                CREAAnalytics.getInstance(getActivity()).screen("Standard Terms of Use/Privacy Policy");
                isIntroTOS = true;
            } else {
                CREAAnalytics.getInstance(getContext()).screen("SM Terms Of Use/Privacy Policy");
                isIntroTOS = false;
            }
        }
        initView(returnView);
        initListeners();
        setupUI();
        return returnView;
    }

    private void initView(View view)
    {
        scrollViewText = (ScrollView) view.findViewById(R.id.terms_of_use_scrollview);
        redWarningBar = (LinearLayout) view.findViewById(R.id.red_warning_bar);
        txtTermsOfUse = ((TextView) view.findViewById(R.id.text_terms_of_use));
        String rawHtmlText = txtTermsOfUse.getText().toString();
        // Replace slash n with <BR> to make new lines
        rawHtmlText = rawHtmlText.replace("\\n", "<BR>");
        // A non-empty resId replaces the layout text entirely, so the \n to <BR> conversion
        // applies only to the layout text.
        if (!resId.equals(""))
        {
            rawHtmlText = resId;
        }
        txtTermsOfUse.setText(Html.fromHtml(rawHtmlText));
        acceptButton = (CREAResourceButton) view.findViewById(R.id.terms_button_agree);
        cancelButton = (CREAResourceButton) view.findViewById(R.id.terms_button_decline);
    }

    private void initListeners()
    {
        // Before KitKat the end is checked only when a touch is released, not while the content is
        // flinging.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            scrollViewText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // The distance from the visible bottom to the end of the last child. For
                        // example, a child bottom of 2000 with a height of 800 and scrollY of 1200
                        // gives 0. Only an exact 0 counts as reaching the end.
                        View view = scrollViewText.getChildAt(scrollViewText.getChildCount() - 1);
                        int diff = (view.getBottom() - (scrollViewText.getHeight() + scrollViewText.getScrollY()));
                        if (diff == 0)
                        {
                            redWarningBar.setVisibility(View.GONE);
                            if (mListener != null)
                                mListener.onTermsOfUseScrolled();
                            acceptButton.setEnabled(true);
                        }
                        // Every ACTION_UP is consumed here, whether or not the end was reached;
                        // other actions still reach the ScrollView.
                        return true;
                    }
                    return false;
                }
            });
        }
        else
        {
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged()
                {
                    // Runs on every scroll change, so the end callback and enabling Accept can
                    // repeat while the view rests at the bottom.
                    int diff = (scrollViewText.getChildAt(scrollViewText.getChildCount() - 1).getBottom() - (scrollViewText
                            .getScrollY() + scrollViewText.getHeight()));
                    if (diff == 0)
                    {
                        redWarningBar.setVisibility(View.GONE);
                        if (mListener != null)
                            mListener.onTermsOfUseScrolled();
                        acceptButton.setEnabled(true);
                    }
                }
            };
            // The listener is registered on the shared tree observer and is removed in
            // onDestroyView.
            scrollViewText.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (acceptDeclineListener != null)
                {
                    // The host is notified first, then the intro is marked as shown. Accept
                    // analytics fire only when the caller is neither LoginFragment nor
                    // SignUpFragment.
                    acceptDeclineListener.termsAccepted(callerClass, extra);
                    CREAPreference.getInstance(getContext()).introShown(true);
                    if (!(LoginFragment.class.equals(callerClass) || SignUpFragment.class.equals(callerClass))) {
                        if (isIntroTOS) {
                            CREAAnalytics.getInstance(getContext()).event("login", "legal", "click", "standard terms of use/privacy policy accepted");
                        } else {
                            CREAAnalytics.getInstance(getContext()).event("login", "legal", "click", "terms of use accepted");
                        }
                    }

                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (acceptDeclineListener != null)
                    acceptDeclineListener.termsDeclined();
                // The decline event is logged even when no host listener is attached.
                CREAAnalytics.getInstance(getContext()).event("login", "consumer login", "click", "terms of use canceled or rejected");

            }
        });
    }

    private void setupUI()
    {
        // Accept starts disabled whatever its visibility, and only the scroll-to-end check enables
        // it.
        acceptButton.setVisibility(showAccept ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(showDecline ? View.VISIBLE : View.GONE);
        acceptButton.setEnabled(false);

        acceptButton.setText(CREAUtils.getStringByResourceID(getActivity(), "1097", R.string.accept));
        if (CREAUtils.isTablet(getContext())) {
            // On tablets the decline label is a fixed English string instead of a resource lookup.
            cancelButton.setText("Decline");
        }
        // The footer is hidden only when the host implements SocialFooterInterface.
        if (footerInterface != null)
            footerInterface.setFooterState(SocialFooterInterface.FOOTER_STATE.GONE);
    }

    /**
     * Shows the text only: Accept and Decline are hidden and callerClass stays null.
     */
    public static TermsUseIntroFragment getTermsUseIntroFragment(String resourceID)
    {
        TermsUseIntroFragment fragment = new TermsUseIntroFragment();
        Bundle args = new Bundle();
        args.putString(TOU_RESOURCE_ID, resourceID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller class and extra are returned unchanged through termsAccepted, so the host can
     * resume whichever flow opened the terms.
     */
    public static TermsUseIntroFragment getTermsUseIntroFragment(String resourceID, boolean showAccept, boolean showDecline, Class<?> callerClass, Bundle extra)
    {
        TermsUseIntroFragment fragment = new TermsUseIntroFragment();
        Bundle args = new Bundle();
        args.putString(TOU_RESOURCE_ID, resourceID);
        args.putBoolean(TOU_SHOW_ACCEPT, showAccept);
        args.putBoolean(TOU_SHOW_DECLINE, showDecline);
        args.putSerializable(TOU_CALLER_TAG, callerClass);
        args.putBundle(TOU_EXTRA, extra);
        fragment.setArguments(args);
        return fragment;
    }

    public void setScrollListener(TermsOfUseViewListener listener)
    {
        mListener = listener;
    }

    public interface TermsOfUseViewListener
    {
        public void onTermsOfUseScrolled();
    }

    public interface TermsAcceptDeclineListener
    {
        void termsAccepted(Class<?> callerClass, Bundle extra);

        void termsDeclined();
    }

    @Override
    public void onDestroyView()
    {
        // Guarded because the listener exists only on KitKat and later.
        if (scrollChangedListener != null && scrollViewText != null)
        {
            scrollViewText.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Unlike the other fragments, a host without these interfaces is accepted silently. Accept
        // then does nothing, and the footer keeps its current state.
        if (context instanceof TermsAcceptDeclineListener)
            acceptDeclineListener = (TermsAcceptDeclineListener) context;

        if (context instanceof SocialFooterInterface)
            footerInterface = (SocialFooterInterface) context;
    }
}
