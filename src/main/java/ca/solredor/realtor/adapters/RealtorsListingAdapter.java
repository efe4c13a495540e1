/*
 * Shows a list of realtors (Individual records) in a RecyclerView, and lets rows be swiped away
 * and deleted from the local store after a confirmation dialog. Each row is bound from the
 * record's names, position, corporation and organization fields, photo and office address. The
 * constructors and setRealtors copy the given list into mFinalList, which the RecyclerView
 * positions index. mRealtors stays the source list: its indices serve as item ids and as the
 * positions handed to the click listener. On tablets in landscape the clicked or set row is kept
 * in selected and drawn highlighted. The swipe library calls onGetSwipeReactionType, onSwipeItem
 * and onPerformAfterSwipeReaction in turn, and only swipe result 2 leads to the delete prompt.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RealtorsListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LegacySwipeableItemAdapter<RealtorsListingAdapter.RealtorViewHolder> {

    private static String TAG = RealtorsListingAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates a section header
     * for any type other than TYPE_REALTOR.
     */
    private int TYPE_LETTER = 0;
    private int TYPE_REALTOR = 1;
    /**
     * Rows actually shown. Elements are cast by their runtime type when binding, so it may hold
     * only Individual or AlphabeticGroupSection objects.
     */
    private ArrayList mFinalList = new ArrayList<>();
    /**
     * Caller's list held by reference, not copied, so a swipe delete also removes the record from
     * the caller's list.
     */
    private List<Individual> mRealtors;
    private Context mContext;
    private RealtorViewHolder.RealtorClickListener mListener;
    private EventListener mEventListener;
    /**
     * Compared with the CreaConstants sort codes in onBindViewHolder to pick which name goes in
     * the leading name view.
     */
    private int mSortType;
    private boolean mAllowSwipeToDelete;

    private String mReferenceNumber;
    /**
     * Adapter position of the highlighted row, or -1 for none; it is changed only on tablet
     * landscape.
     */
    private int selected = -1;

    /**
     * setHasStableIds is called here, before the adapter can be attached, because RecyclerView
     * rejects that call once observers are registered; ids come from getItemId.
     */
    public RealtorsListingAdapter(Context context, List<Individual> realtors, int sortType, boolean allowSwipeToDelete, RealtorViewHolder.RealtorClickListener listener) {
        mRealtors = realtors;
        mContext = context;
        this.mListener = listener;
        mSortType = sortType;
        this.mAllowSwipeToDelete = allowSwipeToDelete;
        addAlphabeticalCategories();
        setHasStableIds(true);
    }

    /**
     * Same as the constructor above, but also stores a reference number.
     */
    public RealtorsListingAdapter(Context context, List<Individual> realtors, int sortType, boolean allowSwipeToDelete, String referenceNumber, RealtorViewHolder.RealtorClickListener listener) {
        mRealtors = realtors;
        mContext = context;
        this.mListener = listener;
        mSortType = sortType;
        this.mAllowSwipeToDelete = allowSwipeToDelete;
        this.mReferenceNumber = referenceNumber;
        addAlphabeticalCategories();
        setHasStableIds(true);
    }

    /**
     * Replaces the source list and sort type and rebuilds the shown list, but sends no change
     * notification, so the view refreshes only when notified separately.
     */
    public void setRealtors(List<Individual> realtors, int sortType) {
        mRealtors = realtors;
        mSortType = sortType;
        addAlphabeticalCategories();
    }

    /**
     * Rebuilds the shown list as a plain copy of mRealtors in the same order; no section rows are
     * inserted, so each shown position equals the source index at this point.
     */
    private void addAlphabeticalCategories() {
        mFinalList.clear();
        mFinalList.addAll(mRealtors);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Realtor rows get a click wrapper that turns the adapter position into a source-list
        // index and moves the highlight.
        if (viewType == TYPE_REALTOR) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_realtor_listing, parent, false);
            return new RealtorViewHolder(v, new RealtorViewHolder.RealtorClickListener() {
                @Override
                public void onClick(View v, int position) {
                    if (mListener != null) {
                        mListener.onClick(v, getRealPosition((Individual) mFinalList.get(position))); // position needs to be real position, not position of it's section
                    }
                    // A full refresh repaints both the previously highlighted row and the new one.
                    if (CREAUtils.isTabletLandscape(mContext)) {
                        selected = position;
                        notifyDataSetChanged();
                    }
                }
            });

        } else {
            // Any other view type gets a section header row.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_alphabetic_section, parent, false);
            return new AlphabetViewHolder(v);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlphabetViewHolder) {
            AlphabetViewHolder letterViewHolder = (AlphabetViewHolder) holder;
            letterViewHolder.mLetter.setText(((AlphabeticGroupSection) mFinalList.get(position)).letter);
        } else if (holder instanceof RealtorViewHolder) {
            RealtorViewHolder realtorViewHolder = (RealtorViewHolder) holder;
            Individual realtor = (Individual) mFinalList.get(position);
            int displayType;
            String Organization = "";
            String Corp_Name = "";
            String Corp_Type = "";

            // sort types 0 and 1 show the last name first
            if (mSortType == CreaConstants.REALTORS_SORT_LN_ASC || mSortType == CreaConstants.REALTORS_SORT_LN_DESC) {
                // An empty name is shown as "." so the leading name view is never blank.
                realtorViewHolder.mFN.setText(TextUtils.isEmpty(realtor.LastName) ? "." : realtor.LastName);
                realtorViewHolder.mLN.setText(realtor.FirstName);
            } else {
                realtorViewHolder.mFN.setText(TextUtils.isEmpty(realtor.FirstName) ? "." : realtor.FirstName);
                realtorViewHolder.mLN.setText(realtor.LastName);
            }

            // A missing display type id counts as 0, and a non-numeric id makes parseInt throw.
            // For example, "2" gives displayType 2, a corporation row.
            displayType = TextUtils.isEmpty(realtor.CorporationDisplayTypeId) ? 0 : Integer.parseInt(realtor.CorporationDisplayTypeId);

            // Null parts stay empty strings, so the concatenations below never print "null".
            if (realtor.Organization != null && realtor.Organization.Name != null) {
                Organization = Organization + realtor.Organization.Name;
            }

            if (realtor.CorporationName != null) {
                Corp_Name = Corp_Name + realtor.CorporationName;
            }

            if (realtor.CorporationType != null) {
                Corp_Type = Corp_Type + realtor.CorporationType;
            }

            // Types 0 and 1 are person rows, with the names shown and the position placed under
            // the first name. Any other type hides the names and shows the corporation name, with
            // the position under it.
            if (displayType == 0 || displayType == 1) {
                realtorViewHolder.mPOS.setText(realtor.Position);
                realtorViewHolder.mFN.setVisibility(View.VISIBLE);
                realtorViewHolder.mLN.setVisibility(View.VISIBLE);
                // A holder recycled from a corporation row drops its name and anchor.
                realtorViewHolder.mCORP.setText("");
                ((RelativeLayout.LayoutParams) realtorViewHolder.mPOS.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.realtor_firstname);
            }else{
                realtorViewHolder.mPOS.setText(realtor.Position);
                realtorViewHolder.mCORP.setText(Corp_Name);
                realtorViewHolder.mFN.setVisibility(View.GONE);
                realtorViewHolder.mLN.setVisibility(View.GONE);
                // The rule is added to the existing params, which are then set again so the view
                // lays itself out anew.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) realtorViewHolder.mPOS.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.realtor_corp_name);
                realtorViewHolder.mPOS.setLayoutParams(params);
            }

            // For example, type 1 with corporation "A" and organization "B" shows "A\nB". Type 2
            // puts the corporation type first, and every other type, 0 included, shows the
            // organization name alone.
            switch (displayType) {
                case 1:
                    String orgname = Corp_Name + "\n" + Organization;
                    realtorViewHolder.mORG.setText(orgname);
                    break;
                case 2:
                    String ortype = Corp_Type + "\n" + Organization;
                    realtorViewHolder.mORG.setText(ortype);
                    break;
                default:
                    realtorViewHolder.mORG.setText(Organization);
                    break;
            }

            // Scale type and background are reset on every bind because holders are reused. With a
            // photo URL, Picasso shows the placeholder until the load ends and the not-available
            // image if the load fails.
            realtorViewHolder.mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (realtor.Photo != null) {
                Picasso.with(mContext).load(realtor.Photo)
                        .placeholder(R.drawable.ic_image_not_avaliable)
                        .error(R.drawable.ic_image_not_avaliable).into(((RealtorViewHolder) holder).mPhotoView);
                realtorViewHolder.mPhotoView.setBackgroundColor(0);

            } else {
                // Without a photo the fallback icon is centered, unscaled, on a colored
                // background.
                realtorViewHolder.mPhotoView.setImageResource(R.drawable.ic_image_not_avaliable);
                realtorViewHolder.mPhotoView.setScaleType(ImageView.ScaleType.CENTER);
                realtorViewHolder.mPhotoView.setBackgroundColor(mContext.getResources().getColor(R.color.imageNotAvailableBackgroundColor));
            }

            int drawableState = realtorViewHolder.getSwipeStateFlags();
            // highest bit of the swipe state flags marks an updated state
            if ((drawableState & 0x80000000) != 0) {
                realtorViewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            }
            // The selected row gets the selectable drawable; every other row is reset to white,
            // which also clears a highlight left on a recycled holder.
            if (position == selected) {
                realtorViewHolder.mContainer.setBackgroundResource(R.drawable.selectable_list_item);

            } else {
                realtorViewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));

            }


            // Clears any slide offset a recycled holder still carries, so the row is drawn
            // unswiped.
            realtorViewHolder.setSwipeItemSlideAmount(0);


            realtorViewHolder.mCCCBadge.setVisibility(realtor.CccMember ? View.VISIBLE : View.GONE);
            // The address line shows only when the organization, its address and the address text
            // are all non-null.
            if (realtor.Organization != null && realtor.Organization.Address != null && realtor.Organization.Address.AddressText != null) {
                realtorViewHolder.mAddress.setVisibility(View.VISIBLE);
                realtorViewHolder.mAddress.setText(realtor.Organization.Address.AddressText);
            } else {
                realtorViewHolder.mAddress.setVisibility(View.GONE);
            }


        }
    }

    /**
     * A realtor row's id is the index of the first equal record in mRealtors; other rows use their
     * adapter position. Indices shift after a delete, so the ids of later rows change with it.
     */
    @Override
    public long getItemId(int position) {
        Object item = mFinalList.get(position);
        if (item instanceof Individual) {
            return mRealtors.indexOf(item);
        }
        return position;
    }

    /**
     * Any element that is not an AlphabeticGroupSection is treated as a realtor row.
     */
    @Override
    public int getItemViewType(int position) {
        if (mFinalList.get(position) instanceof AlphabeticGroupSection) {
            return TYPE_LETTER;
        }

        return TYPE_REALTOR;
    }

    @Override
    public int getItemCount() {
        return mFinalList.size();
    }

    /**
     * gets the real position of a realtor if it was not nested under an AlphabeticGroupSection item
     */
    private int getRealPosition(Individual realtor) {
        // Counts entries before the first whose IndividualID equals the realtor's; entries with a
        // null IndividualID never match and are simply counted. With no match the result is
        // mRealtors.size(). For example, ids [null, "7", "9"] and realtor "9" give 2.
        int i = 0;
        for (Individual item : mRealtors) {
            if (item.IndividualID == null) {
                i++;
            } else if (item.IndividualID.equals(realtor.IndividualID)) {
                break;
            } else {
                i++;
            }
        }
        return i;

    }

    @Override
    public int onGetSwipeReactionType(RealtorViewHolder holder, int itemPosition, int x, int y) {
        // Returning 0 turns swiping off for every row when deletion is not allowed.
        if (mAllowSwipeToDelete) {
            // swiping allowed in both horizontal directions
            return 4098;
        } else {
            return 0;
        }
    }

    @Override
    public void onSetSwipeBackground(RealtorViewHolder holder, int itemPosition, int type) {
        // Types 1 and 3 pick the left and right swipe backgrounds and 0 the neutral one. Any other
        // type leaves bgRes at 0, which clears the background.
        int bgRes = 0;
        switch (type) {
            case 0:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 1:
                bgRes = R.drawable.bg_swipe_item_left;

                break;
            case 3:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);

    }

    @Override
    public void onPerformAfterSwipeReaction(RealtorViewHolder holder, int itemPosition, int result, int reaction) {
        // The position is captured now but used only when the user answers, after the dialog is
        // shown.
        final  int mPosition = holder.getPosition();
        // reaction 1: the swiped item is to be removed
        if (reaction == 1) {
            new MaterialDialog.Builder(mContext).title(CREAUtils.getStringByResourceID(mContext, "171", R.string.dialog_delete_title))
                    .content(CREAUtils.getStringByResourceID(mContext, "2218", R.string.dialog_delete_content))
                    .positiveColorRes(R.color.colorAccent)
                    .negativeColor(Color.GRAY)
                    .itemColor(Color.GRAY)
                    .positiveText(android.R.string.yes)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        // Cancel rebinds the captured row, and binding resets its slide amount so
                        // the swiped row returns to place.
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            notifyItemChanged(mPosition);
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            //Remove
                            Individual realtor = (Individual) mFinalList.get(mPosition);

                            // The row leaves the lists only if the database removal reports
                            // success.
                            if (RealtorDatabaseUtil.RemoveMyRealtor(mContext, realtor)) {
                                int tempPosition = mRealtors.indexOf(realtor);
                                // The record leaves the source list by equals and the shown list
                                // by position, and then the shown list is rebuilt from the source
                                // so both keep the same order.
                                mRealtors.remove(realtor);
                                mFinalList.remove(mPosition);
                                addAlphabeticalCategories();
                                // The full refresh that follows rebinds every row, including those
                                // whose positions and ids moved up by one.
                                notifyItemRemoved(mPosition);
                                notifyDataSetChanged();
                                if (mEventListener != null) {
                                    // Fires only after a successful delete, once the lists and the
                                    // view have been updated.
                                    mEventListener.onItemRemoved();
                                }

                            } else {
                                Toast.makeText(mContext, "Error removing Realtor", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();

        }

    }

    /**
     * Header item carrying the letter shown by AlphabetViewHolder; getItemViewType recognizes rows
     * by this class.
     */
    public static class AlphabeticGroupSection {
        public String letter;

        public AlphabeticGroupSection(String letter) {
            this.letter = letter;
        }

    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * Takes an index into the source list and converts it to the shown position before
     * highlighting. An out-of-range index throws from get, and a record missing from the shown
     * list leaves the selection unchanged.
     */
    public void setSelected(int position){
        if (CREAUtils.isTabletLandscape(mContext)) {
            Individual individual = mRealtors.get(position);
            if (individual != null) {
                int realtorPosition = mFinalList.indexOf(individual);
                if (realtorPosition > -1) {
                    selected = realtorPosition;
                    notifyDataSetChanged();
                }
            }
        }
    }
    public static class AlphabetViewHolder extends RecyclerView.ViewHolder {
        public TextView mLetter;

        public AlphabetViewHolder(View itemView) {
            super(itemView);
            mLetter = (TextView) itemView.findViewById(R.id.alphabetic_group_letter);
        }
    }

    /**
     * Looks up the row's views once at creation and forwards each tap, with the holder's position,
     * to the wrapper listener built in onCreateViewHolder.
     */
    public static class RealtorViewHolder extends AbstractSwipeableItemViewHolder implements View.OnClickListener {
        public ImageView mPhotoView;
        public TextView mFN;
        public TextView mLN;
        public TextView mPOS;
        public TextView mORG;
        public TextView mCORP;
        public ImageView mCCCBadge;
        public TextView mAddress;
        public RelativeLayout mContainer=null;
        public RealtorClickListener mListener;

        public RealtorViewHolder(View itemView, RealtorClickListener realtorClickListener) {
            super(itemView);
            mListener = realtorClickListener;

            // This container is the part the swipe library slides, returned by
            // getSwipeableContainerView.
            mContainer = (RelativeLayout) itemView.findViewById(R.id.swipable_container);
            mPhotoView = (ImageView) itemView.findViewById(R.id.realtor_photo);
            mFN = (TextView) itemView.findViewById(R.id.realtor_firstname);
            mLN = (TextView) itemView.findViewById(R.id.realtor_lastname);
            mPOS = (TextView) itemView.findViewById(R.id.realtor_position);
            mORG = (TextView) itemView.findViewById(R.id.realtor_organization_designation);
            mCORP = (TextView) itemView.findViewById(R.id.realtor_corp_name);
            mCCCBadge = (ImageView) itemView.findViewById(R.id.realtor_ccc_badge);
            mAddress = (TextView) itemView.findViewById(R.id.realtor_office_address_information);
            itemView.setOnClickListener(this);
        }

        public interface RealtorClickListener {
            public void onClick(View v, int position);
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v, getPosition());
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

    }
    @Override
    public int onSwipeItem(RealtorViewHolder holder, int itemPosition, int result) {
        // The value returned here is the reaction that onPerformAfterSwipeReaction receives, and
        // that method acts only on 1. Any result other than 2 or 4 gives 0.
        switch (result) {
            // swiped left: remove the item
            case 2:
                return 1;

            // swiped right: move to the swiped direction
            case 4:
                return 2;

            default:
                return 0;
        }
    }

    public interface EventListener {
        void onItemRemoved();

        void onItemPinned(int position);

        void onItemViewClicked(View v, boolean pinned);
    }

}
