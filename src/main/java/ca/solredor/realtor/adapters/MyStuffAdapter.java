/*
 * Fills a recycler view with "my stuff" cards in one of two modes fixed by the constructor used.
 * In home mode every row is a fixed-size card with a coloured banner, a count badge and up to two
 * photos. In activity mode rows show a title, details and photos, and the first row becomes a
 * sign-in row for a guest. getItemViewType picks the row kind, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills it from the MyStuff list at that position; each
 * holder reports a tap by position, which the adapter turns into the item's type for the single
 * outer listener.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.model.MyStuff;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MyStuffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, held by reference. Its size is the row count and taps look items up in it by
     * position, so changes to it need to be announced to the adapter.
     */
    private List<MyStuff> mMyStuff;
    private Context mContext;
    /**
     * Card size applied to each home row's layout params; left at 0 in activity mode, where only
     * activity and sign-in rows are made.
     */
    private int cardWidth = 0;
    private int cardHeight = 0;
    /**
     * Banner colour for home cards, chosen from the saved mode; stays 0 in activity mode.
     */
    public  int bannerBgColor;

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int HOME_TYPE = 0;
    private static final int ACTIVITY_TYPE = 1;
    private static final int ACTIVITY_TYPE_LOGIN = 2;
    /**
     * Set only by the constructors; true makes every row a home card.
     */
    private boolean modeHome = false;
    OnMyStuffClickListener mOnMyStuffClickListener;


    /**
     * Outer tap callback, which receives the tapped item's type rather than its position.
     */
    public interface OnMyStuffClickListener {
        public void onMyStuffClick(MyStuff.MY_STUFF_TYPE type);
    }

    // Used by home page Adapter
    public MyStuffAdapter(Context context, List<MyStuff> myStuff, int width, int height, OnMyStuffClickListener
            listener) {
        mContext = context;
        mMyStuff = myStuff;
        cardWidth = width;
        cardHeight = height;
        modeHome = true;
        mOnMyStuffClickListener = listener;
        // Commercial mode gets its own colour, while residential and any other mode share the
        // residential colour.
        switch (CREAPreference.getInstance(mContext).getMode()) {
            case RESIDENTIAL:
                bannerBgColor = ContextCompat.getColor(mContext, R.color.myStuffResBgColor);
                break;
            case COMMERCIAL:
                bannerBgColor = ContextCompat.getColor(mContext, R.color.myStuffComBgColor);
                break;
            default:
                bannerBgColor = ContextCompat.getColor(mContext, R.color.myStuffResBgColor);
                break;
        }
    }

    // Used by Activity Page Adapter
    public MyStuffAdapter(Context context, List<MyStuff> myStuff, OnMyStuffClickListener listener) {
        mContext = context;
        mMyStuff = myStuff;
        modeHome = false;
        mOnMyStuffClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HOME_TYPE:

                // create a new view
                View homeView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_my_stuff_home, parent, false);

                // Overrides the inflated size so every home card has the width and height given to
                // the constructor.
                ViewGroup.LayoutParams params = homeView.getLayoutParams();
                params.width = cardWidth;
                params.height = cardHeight;
                homeView.setLayoutParams(params);

                // The inner listener gives a position, which is mapped to the item type at tap
                // time, so it reflects the list as it stands then.
                return new HomeViewHolder(homeView, new HomeViewHolder.OnMyStuffClickListener() {
                    @Override
                    public void onMyStuffClick(int position) {
                        if (mOnMyStuffClickListener != null) {
                            mOnMyStuffClickListener.onMyStuffClick(mMyStuff.get(position).getType());
                        }
                    }
                });
            // Inflates the sign-in row, whose holder reports taps only from its sign-in button.
            case ACTIVITY_TYPE_LOGIN:

                // create a new view
                View loginView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_my_stuff_login, parent, false);

                return new ActivityViewHolderLogin(loginView, new ActivityViewHolderLogin.OnMyStuffClickListener() {
                    @Override
                    public void onMyStuffClick(int position) {
                        if (mOnMyStuffClickListener != null) {
                            mOnMyStuffClickListener.onMyStuffClick(mMyStuff.get(position).getType());
                        }
                    }
                });
            case ACTIVITY_TYPE:

                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_my_stuff, parent, false);

                return new ActivityViewHolder(v, new ActivityViewHolder.OnMyStuffClickListener() {

                    @Override
                    public void onMyStuffClick(int position) {
                        if (mOnMyStuffClickListener != null) {
                            mOnMyStuffClickListener.onMyStuffClick(mMyStuff.get(position).getType());
                        }
                    }
                });
        }

        // Reached only for a view type other than the three getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on getItemViewType again, so each cast below matches the holder that
        // onCreateViewHolder made for the same type.
        switch (getItemViewType(position)) {
            case HOME_TYPE:
                HomeViewHolder myStuffHolder = ((HomeViewHolder) holder);
                // On a tablet in landscape, line breaks in the title become spaces so it runs on
                // one line; elsewhere the title is shown as stored.
                if (CREAUtils.isTabletLandscape(mContext)) {
                    String title = mMyStuff.get(position).getTitle().replace("\n", " ");
                    myStuffHolder.mTitle.setText(title);
                } else {
                    myStuffHolder.mTitle.setText(mMyStuff.get(position).getTitle());
                }

                // GET COUNT
                Consumer consumer = Consumer.getCurrent(mContext);
                String badgeText;
                if (mMyStuff.get(position).getType() == MyStuff.MY_STUFF_TYPE.FAVOURITES) {
                    badgeText = Integer.toString(consumer.user.Favourites.size());
                } else {
                    badgeText = Integer.toString(mMyStuff.get(position).getCount());
                }
                myStuffHolder.mBadge.setText(badgeText);
                myStuffHolder.mBanner.setBackgroundColor(bannerBgColor);
                // Three or more characters, such as "120", drop the badge text to size 11, while
                // "99" and shorter keep size 14.
                if (badgeText.length() >= 3) {
                    myStuffHolder.mBadge.setTextSize(11);
                } else {
                    myStuffHolder.mBadge.setTextSize(14);
                }

                // Load photo; if there is none, show the empty image
                if (mMyStuff.get(position).getPhotoUrls() == null || mMyStuff.get(position).getPhotoUrls().isEmpty()) {
                    myStuffHolder.mBottomimageLayout.setVisibility(View.GONE);
                    myStuffHolder.mImage1.setVisibility(View.VISIBLE);
                    myStuffHolder.mImage2.setVisibility(View.GONE);
                    myStuffHolder.mImage1.setImageResource(mMyStuff.get(position).getEmptyImageRes());
                    myStuffHolder.mImage1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else if (mMyStuff.get(position).getPhotoUrls().size() == 1) {
                    // If we just have one photo
                    myStuffHolder.mBottomimageLayout.setVisibility(View.GONE);
                    myStuffHolder.mImage1.setVisibility(View.VISIBLE);
                    myStuffHolder.mImage2.setVisibility(View.GONE);
                    myStuffHolder.mImage1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.with(mContext).load(mMyStuff.get(position).getPhotoUrls().get(0)).into(myStuffHolder.mImage1);
                } else if (mMyStuff.get(position).getPhotoUrls().size() >= 2) {
                    // If we have two or more photos
                    myStuffHolder.mBottomimageLayout.setVisibility(View.GONE);
                    myStuffHolder.mImage1.setVisibility(View.VISIBLE);
                    myStuffHolder.mImage2.setVisibility(View.VISIBLE);
                    myStuffHolder.mImage1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    myStuffHolder.mImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.with(mContext).load(mMyStuff.get(position).getPhotoUrls().get(0)).into(myStuffHolder.mImage1);
                    Picasso.with(mContext).load(mMyStuff.get(position).getPhotoUrls().get(1)).into(myStuffHolder.mImage2);
                }

                break;

            // The sign-in row has nothing to bind; its content comes from the layout.
            case ACTIVITY_TYPE_LOGIN:
                ActivityViewHolderLogin myStuffActivityHolderLogin = ((ActivityViewHolderLogin) holder);
                break;
            case ACTIVITY_TYPE:
                ActivityViewHolder myStuffActivityHolder = ((ActivityViewHolder) holder);
                myStuffActivityHolder.mTitle.setText(mMyStuff.get(position).getTitle());
                // Position 0 hides the details line. Other rows show the count, a space and the
                // details text, so a count of 3 with details "x" gives "3 x".
                if (position == 0) {
                    myStuffActivityHolder.mDetails.setVisibility(View.GONE);
                } else {
                    myStuffActivityHolder.mDetails.setText(Integer.toString(mMyStuff.get(position).getCount()) + " " + mMyStuff.get(position).getDetails());
                    myStuffActivityHolder.mDetails.setVisibility(View.VISIBLE);
                }
                // Sets the title again, replacing the one set above, with line breaks turned into
                // spaces on a tablet in landscape.
                if (CREAUtils.isTabletLandscape(mContext)) {
                    String title = mMyStuff.get(position).getTitle().replace("\n", " ");
                    myStuffActivityHolder.mTitle.setText(title);
                } else {
                    myStuffActivityHolder.mTitle.setText(mMyStuff.get(position).getTitle());
                }

                String count = Integer.toString(mMyStuff.get(position).getCount());
                // Load photo
                if (mMyStuff.get(position).getPhotoUrls() == null || mMyStuff.get(position).getPhotoUrls
                        ().isEmpty()) {
                    myStuffActivityHolder.mBottomimageLayout.setVisibility(View.GONE);
                    myStuffActivityHolder.mImage1.setVisibility(View.GONE);
                    myStuffActivityHolder.mImage2.setVisibility(View.GONE);
                    myStuffActivityHolder.mAccountImage.setImageResource(mMyStuff.get(position).getEmptyImageRes());
                    myStuffActivityHolder.mAccountImage.setVisibility(View.VISIBLE);
                    myStuffActivityHolder.mIconImageLayout.setVisibility(View.VISIBLE);
                } else if (mMyStuff.get(position).getPhotoUrls().size() == 1) {
                    // If we just have one photo
                    myStuffActivityHolder.mBottomimageLayout.setVisibility(View.GONE);
                    myStuffActivityHolder.mAccountImage.setVisibility(View.GONE);
                    myStuffActivityHolder.mIconImageLayout.setVisibility(View.GONE);
                    myStuffActivityHolder.mImage1.setVisibility(View.VISIBLE);
                    myStuffActivityHolder.mImage2.setVisibility(View.GONE);

                    // For the account item the account image is shown and mImage1 is hidden. The
                    // load below targets whichever of the two is shown.
                    if (mMyStuff.get(position).getType() == MyStuff.MY_STUFF_TYPE.ACCOUNT_LOGGIN) {
                        myStuffActivityHolder.mImage1.setVisibility(View.GONE);
                        myStuffActivityHolder.mAccountImage.setVisibility(View.VISIBLE);
                        myStuffActivityHolder.mIconImageLayout.setVisibility(View.VISIBLE);
                    } else {
                        myStuffActivityHolder.mImage1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    Picasso.with(mContext).load(mMyStuff.get(position).getPhotoUrls().get(0)).into(mMyStuff.get(position).getType() == MyStuff.MY_STUFF_TYPE.ACCOUNT_LOGGIN ? myStuffActivityHolder.mAccountImage : myStuffActivityHolder.mImage1);

                } else if (mMyStuff.get(position).getPhotoUrls().size() >= 2) {
                    // If we have two or more photos
                    myStuffActivityHolder.mBottomimageLayout.setVisibility(View.GONE);
                    myStuffActivityHolder.mAccountImage.setVisibility(View.GONE);
                    myStuffActivityHolder.mIconImageLayout.setVisibility(View.GONE);
                    myStuffActivityHolder.mImage1.setVisibility(View.VISIBLE);
                    myStuffActivityHolder.mImage2.setVisibility(View.VISIBLE);
                    myStuffActivityHolder.mImage1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    myStuffActivityHolder.mImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Picasso.with(mContext).load(mMyStuff.get(position).getPhotoUrls().get(0)).into(myStuffActivityHolder.mImage1);

                    Picasso.with(mContext).load(mMyStuff.get(position).getPhotoUrls().get(1)).into(myStuffActivityHolder.mImage2);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row per list item; in activity mode a guest's first item is drawn as the sign-in row
        // instead of its own card.
        return mMyStuff.size();
    }

    // Provide a reference to views for each data item
    public static class HomeViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public ImageView mImage1;
        public ImageView mImage2;
        public ImageView mImage3;
        public ImageView mImage4;
        public LinearLayout mBottomimageLayout;
        public TextView mBadge;
        public RelativeLayout mBanner;
        public OnMyStuffClickListener myStuffClickListener;

        public HomeViewHolder(View v, OnMyStuffClickListener listener) {
            super(v);
            myStuffClickListener = listener;
            mTitle = (TextView) v.findViewById(R.id.my_stuff_title);
            mImage1 = (ImageView) v.findViewById(R.id.my_stuff_image1);
            mImage2 = (ImageView) v.findViewById(R.id.my_stuff_image2);
            mImage3 = (ImageView) v.findViewById(R.id.my_stuff_image3);
            mImage4 = (ImageView) v.findViewById(R.id.my_stuff_image4);
            mBadge = (TextView) v.findViewById(R.id.my_stuff_badge);
            mBanner = (RelativeLayout) v.findViewById(R.id.my_stuff_banner);
            mBottomimageLayout = (LinearLayout) v.findViewById(R.id.my_stuff_bottom_image_layout);


            // getPosition is read at tap time, so the reported position follows the holder after
            // it is rebound.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myStuffClickListener != null) {
                        myStuffClickListener.onMyStuffClick(getPosition());
                    }
                }
            });
        }

        /**
         * Position-based inner callback; the adapter supplies one per holder that maps the
         * position to the item's type.
         */
        interface OnMyStuffClickListener {
            public void onMyStuffClick(int position);
        }
    }

    // Provide a reference to views for each data item
    public static class ActivityViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mDetails;
        public ImageView mImage1;
        public ImageView mImage2;
        public ImageView mImage3;
        public ImageView mImage4;
        public ImageView mAccountImage;
        public LinearLayout mBottomimageLayout;
        public LinearLayout mIconImageLayout;
        public OnMyStuffClickListener myStuffClickListener;

        public ActivityViewHolder(View v, OnMyStuffClickListener listener) {
            super(v);
            myStuffClickListener = listener;
            mTitle = (TextView) v.findViewById(R.id.my_stuff_title);
            mImage1 = (ImageView) v.findViewById(R.id.my_stuff_image1);
            mImage2 = (ImageView) v.findViewById(R.id.my_stuff_image2);
            mImage3 = (ImageView) v.findViewById(R.id.my_stuff_image3);
            mImage4 = (ImageView) v.findViewById(R.id.my_stuff_image4);
            mAccountImage = (ImageView) v.findViewById(R.id.account_image);
            mDetails = (TextView) v.findViewById(R.id.my_stuff_details);
            mBottomimageLayout = (LinearLayout) v.findViewById(R.id.my_stuff_bottom_image_layout);
            mIconImageLayout = (LinearLayout) v.findViewById(R.id.icon_image_layout);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myStuffClickListener != null) {
                        myStuffClickListener.onMyStuffClick(getPosition());
                    }
                }
            });
        }

        interface OnMyStuffClickListener {
            public void onMyStuffClick(int position);
        }
    }

    /**
     * Sign-in row; only the button, not the whole row, reports taps, using the row's position at
     * tap time.
     */
    public static class ActivityViewHolderLogin extends RecyclerView.ViewHolder {

        public Button signInButton;
        public OnMyStuffClickListener myStuffClickListener;

        public ActivityViewHolderLogin(View v, OnMyStuffClickListener listener) {
            super(v);
            signInButton = (Button) v.findViewById(R.id.my_stuff_sign_in_button);
            myStuffClickListener = listener;


            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myStuffClickListener != null) {
                        myStuffClickListener.onMyStuffClick(getPosition());
                    }
                }
            });
        }

        interface OnMyStuffClickListener {
            public void onMyStuffClick(int position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Home mode never shows a sign-in row. In activity mode only position 0 can become one,
        // and only while the current consumer is a guest, checked each time the type is asked for.
        if (modeHome) {
            return HOME_TYPE;
        } else {
            if (position == 0 && Consumer.getCurrent(mContext).isGuest()) {
                return ACTIVITY_TYPE_LOGIN;
            } else {
                return ACTIVITY_TYPE;
            }
        }
    }
}
