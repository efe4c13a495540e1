/*
 * Pages through intro screens: all four (home, search, mortgage, terms), the first three without
 * terms, or the terms page alone, as set by the constructor flags. Pages are added and removed
 * directly through the fragment manager. getItem makes a fresh fragment on every call and keeps
 * the latest one of each kind in a field, and saveMortgageDefaults works on the stored mortgage
 * one.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import ca.solredor.realtor.fragments.IntroScreenFragment;

public class IntroScreensAdapter extends FragmentPagerAdapter {
    private final int INTRO_SCREENS = 4;
    private IntroScreenFragment mHomeScreen;
    private IntroScreenFragment mSearchScreen;
    private IntroScreenFragment mMortgageScreen;
    private IntroScreenFragment mTermsScreen;
    private FragmentManager mFragmentManager;

    private boolean showTermsAndConditionPage = true;
    private boolean mOnlyShowTerms = false;


    public IntroScreensAdapter(FragmentManager fm, Context context) {
        super(fm);
        mFragmentManager = fm;
    }

    public IntroScreensAdapter(FragmentManager fm, Context context, boolean showTermsAndConditionPage) {
        super(fm);
        mFragmentManager = fm;
        this.showTermsAndConditionPage = showTermsAndConditionPage;
    }

    public IntroScreensAdapter(FragmentManager fm, Context context, boolean showTermsAndConditionPage, boolean onlyShowTerms) {
        super(fm);
        mFragmentManager = fm;
        this.showTermsAndConditionPage = showTermsAndConditionPage;
        this.mOnlyShowTerms = onlyShowTerms;
    }

    @Override
    public int getCount() {
        // Only-terms wins over the other flag. (show, only) of (true, false) gives 4, (either,
        // true) gives 1, and (false, false) gives 3, so position 3 is asked for only when terms
        // are shown with the other screens.
        return showTermsAndConditionPage & !mOnlyShowTerms ? INTRO_SCREENS : mOnlyShowTerms ? 1 : INTRO_SCREENS - 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Builds a new fragment on each call and adds it to the container view; commit schedules
        // the transaction rather than running it at once.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment = getItem(position);
        transaction.add(container.getId(), fragment, fragment.getTag());
        transaction.commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem never reattaches a page, so a page left is removed, not detached.
        mFragmentManager.beginTransaction().remove((Fragment) object).commit();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // In only-terms mode the single page, at position 0, is the terms screen.
                if (mOnlyShowTerms) {
                    mTermsScreen = IntroScreenFragment.newInstance(IntroScreenFragment.INTRO_SCREEN.TERMS_COND);
                    return mTermsScreen;
                } else {
                    mHomeScreen = IntroScreenFragment.newInstance(IntroScreenFragment.INTRO_SCREEN.HOME);
                    return mHomeScreen;
                }
            case 1:
                mSearchScreen = IntroScreenFragment.newInstance(IntroScreenFragment.INTRO_SCREEN.SEARCH);
                return mSearchScreen;
            case 2:
                mMortgageScreen = IntroScreenFragment.newInstance(IntroScreenFragment.INTRO_SCREEN.MORTGAGE);
                return mMortgageScreen;
            case 3:
                mTermsScreen = IntroScreenFragment.newInstance(IntroScreenFragment.INTRO_SCREEN.TERMS_COND);
                return mTermsScreen;
            default:
                return IntroScreenFragment.newInstance(IntroScreenFragment.INTRO_SCREEN.HOME);
        }
    }

    /**
     * Needs getItem to have made the mortgage page at position 2 first, since mMortgageScreen is
     * null until then. It acts on the most recently made mortgage fragment.
     */
    public void saveMortgageDefaults() {
        mMortgageScreen.saveMortgageDefaults();
    }

}
