/*
 * Shows property listings in a RecyclerView, optionally with one office header row first, and
 * handles taps, swipes and drags on the listing rows. onCreateViewHolder gives each row callbacks
 * that take away the header offset from the adapter position, check the index against listingList
 * and pass the result to ListingClickListener. onBindViewHolder fills a row from listingList and
 * from the current Consumer's favourites and notes. The mode field decides which rows can be
 * swiped or dragged, whether the directions bar shows, and how a confirmed swipe deletion is
 * carried out. listingList is the caller's list, and swipes, drags and note deletion edit it in
 * place; EventListener is told about moves and removals.
 */
package ca.solredor.realtor.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.enums.PropertyTypeId;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.DialogKeepNotes;
import ca.solredor.realtor.utils.autofittextview.AutofitTextView;
import ca.solredor.realtor.views.OfficeDetailsHeaderView;
import ca.solredor.realtor.views.PropertyInfoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.lanneto.joomo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves two view types, the header and the listing rows. The swipe and drag callbacks of the
 * advanced recyclerview library are typed to ListingViewHolder, so they only ever see listing
 * rows.
 */
public class ListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LegacySwipeableItemAdapter<ListingAdapter.ListingViewHolder>, DraggableItemAdapter<ListingAdapter.ListingViewHolder> {
    private static final String TAG = "ListingAdapter";
    /**
     * The interpolators are static, so every adapter instance and every heart animation uses the
     * same objects.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR
            = new AccelerateDecelerateInterpolator();
    /**
     * A tension of 4 makes the heart grow past its full size and then settle back during the grow
     * phase.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Applies to each phase. The shrink and grow phases run one after the other, so a full heart
     * animation lasts about 600 ms.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * getItemViewType returns TYPE_HEADER only for position 0 when mHasHeader is set; every other
     * position is TYPE_ITEM.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * This is the list the caller passed in, held by reference. Changes made here by swipe
     * deletion, onMoveItem and deleteFavWithNotes are made to that same list.
     */
    private List<Listing> listingList;
    private Context mContext;
    private ListingClickListener mListingClickListener;
    private OnShowRealtorsListener mShowRealtorsListener;
    /**
     * When true, adapter position 0 is the header and each listing sits one place later, so
     * adapter position p reads listingList index p-1.
     */
    private boolean mHasHeader;
    private boolean mShowLoading;
    private Organization mOffice;

    private EventListener mEventListener;
    private LISTING_MODE mode = LISTING_MODE.NORMAL;
    /**
     * Holds at most one AnimatorSet per holder. While an entry exists, further animated heart
     * updates on that holder do nothing; the entry is removed in onAnimationEnd.
     */
    private final Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimations = new HashMap<>();

    /**
     * -1 means the row keeps the size from its layout. onCreateViewHolder applies both sizes only
     * when itemWidth is greater than -1.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;

    /**
     * A listingList index, compared in onBindViewHolder with the header-adjusted position to
     * decide which row shows the selection border; -1 matches no row.
     */
    private int mSelectedItemIndex = -1;

    /** NORMAL = navigation into details; FAVOURITE, RECENT and TOUR_DEFAULT = swipe to delete; TOUR_DEFAULT = dragging too; TOUR_DIRECTIONS = directions bar*/
    public enum LISTING_MODE {NORMAL, FAVOURITE, RECENT, TOUR_DEFAULT, TOUR_DIRECTIONS}

    public interface EventListener {
        void onItemMoved(int fromPosition, int toPosition);
        void OnListingRemoved();
    }

    /**
     * The positions passed to these methods are listingList indexes, already adjusted for the
     * header.
     */
    public interface ListingClickListener {
        void onListingClicked(Listing listing, int position);
        void onDirectionsClicked(Listing listing, int position);
        void onNoteClicked(Note note, Listing listing, int positon);
        void onFavoriteClicked(Listing listing, int positon);
    }

    public interface OnShowRealtorsListener {
        void onShowRealtorsClick();
    }

    /**
     * Creates an adapter with no header in the given mode. With stable ids, getItemId must return
     * a distinct value for each row, and here that value is taken from the listing Id.
     */
    public ListingAdapter(Context context, List<Listing> listings,
                          LISTING_MODE mode, ListingClickListener listingClickListener) {
        listingList = listings;
        mContext = context;
        mListingClickListener = listingClickListener;
        this.mode = mode;
        setHasStableIds(true);
    }

    /**
     * Always uses NORMAL mode. The office and the realtors listener are handed to the header row
     * when it is bound.
     */
    public ListingAdapter(Context context, List<Listing> listings, boolean hasHeader, Organization office,
                          boolean showLoading, OnShowRealtorsListener listener, ListingClickListener listingItemClickListener) {
        this(context, listings, LISTING_MODE.NORMAL, listingItemClickListener);
        mHasHeader = hasHeader;
        mOffice = office;
        mShowLoading = showLoading;
        mShowRealtorsListener = listener;
        setHasStableIds(true);
    }

    /**
     * Uses NORMAL mode with no header, and forces the given width and height onto every row it
     * inflates.
     */
    public ListingAdapter(Context context, List<Listing> listings,
                          ListingClickListener listingClickListener, int itemWidth, int itemHeight) {
        this(context, listings,LISTING_MODE.NORMAL, listingClickListener);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        setHasStableIds(true);
    }

