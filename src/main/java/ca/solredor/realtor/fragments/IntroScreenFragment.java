/*
 * Builds one page of the intro flow, chosen by the INTRO_SCREEN type passed through newInstance.
 * HOME and SEARCH show a titled picture, in its _en or _fr variant according to the stored default
 * language, inside the phone or tablet image section. MORTGAGE and TERMS_COND instead show a
 * title, two buttons and a child fragment placed in the container. Both buttons only report the
 * screen type to the host activity through IntroButtonListener. For TERMS_COND the right button
 * stays disabled until the child terms fragment reports a scroll, and for MORTGAGE
 * saveMortgageDefaults asks the child to save.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

public class IntroScreenFragment extends Fragment {

    private static String TAG = "IntroScreenFragment";

    public enum INTRO_SCREEN {
        HOME,
        SEARCH,
        MORTGAGE,
        TERMS_COND
    }

    /**
     * Read from the arguments in onCreateView and passed back with every button click.
     */
    private INTRO_SCREEN mType;

    private RelativeLayout mFragmentSection;

    private CardView mImageSection;

    private LinearLayout mImageSectionTablet;

    private FrameLayout mFragmentContainer;

    private TextView mTitleFragment;

    private TextView mTitleImage;

    private ImageView mImage;

    private Button mLeftBtn;

    private Button mRightBtn;

    /**
     * The host activity, set in onAttach. Every click on the left or right button goes to it.
     */
    private IntroButtonListener mListener;

    private boolean mIsFrench;

    /**
     * The child placed in the container for MORTGAGE and TERMS_COND. It stays null for HOME and
     * SEARCH, which lets saveMortgageDefaults and the scroll hook skip those pages.
     */
    private Fragment mFragment;

    public IntroScreenFragment() {
    }

    /**
     * Stores the type in the arguments under "intro_screen_type", which is the key onCreateView
     * reads back.
     */
    public static IntroScreenFragment newInstance(INTRO_SCREEN type) {
        IntroScreenFragment fragment = new IntroScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("intro_screen_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_intro_screen, container, false);

        // True only when the stored default language value equals 1. It selects the _fr pictures
        // over the _en ones.
        mIsFrench = CREAPreference.getInstance(CreaApplication.getAppContext()).getDefaultLanguage() == 1;

        Bundle b = getArguments();
        // Without arguments mType stays null, and the switch in initView then throws a
        // NullPointerException.
        if (b != null)
            mType = (INTRO_SCREEN) b.getSerializable("intro_screen_type");

        // initView must run before initListeners, because it sets mFragment, which initListeners
        // checks before attaching the terms scroll listener.
        initView(v);
        initListeners();
        return v;
    }

    private void initView(View v) {
        mFragmentSection = (RelativeLayout)v.findViewById(R.id.intro_fragment_section);
        mImageSection = (CardView)v.findViewById(R.id.intro_image_section);
        mImageSectionTablet = (LinearLayout) v.findViewById(R.id.intro_image_section_tablet);
        mImage = (ImageView)v.findViewById(R.id.intro_image);
        mFragmentContainer = (FrameLayout)v.findViewById(R.id.intro_fragment_container);
        mLeftBtn = (Button)v.findViewById(R.id.intro_fragment_button_left);
        mRightBtn = (Button)v.findViewById(R.id.intro_fragment_button_right);
        mTitleFragment = (TextView)v.findViewById(R.id.intro_fragment_title);
        mTitleImage = (TextView)v.findViewById(R.id.intro_image_title);

        // Each case shows one section and hides the other. CREAUtils.isTablet decides whether the
        // tablet or the phone image section is the one changed, and the other variant keeps
        // whatever its layout declares.
        switch (mType) {
            case HOME:
                mTitleImage.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2307",
                                R.string.intro_screen_home_title));

                if (!mIsFrench)
                    mImage.setImageResource(R.drawable.intro_screen_home_en);
                else
                    mImage.setImageResource(R.drawable.intro_screen_home_fr);

                mFragmentSection.setVisibility(View.GONE);
                if (CREAUtils.isTablet(getActivity()))
                    mImageSectionTablet.setVisibility(View.VISIBLE);
                else
                    mImageSection.setVisibility(View.VISIBLE);

                break;
            case SEARCH:
                mTitleImage.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2348",
                                R.string.intro_screen_search_title));

                if (!mIsFrench)
                    mImage.setImageResource(R.drawable.intro_screen_search_en);
                else
                    mImage.setImageResource(R.drawable.intro_screen_search_fr);

                mFragmentSection.setVisibility(View.GONE);

                if (CREAUtils.isTablet(getActivity()))
                    mImageSectionTablet.setVisibility(View.VISIBLE);
                else
                    mImageSection.setVisibility(View.VISIBLE);

                break;
            case MORTGAGE:
                mTitleFragment.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2308",
                                R.string.intro_screen_mortgage_title));

                mLeftBtn.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2309",
                                R.string.intro_screen_mortgage_skip));

                mRightBtn.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2132",
                                R.string.intro_screen_mortgage_save));

                mFragmentSection.setVisibility(View.VISIBLE);
                if (CREAUtils.isTablet(getActivity()))
                    mImageSectionTablet.setVisibility(View.GONE);
                else
                    mImageSection.setVisibility(View.GONE);

                PreferencesMortgageCalculatorFragment fragment = new PreferencesMortgageCalculatorFragment();
                Bundle b = new Bundle();
                b.putBoolean("intro_mortgage", true);
                fragment.setArguments(b);
                // commit only schedules the transaction, so the child is attached after initView
                // returns. mFragment is kept right away so that callers can reach the instance
                // before then.
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.intro_fragment_container, fragment);
                fragmentTransaction.commit();
                mFragment = fragment;
                break;
            case TERMS_COND:
                mTitleFragment.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2310",
                                R.string.intro_screen_tc_title));

                mLeftBtn.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "2347",
                                R.string.decline));

                mRightBtn.setText(
                        CREAUtils.getStringByResourceID(
                                getActivity(),
                                "4",
                                R.string.accept));

                //set disabled button
                mRightBtn.setEnabled(false);

                mFragmentSection.setVisibility(View.VISIBLE);
                if (CREAUtils.isTablet(getActivity()))
                    mImageSectionTablet.setVisibility(View.GONE);
                else
                    mImageSection.setVisibility(View.GONE);

                TermsUseIntroFragment fragmentTerms = new TermsUseIntroFragment();
                FragmentTransaction fragmentTransactionTerms = getChildFragmentManager().beginTransaction();
                fragmentTransactionTerms.replace(R.id.intro_fragment_container, fragmentTerms);
                fragmentTransactionTerms.commit();
                mFragment = fragmentTerms;
                break;
        }
    }

    private void initListeners() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the current screen type, so one listener can serve every intro
                // page.
                mListener.onLeftButtonClick(mType);
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRightButtonClick(mType);
            }
        });

        // Only the terms child gets a scroll hook. The listener is set on the instance even though
        // its transaction may not have run yet.
        if (mFragment != null && mFragment instanceof TermsUseIntroFragment) {
            ((TermsUseIntroFragment) mFragment)
                    .setScrollListener(new TermsUseIntroFragment.TermsOfUseViewListener() {
                        @Override
                        public void onTermsOfUseScrolled() {
                            // Once enabled, the right button stays enabled for the life of this
                            // view.
                            mRightBtn.setEnabled(true);
                        }
                    });
        }
    }

    public void saveMortgageDefaults() {
        // Does nothing unless this page is MORTGAGE and its view has been built. The cast holds
        // because the MORTGAGE case always stores a PreferencesMortgageCalculatorFragment in
        // mFragment.
        if (mType == INTRO_SCREEN.MORTGAGE && mFragment != null) {
            ((PreferencesMortgageCalculatorFragment)mFragment).onSaveClick();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IntroButtonListener; otherwise attaching fails with
            // a ClassCastException that names the activity.
            mListener = (IntroButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IntroButtonListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host activity. Each call carries the INTRO_SCREEN of the page whose left
     * or right button was pressed.
     */
    public interface IntroButtonListener {
        void onLeftButtonClick(INTRO_SCREEN type);
        void onRightButtonClick(INTRO_SCREEN type);
    }
}
