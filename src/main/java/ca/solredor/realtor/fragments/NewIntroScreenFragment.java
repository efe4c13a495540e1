/*
 * Shows a one-page feature introduction, logs a screen view and, when the stored default language
 * is 1, swaps the layout's picture for the intro_picture_fr drawable. onAttach stores the host
 * activity as the IntroScreenPresenter, so it must run before the button is clicked; the click
 * clears the second-run flag and asks that presenter to move on to the HOME screen.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.IntroScreenActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.IntroScreenPresenter;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.views.CREAResourceButton;

/**
 * Fragment to manage the new feature explanation screen.
 */
public class NewIntroScreenFragment extends BaseFragment {

    private CREAResourceButton nextButton;
    private IntroScreenPresenter<IntroScreenActivity.INTRO_SCREENS> presenter;
    ImageView introPic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        CREAAnalytics.getInstance(getActivity()).screen("Now with Commercial Listings");
        View view = inflater.inflate(R.layout.fragment_new_intro_screen, container, false);

        this.introPic = (ImageView) view.findViewById(R.id.intro_picture);
        // The layout's own picture stays for every other language value; only the value 1 replaces
        // it.
        if (CREAPreference.getInstance(getContext()).getDefaultLanguage() == 1) {
            this.introPic.setImageDrawable(getResources().getDrawable(R.drawable.intro_picture_fr));
        }

        nextButton = (CREAResourceButton) view.findViewById(R.id.intro_screen_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written only when it is currently set, so later runs skip the
                // preference write.
                if (CREAPreference.getInstance(getContext()).isSecondRun()) {
                    CREAPreference.getInstance(getContext()).setSecondRun(false);
                }
                // Passes this fragment's class and a null second argument, leaving the screen
                // change to the host activity.
                presenter.presentScreen(NewIntroScreenFragment.class, null, IntroScreenActivity.INTRO_SCREENS.HOME);
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not an IntroScreenPresenter fails here at attach time with a message
            // naming the host, rather than later on the first click.
            presenter = (IntroScreenPresenter<IntroScreenActivity.INTRO_SCREENS>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IntroScreenPresenter<IntroScreenActivity.SCREENS>");
        }

    }
}