    /**
     * Only sets the field. Swipe and drag checks read it right away, but the directions bar on
     * rows already bound changes only when they are bound again.
     */
    public void setMode(LISTING_MODE mode) {
        this.mode = mode;
    }

    /**
     * Replaces the reference without any notify call, so the caller has to notify the adapter for
     * the rows to refresh.
     */
    public void setListings(List<Listing> listings) {
        this.listingList = listings;
    }

    @Override
    public long getItemId(int position) {
        // The header row gets id 0. A listing row parses its Id with Long.parseLong, so the Id
        // must be a numeric string or a NumberFormatException is thrown. With a header, position 3
        // reads listingList.get(2).
        if (getItemViewType(position) == TYPE_HEADER) {
            return 0;
        }else {
            return Long.parseLong(listingList.get(position-((mHasHeader)? 1 : 0)).Id);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            // The header view is built in code, and its holder wraps that view directly.
            OfficeDetailsHeaderView officeDetailsHeaderView = new OfficeDetailsHeaderView(mContext);
            return new HeaderViewHolder(officeDetailsHeaderView);
        } else {
            // Inflating with the parent but attachToRoot false gives the row layout params suited
            // to the RecyclerView without adding it to the parent, so getLayoutParams below is
            // filled in.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_listing, parent, false);

            if (itemWidth > -1) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = itemHeight;
                params.width = itemWidth;
                view.setLayoutParams(params);
            }

            // Each callback receives the adapter position from getAdapterPosition at tap time and
            // first turns it into a listingList index.
            return new ListingViewHolder(view, new ListingViewHolder.ListingViewHolderClickListener() {

                @Override
                public void onFavoriteClicked(ListingViewHolder holder, int position) {
                    if (mHasHeader) {
                        // getAdapterPosition returns -1 (NO_POSITION) for a row that is being
                        // removed, and the range check below turns that away.
                        position--;
                    }
                    if (position >= 0 && position < listingList.size()) {
                        // A listing marked dead only shows a toast; its favourite state is never
                        // changed.
                        if (listingList.get(position).isDead) {
                            Toast.makeText(mContext, "listing not available", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mListingClickListener != null) {

                                String listingId = listingList.get(position).Id;
                                Consumer consumer = Consumer.getCurrent(mContext);
                                Note note = consumer.getNoteForListingId(listingId);
                                // A favourite that has a note goes through the keep-notes dialog,
                                // so the note can be deleted or exported before the favourite is
                                // removed. Every other case toggles through the listener.
                                if (consumer.isListingInFavourites(listingId) &&
                                        note != null) {
                                    showRemoveNoteDialog(position);
                                } else {
                                    mListingClickListener.onFavoriteClicked(listingList.get(position), position);

                                }

                            }
                            if (position < listingList.size()) {
                                // The animation chooses red or grey from the Consumer's favourite
                                // state when it is created, which is after the listener call above
                                // has returned.
                                updateHeartButton(holder, true, position);
                            }
                        }
                    }

                }

                @Override
                public void onListingClicked(ListingViewHolder holder, int position) {
                    if (mHasHeader) {
                        position--;
                    }
                    if (position >= 0 && position < listingList.size()) {
                        if (listingList.get(position).isDead) {
                            Toast.makeText(mContext, "listing not available", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mListingClickListener != null)
                                mListingClickListener.onListingClicked(listingList.get(position), position);
                        }
                    }
                }

                @Override
                public void onDirectionsClicked(ListingViewHolder holder, int position) {
                    // Directions respond only in TOUR_DIRECTIONS mode when a listener is set. The
                    // analytics screen is recorded before the range check, so it is logged even
                    // when the index is out of range.
                    if (mode == LISTING_MODE.TOUR_DIRECTIONS && mListingClickListener != null) {
                        if (mHasHeader) {
                            position--;
                        }
                        CREAAnalytics.getInstance(mContext).screen("Property Tour Directions");
                        if (position >= 0 && position < listingList.size()) {
                            mListingClickListener.onDirectionsClicked(listingList.get(position), position);
                        }
                    }
                }

                @Override
                public void onNoteClicked(ListingViewHolder holder, int position) {
                    if (mHasHeader) {
                        position--;
                    }
                    if (position >= 0 && position < listingList.size()) {
                        if (mListingClickListener != null)
                            mListingClickListener.onNoteClicked(Consumer.getCurrent(mContext).getNoteForListingId(listingList.get(position).Id),
                                    listingList.get(position), position);
                        if (position < listingList.size()) {
                            updateHeartButton(holder, true, position);
                        }
                    }
                }

            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (mHasHeader && position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listingPosition) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.mainView.setOffice(mOffice);
            headerViewHolder.mainView.setShowRealtorsListener(mShowRealtorsListener);
        } else {
            // listingPosition is the adapter position; the header offset is removed to get the
            // listingList index.
            int position = listingPosition;
            if (mHasHeader) {
                position--;
            }
            final ListingViewHolder mainHolder = (ListingViewHolder) holder;
            PropertyTypeId propertyTypeId = PropertyTypeId.NO_PREFERENCE;

            boolean bLoad = false;
            // A null entry is skipped completely, so the holder keeps whatever it showed before.
            if (listingList.get(position) != null) {

                if (mainHolder.id == null) {
                    mainHolder.id = listingList.get(position).Id;
                    bLoad = true;
                } else {
                    if (mainHolder.id.equals(listingList.get(position).Id)) {
                        // The same listing is being bound again, so only the swipe slide is reset
                        // and a half-swiped card returns to rest.
                        mainHolder.setSwipeItemSlideAmount(0);
                    } else {
                        mainHolder.id = listingList.get(position).Id;
                        bLoad = true;
                    }
                }
                if (bLoad) {
                    if (mainHolder.isLoading == false) {
                        // isLoading and the loading view are set here and cleared at the end of
                        // setListingInfo.
                        mainHolder.isLoading = true;
                        mainHolder.listingLoading.setVisibility(View.VISIBLE);
                        setListingInfo(mainHolder, position);
                    } else {
                        mainHolder.isLoading = true;
                        mainHolder.listingLoading.setVisibility(View.VISIBLE);
                        setListingInfo(mainHolder, position);
                    }
                    // For a dead listing, both price layouts are hidden, the address and brokerage
                    // just set by setListingInfo are cleared, and only the raw Id is shown.
                    if (listingList.get(position).isDead) {
                        mainHolder.notAvailable.setVisibility(View.VISIBLE);
                        mainHolder.listingPriceLayout.setVisibility(View.GONE);
                        mainHolder.listingRentalPriceLayout.setVisibility(View.GONE);
                        mainHolder.deadLayout.setVisibility(View.VISIBLE);
                        mainHolder.listingAddress.setText("");
                        mainHolder.listingBrokrage.setText("");
                        mainHolder.deadId.setText(listingList.get(position).Id);
                        mainHolder.listingLoading.setVisibility(View.GONE);
                        mainHolder.directionsBar.setVisibility(View.GONE);
                        mainHolder.listingFavorite.setImageResource(R.drawable.ic_favourite_red);
                    } else {
                        mainHolder.notAvailable.setVisibility(View.GONE);
                        mainHolder.deadLayout.setVisibility(View.GONE);
                        updateHeartButton(mainHolder, false, position);
                        updateOpenHouseImageView(mainHolder, position);
                        updateLiveStreamImageView(mainHolder, position);
                    }
                    // A recycled holder may still carry the swipe offset of the listing it showed
                    // before, so the offset is reset whenever new data is loaded.
                    mainHolder.setSwipeItemSlideAmount(0);

                }
                // The selection border is only updated in tablet landscape; in other
                // configurations its visibility is left as it is.
                if (CREAUtils.isTabletLandscape(mContext)) {
                    mainHolder.listingItemSelectedBorder.setVisibility(position == mSelectedItemIndex ? View.VISIBLE : View.GONE);
                }

                // Text
                mainHolder.deadOverlay.setVisibility(listingList.get(position).isDead ? View.VISIBLE : View.GONE);
                // The deadOverlay visibility set just above is what onGetSwipeReactionType and
                // onCheckCanStartDrag read to block swiping and dragging of dead listings.
                mainHolder.directionsBar.setVisibility(mode == LISTING_MODE.TOUR_DIRECTIONS ? View.VISIBLE : View.GONE);
                if (mode == LISTING_MODE.TOUR_DIRECTIONS) {
                    // The stop label is a localized prefix, then the listing's stopNumber, then a
                    // colon.
                    mainHolder.stopNumber.setText(CREAUtils.getStringByResourceID(mContext, "1813") +
                            listingList.get(position).stopNumber + ":");
                    String durationString = listingList.get(position).duration;
                    if (durationString != null) {
                        // Longer unit words are replaced before their shorter forms ("hours"
                        // before "hour", "hrs" before "hr", "mins" before "min"). Otherwise "2
                        // hours" would match "hour" and leave a stray "s" after the localized
                        // word. When duration is null, tripStats keeps its previous text.
                        durationString = durationString.replace("hours", CREAUtils.getStringByResourceID(mContext, "2424"));
                        durationString = durationString.replace("hour", CREAUtils.getStringByResourceID(mContext, "2423"));
                        durationString = durationString.replace("hrs", CREAUtils.getStringByResourceID(mContext, "1566"));
                        durationString = durationString.replace("hr", CREAUtils.getStringByResourceID(mContext, "1864"));
                        durationString = durationString.replace("mins", CREAUtils.getStringByResourceID(mContext, "2425"));
                        durationString = durationString.replace("min", CREAUtils.getStringByResourceID(mContext, "2228"));
                        mainHolder.tripStats.setText(listingList.get(position).distance + ", " + durationString);
                    }
                }
                // These run on every bind, so a favourite or note changed elsewhere shows after
                // notifyItemChanged even when the listing Id is unchanged.
                Consumer consumer = Consumer.getCurrent(mContext);
                updateHeartButton(mainHolder, false, position);
                updateOpenHouseImageView(mainHolder, position);
                updateLiveStreamImageView(mainHolder, position);
                if (consumer.getNoteForListingId(listingList.get(position).Id) != null) {
                    mainHolder.noteButton.setVisibility(View.VISIBLE);
                } else {
                    mainHolder.noteButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the address, price, brokerage, property info and thumbnail for one listing, then
     * clears the loading state that onBindViewHolder set before calling it.
     */
    private void setListingInfo(final ListingViewHolder mainHolder, int position) {


        if (listingList != null && listingList.size() > position) {
            if (listingList.get(position).Property != null) {
                if (listingList.get(position).Property.Address != null) {
                    if (!TextUtils.isEmpty(listingList.get(position).Property.Address.AddressText)) {
                        setAddress(mainHolder, listingList.get(position).Property.Address.AddressText);
                    }
                }
                // setPrice reads Property directly, so it is only called when Property is
                // non-null.
                setPrice(mainHolder, position);
            }


            // Individual.get(0) is read before its null check, so a non-null Individual list must
            // have at least one element. When there is no organization name, the listing's own
            // RealtorOfficeName is used instead.
            if (listingList.get(position).Individual != null && listingList.get(position).Individual.get(0) != null &&
                    listingList.get(position).Individual.get(0).Organization != null &&
                    !TextUtils.isEmpty(listingList.get(position).Individual.get(0).Organization.Name)) {
                mainHolder.listingBrokrage.setText(listingList.get(position).Individual.get(0).Organization.Name);
            } else {
                if (!TextUtils.isEmpty(listingList.get(position).RealtorOfficeName)) {
                    mainHolder.listingBrokrage.setText(listingList.get(position).RealtorOfficeName);
                }
            }

            mainHolder.propertyInfoView.setData(listingList.get(position), true);


            if (listingList.get(position).Property != null && listingList.get(position).Property.Photo != null &&
                    listingList.get(position).Property.Photo.size() > 0) {
                // Takes the first photo's low resolution path, then the medium one, then the high
                // one, using the first that is non-empty.
                String path = null;
                if (!TextUtils.isEmpty(listingList.get(position).Property.Photo.get(0).LowResPath)) {
                    path = listingList.get(position).Property.Photo.get(0).LowResPath;
                } else if (!TextUtils.isEmpty(listingList.get(position).Property.Photo.get(0).MedResPath)) {
                    path = listingList.get(position).Property.Photo.get(0).MedResPath;
                } else if (!TextUtils.isEmpty(listingList.get(position).Property.Photo.get(0).HighResPath)) {
                    path = listingList.get(position).Property.Photo.get(0).HighResPath;
                }

                if (!TextUtils.isEmpty(path)) {
                    // fit() sizes the image to the ImageView and centerCrop fills it. The
                    // not-available drawable is shown while the image loads and if loading fails.
                    Picasso.with(mContext).load(path).error(R.drawable.ic_image_not_avaliable)
                            .placeholder(R.drawable.ic_image_not_avaliable)
                            .fit().centerCrop().into(mainHolder.listingImage);
                } else {
                    mainHolder.listingImage.setImageResource(R.drawable.ic_image_not_avaliable);
                }

            } else {
                mainHolder.listingImage.setImageResource(R.drawable.ic_image_not_avaliable);
            }

            // The Picasso load runs asynchronously, so the loading view is hidden here even though
            // the photo may still be arriving.
            mainHolder.listingLoading.setVisibility(View.GONE);
            mainHolder.isLoading = false;

            return;
        }

    }

    @Override
    public int getItemCount() {
        // With a header, a null list still gives a count of 1 (the header alone). Without a
        // header, listingList must not be null.
        return mHasHeader ? (listingList != null) ? listingList.size() + 1 : 1
                : listingList.size();
    }

    private void setAddress(ListingViewHolder mainHolder, String address) {
        // Replace address column delimiter with newline
        String formattedAddress = address.replaceAll("\\|", "\n");

        // Capitalize the street name in address
        int newLineIndex = formattedAddress.indexOf("\n");

        // Found new line, do first char capitalize
        if (newLineIndex > 0) {
            // Only the text before the first newline is lower-cased and then passed to
            // Utils.capitalizeFirstChar; substring(newLineIndex) keeps the newline and the later
            // lines unchanged. For example, "12 OAK AVE|CITY" keeps "\nCITY" as it is. A newline
            // at index 0, or no newline, leaves the text as it was.
            formattedAddress = Utils.capitalizeFirstChar(formattedAddress.substring(0, newLineIndex).toLowerCase()) +
                    formattedAddress.substring(newLineIndex);
        }

        // Set the final address
        mainHolder.listingAddress.setText(formattedAddress);
    }

    /**
     * Picks one of three layouts from which of Price and LeaseRent are non-empty. When both are
     * empty, none of the price views are changed.
     */
    private void setPrice(ListingViewHolder mainHolder, int position) {
        // If Price and LeaseRent is found, show them both
        if (!TextUtils.isEmpty(listingList.get(position).Property.Price)
                && !TextUtils.isEmpty(listingList.get(position).Property.LeaseRent)) {
            mainHolder.listingPriceLayout.setVisibility(View.VISIBLE);
            mainHolder.listingPrice.setText(Html.fromHtml(parsePrice(listingList.get(position).Property.Price)));
            mainHolder.listingRentalPriceLayout.setVisibility(View.VISIBLE);
            mainHolder.listingRentalPrice.setText(Html.fromHtml(parsePrice(listingList.get(position).Property.LeaseRent)));

            // When both prices show, they use the smaller Listing style and keep their tags. A
            // single price uses the Headline style and its tag is hidden.
            mainHolder.listingPrice.setTextAppearance(mContext, R.style.CREATextView_Listing);
            mainHolder.listingRentalPrice.setTextAppearance(mContext, R.style.CREATextView_Listing);

            mainHolder.listingPriceTag.setVisibility(View.VISIBLE);
            mainHolder.listingRentalPriceTag.setVisibility(View.VISIBLE);
        }
        // If Price found without LeaseRent, show only Price
        else if (!TextUtils.isEmpty(listingList.get(position).Property.Price)
                && TextUtils.isEmpty(listingList.get(position).Property.LeaseRent)) {
            mainHolder.listingPriceLayout.setVisibility(View.VISIBLE);
            mainHolder.listingPrice.setText(Html.fromHtml(parsePrice(listingList.get(position).Property.Price)));
            mainHolder.listingRentalPriceLayout.setVisibility(View.GONE);
            mainHolder.listingPrice.setTextAppearance(mContext, R.style.CREATextView_Headline);
            mainHolder.listingPriceTag.setVisibility(View.GONE);
        }
        // If LeaseRent found and Price not found, show only LeaseRent
        else if (!TextUtils.isEmpty(listingList.get(position).Property.LeaseRent)
                && TextUtils.isEmpty(listingList.get(position).Property.Price)) {
            mainHolder.listingRentalPriceLayout.setVisibility(View.VISIBLE);
            mainHolder.listingRentalPrice.setText(Html.fromHtml(parsePrice(listingList.get(position).Property.LeaseRent)));
            mainHolder.listingPriceLayout.setVisibility(View.GONE);
            mainHolder.listingRentalPrice.setTextAppearance(mContext, R.style.CREATextView_Headline);
            mainHolder.listingRentalPriceTag.setVisibility(View.GONE);
        }
    }

    // Parse the price to take out units and make smaller text
    private String parsePrice(String priceText) {
        // Splits at the first "/" and keeps the slash in the smaller part. Example:
        // "$1,500/Monthly" becomes "$1,500<small><small>/Monthly</small></small>", which
        // Html.fromHtml draws two sizes smaller. Text without a slash is returned unchanged.
        String priceSubText = priceText;

        if (priceText.contains("/")) {
            int pos = priceText.indexOf("/");
            priceSubText = priceText.substring(0, pos) + "<small><small>" + priceText.substring(pos, priceText.length()) + "</small></small>";
        }

        return priceSubText;
    }

    private void updateHeartButton(final ListingViewHolder holder, boolean animated, int listingPosition) {
        // The animated path builds one AnimatorSet per holder and does nothing while one is still
        // running for that holder, so quick repeated taps do not pile up animations. The other
        // path just sets the icon from the Consumer's favourite state.
        if (animated) {
            AnimatorSet animatorSet = likeAnimations.get(holder);
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
                likeAnimations.put(holder, animatorSet);

                // The icon's final colour follows the Consumer's state when this line runs: red
                // when the listing is now a favourite, grey otherwise.
                if (Consumer.getCurrent(mContext).isFavoriteListing(listingList.get(listingPosition).Id)) {
                    ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.listingFavorite, "rotation", 0f, 360f);
                    rotationAnim.setDuration(ANIMATION_DURATION);
                    rotationAnim.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleX", 1f, 0f);
                    bounceAnimX.setDuration(ANIMATION_DURATION);
                    bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleY", 1f, 0f);
                    bounceAnimY.setDuration(ANIMATION_DURATION);
                    bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator bounceBackAnimX = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleX", 0f, 1f);
                    bounceBackAnimX.setDuration(ANIMATION_DURATION);
                    bounceBackAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceBackAnimY = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleY", 0f, 1f);
                    bounceBackAnimY.setDuration(ANIMATION_DURATION);
                    bounceBackAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                    // Swap the image once the icon has shrunk and starts growing back
                    bounceBackAnimY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            holder.listingFavorite.setImageResource(R.drawable.ic_favourite_red);
                        }
                    });

                    // Order: scaleX and scaleY shrink together for 300 ms, then both grow back
                    // with overshoot for 300 ms. The icon is swapped as the grow phase starts.
                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.play(bounceBackAnimX).with(bounceBackAnimY).after(bounceAnimY);

                    // Removing the map entry when the set ends lets the next tap on this holder
                    // animate again.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetLikeAnimationState(holder);
                        }
                    });
                } else {
                    // Same shrink-and-grow sequence as the favourite branch, but it ends on the
                    // grey icon.
                    ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.listingFavorite, "rotation", 0f, -360f);
                    rotationAnim.setDuration(ANIMATION_DURATION);
                    rotationAnim.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                    ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleX", 1f, 0f);
                    bounceAnimX.setDuration(ANIMATION_DURATION);
                    bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleY", 1f, 0f);
                    bounceAnimY.setDuration(ANIMATION_DURATION);
                    bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator bounceBackAnimX = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleX", 0f, 1f);
                    bounceBackAnimX.setDuration(ANIMATION_DURATION);
                    bounceBackAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator bounceBackAnimY = ObjectAnimator.ofFloat(holder.listingFavorite, "scaleY", 0f, 1f);
                    bounceBackAnimY.setDuration(ANIMATION_DURATION);
                    bounceBackAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    bounceBackAnimY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            holder.listingFavorite.setImageResource(R.drawable.ic_favourite_grey);
                        }
                    });

                    animatorSet.play(bounceAnimX).with(bounceAnimY);
                    animatorSet.play(bounceBackAnimX).with(bounceBackAnimY).after(bounceAnimY);

                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetLikeAnimationState(holder);
                        }
                    });
                }
                animatorSet.start();
            }
        } else {
            if (Consumer.getCurrent(mContext).isFavoriteListing(listingList.get(listingPosition).Id)) {
                holder.listingFavorite.setImageResource(R.drawable.ic_favourite_red);
            } else {
                holder.listingFavorite.setImageResource(R.drawable.ic_favourite_grey);
            }
        }
    }

    private void updateOpenHouseImageView(ListingViewHolder holder, int listingPosition) {
        // The open-house badge shows when the listing has at least one regular open house.
        boolean isRegularOpenHouses = listingList.get(listingPosition).getRegularOpenHouses().size() > 0;
        holder.openHouse.setVisibility(isRegularOpenHouses ? View.VISIBLE : View.GONE);
    }

    private void updateLiveStreamImageView(ListingViewHolder holder, int listingPosition) {
        Listing listing = listingList.get(listingPosition);
        // The stream badge shows when there is an active live stream or at least one virtual open
        // house. An active stream uses the image resource chosen by CREAUtils; otherwise the
        // regular stream icon is used.
        boolean isLiveStream = listing.getActiveLiveStreamOpenHouse() != null;
        boolean isVirtualOpenHouses = listing.getVirtualOpenHouses().size() > 0;
        int streamPhotoResourceId = isLiveStream ? CREAUtils.getActiveLiveStreamImageResource(mContext) : R.drawable.ic_stream_regular;
        holder.liveStream.setImageResource(streamPhotoResourceId);
        holder.liveStream.setVisibility((isLiveStream || isVirtualOpenHouses) ? View.VISIBLE : View.GONE);
    }

    private void resetLikeAnimationState(ListingViewHolder holder) {
        likeAnimations.remove(holder);
    }

    /**
     * Holds the row's views. swipeView is the card that the library slides, that drag hit tests
     * measure against, and that opens the listing when tapped.
     */
    public static class ListingViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        public ImageView dragView;
        public CardView swipeView;
        public TextView listingAddress;
        public TextView listingBrokrage;
        public TextView listingPriceTag;
        public AutofitTextView listingPrice;
        public LinearLayout listingPriceLayout;
        public TextView listingRentalPriceTag;
        public AutofitTextView listingRentalPrice;
        public LinearLayout listingRentalPriceLayout;
        public TextView notAvailable;
        public ImageButton listingFavorite;
        public ImageView noteButton;
        public ImageView openHouse;
        public ImageView liveStream;
        public ImageView listingImage;
        public View deadOverlay;
        public RelativeLayout directionsBar;
        public TextView stopNumber;
        public TextView tripStats;
        public Button directionsButton;
        public View listingItemSelectedBorder;
        public LinearLayout listingLoading;
        public View rootView;
        public View deadLayout;
        public TextView deadId;
        PropertyInfoView propertyInfoView;
        /**
         * The Id of the listing last bound to this holder; onBindViewHolder compares against it to
         * decide whether to reload the row.
         */
        public String id;
        public boolean isLoading;
        private ListingViewHolderClickListener listingViewHolderClickListener;

        public interface ListingViewHolderClickListener {
            void onFavoriteClicked(ListingViewHolder holder, int listingPosition);
            void onListingClicked(ListingViewHolder holder, int listingPosition);
            void onDirectionsClicked(ListingViewHolder holder, int listingPosition);
            void onNoteClicked(ListingViewHolder holder, int listingPosition);
        }

        /**
         * Every click listener passes getAdapterPosition at tap time rather than the position used
         * at bind time, so moves and removals since binding are taken into account. The value can
         * be -1, which the adapter's callbacks check for.
         */
        public ListingViewHolder(View itemView, ListingViewHolderClickListener listener) {
            super(itemView);
            rootView = itemView;
            listingViewHolderClickListener = listener;
            swipeView = (CardView) itemView.findViewById(R.id.listing_card);
            dragView = (ImageView) itemView.findViewById(R.id.drag_view);
            directionsBar = (RelativeLayout) itemView.findViewById(R.id.directions_bar);
            listingAddress = (TextView) itemView.findViewById(R.id.listing_address);
            listingBrokrage = (TextView) itemView.findViewById(R.id.listing_brokrage);
            listingPrice = (AutofitTextView) itemView.findViewById(R.id.listing_price);
            listingPriceTag = (TextView) itemView.findViewById(R.id.listing_price_tag);
            listingPriceLayout = (LinearLayout) itemView.findViewById(R.id.listing_price_layout);
            listingRentalPrice = (AutofitTextView) itemView.findViewById(R.id.listing_rental_price);
            listingRentalPriceTag = (TextView) itemView.findViewById(R.id.listing_rental_price_tag);
            listingRentalPriceLayout = (LinearLayout) itemView.findViewById(R.id.listing_rental_price_layout);
            notAvailable = (TextView) itemView.findViewById(R.id.not_availiable);
            listingFavorite = (ImageButton) itemView.findViewById(R.id.listing_favorite);
            noteButton = (ImageView) itemView.findViewById(R.id.listing_note_iv);
            openHouse = (ImageView) itemView.findViewById(R.id.listing_open_house);
            liveStream = (ImageView) itemView.findViewById(R.id.listing_live_stream);
            listingImage = (ImageView) itemView.findViewById(R.id.listing_image);
            propertyInfoView = (PropertyInfoView) itemView.findViewById(R.id.property_info_section);
            listingFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listingViewHolderClickListener.onFavoriteClicked(ListingViewHolder.this, getAdapterPosition());
                }
            });

            noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listingViewHolderClickListener.onNoteClicked(ListingViewHolder.this, getAdapterPosition());
                }
            });

            swipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listingViewHolderClickListener.onListingClicked(ListingViewHolder.this, getAdapterPosition());
                }
            });
            deadOverlay = itemView.findViewById(R.id.dead_overlay);
            stopNumber = (TextView) itemView.findViewById(R.id.directions_bar_stop_number);
            tripStats = (TextView) itemView.findViewById(R.id.directions_bar_distance_time);
            directionsButton = (Button) itemView.findViewById(R.id.directions_bar_directions_button);
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listingViewHolderClickListener.onDirectionsClicked(ListingViewHolder.this, getAdapterPosition());
                    // The analytics event is recorded on every directions tap; only the adapter
                    // callback filters by mode.
                    CREAAnalytics.getInstance(view.getContext()).event("My route", "navigation", "click", "Directions - My Route Planner");
                }
            });
            listingItemSelectedBorder = itemView.findViewById(R.id.listing_item_selected_border);
            listingLoading = (LinearLayout) itemView.findViewById(R.id.listing_loading);
            deadLayout = itemView.findViewById(R.id.listing_dead_layout);
            deadId = (TextView) itemView.findViewById(R.id.listing_dead_id);
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeView;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public OfficeDetailsHeaderView mainView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Holders of this type are created only in onCreateViewHolder with an
            // OfficeDetailsHeaderView as the item view, so the cast matches the view created
            // there.
            mainView = (OfficeDetailsHeaderView) itemView;
        }
    }

    /**
     * Maps the swipe result to a reaction. Result 2 becomes reaction 1, which opens the delete
     * flow in onPerformAfterSwipeReaction. Result 4 becomes reaction 2, which that method ignores.
     * Every other result becomes 0.
     */
    @Override
    public int onSwipeItem(ListingViewHolder holder, int itemPosition, int result) {

        // Map the swipe result to the reaction handled in onPerformAfterSwipeReaction
        switch (result) {
            case 2:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int onGetSwipeReactionType(ListingViewHolder holder, int itemPosition, int x, int y) {
        // Only live listings outside the normal and directions lists can be swiped
        if (mode != LISTING_MODE.NORMAL && mode != LISTING_MODE.TOUR_DIRECTIONS && holder.deadOverlay.getVisibility() != View.VISIBLE)
            return 4098;
        return 0;
    }

    @Override
    public void onSetSwipeBackground(ListingViewHolder holder, int itemPosition, int type) {
        int res = 0;
        switch (type) {
            // Neutral background
            case 0:
                res = R.drawable.bg_swipe_listing_neutral;
                break;
            // Left swipe background
            case 1:
                res = R.drawable.bg_swipe_listing_left;
                break;
            // Right swipe background
            case 3:
                res = R.drawable.bg_swipe_listing_right;
                break;
        }

        holder.itemView.setBackgroundResource(res);
    }

    @Override
    public void onPerformAfterSwipeReaction(ListingViewHolder holder, int itemPosition, int result, int reaction) {
        // Uses the holder's current adapter position rather than itemPosition; a negative value
        // means the holder is no longer bound, and the method returns. This position is used
        // directly as the listingList index, which is correct only when there is no header.
        final int position = holder.getAdapterPosition();

        if (position < 0) {
            return;
        }

        // Listing is swiped
        if (reaction == 1) {
            // In FAVOURITE mode a listing with a note goes to the keep-notes dialog. Any other
            // swipe gets a yes/cancel dialog, and deletion happens only on yes.
            if ((Consumer.getCurrent(mContext).getNoteForListingId(listingList.get(position).Id) != null) &&
                    mode == LISTING_MODE.FAVOURITE) {
                showRemoveNoteDialog(position);
            } else {
                new MaterialDialog.Builder(mContext)
                        .title(CREAUtils.getStringByResourceID(mContext, "171", R.string.dialog_delete_title))
                        .content(CREAUtils.getStringByResourceID(mContext, "2218", R.string.dialog_delete_content))
                        .positiveColorRes(R.color.colorAccent)
                        .negativeColor(Color.GRAY)
                        .itemColor(Color.GRAY)
                        .positiveText(android.R.string.yes)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // position is captured when the dialog is built, so it is the
                                // index that gets deleted when the user confirms.
                                deleteItemAfterSwipe(position);
                            }
                        }).show();
            }
        }

    }

    private void deleteItemAfterSwipe(int position) {

        // The listing is read before any removal so that the later Consumer calls and
        // equality-based removes have the object to work with.
        Listing deletedListing = listingList.get(position);

        // If deleting in recent or tour list, also delete in consumer object
        if (mode == LISTING_MODE.RECENT || mode == LISTING_MODE.TOUR_DEFAULT
                || mode == LISTING_MODE.TOUR_DIRECTIONS || mode == LISTING_MODE.NORMAL) {
            listingList.remove(deletedListing);
            // notifyItemRemoved animates the row away. The notifyDataSetChanged below then rebinds
            // every row, so rows after it show their new indexes.
            notifyItemRemoved(position);

            // Update recent and tour lists to the consumer
            if (mode == LISTING_MODE.RECENT) {
                listingList.remove(deletedListing);
                // RECENT and the two tour modes also delete the listing from the Consumer's stored
                // data; NORMAL only removes it from the shown list.
                Consumer.getCurrent(mContext).deleteRecentlyViewedListing(mContext, deletedListing);
            }
            else if (mode == LISTING_MODE.TOUR_DEFAULT) {
                listingList.remove(deletedListing);
                Consumer.getCurrent(mContext).deletePropertyTourListing(mContext, deletedListing);
            }
            else if (mode == LISTING_MODE.TOUR_DIRECTIONS) {
                listingList.remove(deletedListing);
                Consumer.getCurrent(mContext).deletePropertyTourListing(mContext, deletedListing);
            }
            notifyDataSetChanged();

            // The list's owner hears of the removal (the tour redraws its pins from it).
            if (mEventListener != null) {
                mEventListener.OnListingRemoved();
            }

            // Analytics
            if (mode == LISTING_MODE.RECENT) {
                CREAAnalytics.getInstance(mContext).event("My recently viewed", "navigation", "click", "Listing removed from Recently Viewed");
            }
        }
        // If item removed from Favorite list, just pass the event
        // to the click listener
        else if (mode == LISTING_MODE.FAVOURITE) {
            // In FAVOURITE mode the adapter does not remove the row itself; it passes the listing
            // to onFavoriteClicked and leaves the change to that listener.
            if (mListingClickListener != null)
                mListingClickListener.onFavoriteClicked(listingList.get(position), position);

            // Analytics
            CREAAnalytics.getInstance(mContext).screen("Listing removed from Favourites on Favourites List");
        }
        else {
            Toast.makeText(mContext, "Error removing listing", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        final Listing item = listingList.get(fromPosition);

        listingList.remove(fromPosition);
        listingList.add(toPosition, item);

        notifyItemMoved(fromPosition, toPosition);

        if (mEventListener != null) {
            mEventListener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(ListingViewHolder holder, int itemPosition, int x, int y) {
        // Only live rows in TOUR_DEFAULT mode can be dragged, and only when the touch lands on the
        // drag handle.
        if (mode == LISTING_MODE.TOUR_DEFAULT && !(holder.deadOverlay.getVisibility() == View.VISIBLE)) {
            final View containerView = holder.swipeView;

            // x and y are relative to the row. Subtracting the card's left and top, plus its
            // rounded translation, gives coordinates inside the card. Example: left 16,
            // translationX 0.4 gives an offset of 16, so a touch at x 50 becomes 34.
            final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
            final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

            return hitTest(holder.dragView, x - offsetX, y - offsetY);
        } else {
            return false;
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ListingViewHolder holder, int itemPosition) {
        return null;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    private static boolean hitTest(View v, int x, int y) {
        // Adding 0.5 before the int cast rounds translations to the nearest pixel when they are
        // non-negative.
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);

        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        // All four edges are inclusive. Example: a handle with left 300 and right 348 counts a
        // touch at x 348 as a hit.
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

    public void setSelectedItem(int index) {
        // Both the old and the new index are rebound, so the border moves from one row to the
        // other.
        updateSelectedItem(index);
    }

    private void updateSelectedItem(int index) {
        int previousItemIndex = mSelectedItemIndex;
        mSelectedItemIndex = index;

        notifyItemChanged(previousItemIndex);
        notifyItemChanged(mSelectedItemIndex);
    }

    /**
     * Shows the keep-notes dialog for the listing at position. Delete removes the note and the
     * favourite. Export first opens a share chooser with the note text and then does the same
     * deletion. Cancel changes nothing.
     */
    private void showRemoveNoteDialog(final int position) {

        DialogKeepNotes.KeepNoteListener listener = new DialogKeepNotes.KeepNoteListener() {
            @Override
            public void onDialogDeleted() {
                deleteFavWithNotes(position);
            }

            @Override
            public void onDialogCancelled() {

            }

            @Override
            public void onDialogExported() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The note is read again from the Consumer when Export is tapped; its text becomes
                // the body of a plain-text share intent.
                Note tempNote = Consumer.getCurrent(mContext).getNoteForListingId(listingList.get(position).Id);
                share.putExtra(Intent.EXTRA_SUBJECT, "My Title");
                share.putExtra(Intent.EXTRA_TEXT, tempNote.note);
                mContext.startActivity(Intent.createChooser(share, ""));
                deleteFavWithNotes(position);
            }
        };


        DialogKeepNotes dialogKeepNotes = new DialogKeepNotes(mContext,
                "keep_notes_delete_mode", listener);
        dialogKeepNotes.show();

    }

    private void deleteFavWithNotes(int position) {
        // Deletes the note for the listing and the favourite together, then removes the row in
        // FAVOURITE mode or refreshes it in any other mode.
        Listing listing = listingList.get(position);
        Consumer consumer = Consumer.getCurrent(mContext);
        Note note = consumer.getNoteForListingId(listing.Id);
        if (note != null) {
            consumer.user.Notes.remove(note);
            // The Consumer is saved before syncNotes is called, so the stored copy already lacks
            // the note when the sync starts.
            consumer.save(mContext);
            consumer.syncNotes(mContext);
        }
        if (mListingClickListener != null) {
            // The listener is called while the listing is still in listingList, so position still
            // refers to it here.
            mListingClickListener.onFavoriteClicked(listingList.get(position), position);
        }
        CREAAnalytics.getInstance(mContext).screen("Listing removed from Favourites on Favourites List");
        if (mode == LISTING_MODE.FAVOURITE) {
            // In FAVOURITE mode the row leaves the list. Elsewhere it is rebound so the heart and
            // note icon show the new state.
            listingList.remove(listing);
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    public enum SIZE_TYPES {
        LAND_SIZE, BUILDING_SIZE, AREA_AVAIL, FLOOR_AREA, UNITS, EXT_BUILDING_SIZE, ALL
    }

    public enum BUILDING_TYPES {
        PARKING, BUILDING, ALL
    }
}
