/*
 * Shows three video thumbnails with titles, plus a link card, drawn from selling and buying
 * resource arrays. initArrays loads the arrays and three fixed indexes once per instance, before
 * initView uses those indexes to fill the thumbnails. Tapping a thumbnail starts
 * HowRealtorsActivity with a video type, the index and its title. The card starts the same
 * activity with no extras. This is the framework android.app.Fragment, not the support one.
 */
package ca.solredor.realtor.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.HowRealtorsActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceTextView;

public class RealtorsHelpFragment extends Fragment {
    private static String TAG = RealtorsHelpFragment.class.getSimpleName();
    private FrameLayout mThumb1, mThumb2, mThumb3;
    private ImageView mThumbImage1, mThumbImage2, mThumbImage3;
    private CREAResourceTextView mThumbTitle1, mThumbTitle2, mThumbTitle3;
    private CardView mHowRealtorsLink;
    private String[] mTitlesSelling;
    private String[] mTitlesBuying;
    private int[] mImagesSelling;
    private int[] mImagesBuying;
    /**
     * Guards initArrays so the arrays and indexes load only once per fragment instance and carry
     * over when the view is created again.
     */
    private boolean arraysInitialized;
    /**
     * Indexes into the selling arrays for thumbnails 1 and 3; mSelectedBuying1 indexes the buying
     * arrays for thumbnail 2.
     */
    private int mSelectedSelling1;
    private int mSelectedSelling2;
    private int mSelectedBuying1;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_realtors_help, container, false);
        // Must run before initView, which indexes the arrays with the chosen positions.
        initArrays();

        initView(rootView);
        initListeners();

        return rootView;
    }

    private void initView(View rootView) {
        mThumb1 = (FrameLayout) rootView.findViewById(R.id.how_realtors_link1);
        mThumb2 = (FrameLayout) rootView.findViewById(R.id.how_realtors_link2);
        mThumb3 = (FrameLayout) rootView.findViewById(R.id.how_realtors_link3);

        mThumbImage1 = (ImageView) rootView.findViewById(R.id.how_realtors_thumb1);
        mThumbImage2 = (ImageView) rootView.findViewById(R.id.how_realtors_thumb2);
        mThumbImage3 = (ImageView) rootView.findViewById(R.id.how_realtors_thumb3);

        mThumbTitle1 = (CREAResourceTextView) rootView.findViewById(R.id.how_realtors_title1);
        mThumbTitle2 = (CREAResourceTextView) rootView.findViewById(R.id.how_realtors_title2);
        mThumbTitle3 = (CREAResourceTextView) rootView.findViewById(R.id.how_realtors_title3);

        mHowRealtorsLink = (CardView) rootView.findViewById(R.id.how_realtors);

        // Thumbnail 1 takes selling entry 0, thumbnail 2 buying entry 1 and thumbnail 3 selling
        // entry 2. This needs at least three selling and two buying entries in each pair of
        // arrays.
        mThumbImage1.setImageResource(mImagesSelling[mSelectedSelling1]);
        mThumbImage2.setImageResource(mImagesBuying[mSelectedBuying1]);
        mThumbImage3.setImageResource(mImagesSelling[mSelectedSelling2]);

        // The title strings go to setResourceId as they are; the same strings are sent as the
        // video title extra on tap.
        mThumbTitle1.setResourceId(mTitlesSelling[mSelectedSelling1]);
        mThumbTitle2.setResourceId(mTitlesBuying[mSelectedBuying1]);
        mThumbTitle3.setResourceId(mTitlesSelling[mSelectedSelling2]);

    }

    private void initListeners() {
        mThumb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), HowRealtorsActivity.class);
                // Type 1 pairs with a selling index, while thumbnail 2 sends type 0 with a buying
                // index, so the type tells which array the index refers to.
                in.putExtra("how_realtors_video_type", 1);
                in.putExtra("how_realtors_video", mSelectedSelling1);
                in.putExtra("how_realtors_video_title", mTitlesSelling[mSelectedSelling1]);
                startActivity(in);
                CREAAnalytics.getInstance(getActivity()).screen("How REALTORS\u00ae" + " Help video played");
            }
        });

        mThumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), HowRealtorsActivity.class);
                in.putExtra("how_realtors_video_type", 0);
                in.putExtra("how_realtors_video", mSelectedBuying1);
                in.putExtra("how_realtors_video_title", mTitlesBuying[mSelectedBuying1]);
                startActivity(in);
                CREAAnalytics.getInstance(getActivity()).screen("How REALTORS\u00ae" + " Help video played");
            }
        });

        mThumb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), HowRealtorsActivity.class);
                in.putExtra("how_realtors_video_type", 1);
                in.putExtra("how_realtors_video", mSelectedSelling2);
                in.putExtra("how_realtors_video_title", mTitlesSelling[mSelectedSelling2]);
                startActivity(in);
                CREAAnalytics.getInstance(getActivity()).screen("How REALTORS\u00ae" + " Help video played");
            }
        });

        mHowRealtorsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are sent, so the activity gets no video type, index or title from this
                // card.
                Intent intent = new Intent(getActivity(), HowRealtorsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initArrays() {
        if (!arraysInitialized) {
            mTitlesSelling = getActivity().getResources().getStringArray(R.array.hrh_selling_title);
            mTitlesBuying = getActivity().getResources().getStringArray(R.array.hrh_buying_title);
            // The thumb arrays hold resource names, which CREAUtils.getResourceIdList turns into
            // the ids used by setImageResource.
            mImagesSelling = CREAUtils.getResourceIdList(getActivity(), getActivity().getResources().getStringArray(R.array.hrh_selling_thumb));
            mImagesBuying = CREAUtils.getResourceIdList(getActivity(), getActivity().getResources().getStringArray(R.array.hrh_buying_thumb));

            // Fixed picks: selling entries 0 and 2 and buying entry 1; no other code here changes
            // them.
            mSelectedSelling1 = 0;
            mSelectedSelling2 = 2;
            mSelectedBuying1 = 1;
            arraysInitialized = true;
        }
    }
}
