/*
 * Shows property listings in a RecyclerView inside a ViewFlipper that switches between the list,
 * an empty-state screen and a too-many-results screen. The host activity delivers results through
 * the ListingResultInterface callbacks: onLoadingNewResults first, then onResultsComplete,
 * onResultsCompleteSorted, onTooManyResults or onNoResults. The fragment asks the host for next
 * pages and re-sorted first pages through ListingNewPageRequest. listingList is the one list
 * handed to the adapter and also read and changed by the swipe and sort code, so it is refilled in
 * place. An adapter observer recomputes the count label and the flipper screen after every adapter
 * change, and the setup order is onAttach, then onCreate, then onViewCreated.
 */
package ca.solredor.realtor.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.interfaces.ListingListListener;
import ca.solredor.realtor.interfaces.ListingNewPageRequest;
import ca.solredor.realtor.interfaces.ListingResultInterface;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.utils.comparators.ListingTombstoneComparator;
import ca.solredor.realtor.views.CREAResourceButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment perform all of the logic of an actual search for a Listing
 */
public class SearchResultsFragment extends BaseFragment implements ListingResultInterface
{
	/**
	 * Argument keys read in onCreate; they take effect only when BigDataHelper also holds current
	 * listings, because both conditions gate the same branch.
	 */
	public static final String KEY_EMPTY_HEADING = "key_empty_heading";
	public static final String KEY_EMPTY_TEXT = "key_empty_text";
	public static final String KEY_INITIAL_SELECTED_INDEX = "key_initial_selected_index";
	public static final String KEY_SHOW_FILTER_HEADER = "key_show_filter_header";
	public static final String KEY_SHOW_SORT_OPTION = "key_show_sort_option";
	public static final String KEY_SET_SORT = "key_set_sort";
	private static final String TAG = "SearchResultsFragment";
	////////////
	// VIEWS //
	////////////
	private RecyclerView mListingRecyclerView;
	private CREAResourceButton mEmptySearchButton;
	private TextView emptyHeading;
	private TextView emptyText;
	private TextView propertyCount;
	private TextView sortOption;
	private ProgressBar loadingProgressBar;
	private ViewFlipper flipperView;
	private View filterHeader;
	///////////////
	// VARIABLES //
	///////////////
	private LinearLayoutManager mLayoutManager;
	/**
	 * Set by onLoadingNewResults and cleared by the result callbacks; while it is true,
	 * updateUIAfterDataChange leaves the flipper on its current screen instead of switching to
	 * content or empty.
	 */
	private boolean mIsLoading;
	private ListingAdapter mListingsAdapter;
	private RecyclerView.AdapterDataObserver adapterDataObserver;
	/**
	 * The same object is passed to the ListingAdapter in initView and indexed by getSwipeDirs and
	 * deleteConfirmed, which is why new results are copied into it with clear and addAll rather
	 * than by reassigning the field.
	 */
	private List<Listing> listingList = new ArrayList<>();
	/**
	 * Raised by AnimationListener while the fade-in runs; the item touch listener returns it from
	 * onInterceptTouchEvent, so taps and swipes on rows are swallowed during the fade.
	 */
	private boolean isRefreshing;
	private boolean showHeader = true;
	private boolean showSortOption = true;
	/**
	 * -1 means no row to preselect; any other value is selected and scrolled to by setData.
	 */
	private int initialSelectionIndex = -1;
	private ItemSwipeListener mSwipeListener;
	private String emptyStateHeading;
	private String emptyStateText;
	/**
	 * Stays FROM_MAP when the arguments carry no screen type; it picks the adapter mode, the sort
	 * strings, the sort dialog behaviour, swipe support and the analytics labels.
	 */
	private PropertiesListActivity.SCREEN_TYPE mCurrentScreenType = PropertiesListActivity.SCREEN_TYPE.FROM_MAP;
	private ListingAdapter.ListingClickListener mPropertyClickListener;
	private String[] mSortTexts;
	private ListingListListener mSortListener;
	private ListingNewPageRequest mListingNewPageRequestCallBack;
	/**
	 * CreaConstants sort code chosen last in the dialog; onResultsCompleteSorted compares it with
	 * the incoming sortMode to decide whether the results match the current sort.
	 */
	private int mSortDone;
	/**
	 * Dialog row last picked; it indexes mSortTexts for the label and preselects that row when the
	 * dialog opens again.
	 */
	private int mSortOptionSelected;
	/**
	 * Number of listings received so far; updateList compares it with totalRecordsOfCurrentSearch
	 * to decide whether the bottom progress bar is shown.
	 */
	private int resultsSize;
	private int totalRecordsOfCurrentSearch;
	private boolean isSorted = false;
	/**
	 * Row of mSortTexts used for the first label, read from KEY_SET_SORT and 0 when the key is
	 * absent.
	 */
	private int mSortOption;
	/**
	 * Child indexes passed to flipperView.setDisplayedChild, so their order has to match the
	 * children of the flipper in the layout.
	 */
	private int SCREEN_CONTENT = 0;
	private int SCREEN_EMPTY = 1;
	private int SCREEN_TOO_MANY = 2;
	private boolean mIsTooManyResults;

	/**
	 * Arguments are used only when BigDataHelper also has listings; otherwise listingList stays
	 * the empty list from its initializer, the screen type stays FROM_MAP and both empty-state
	 * texts come from resource lookups.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null && (BigDataHelper.getInstance().getCurrentListings() != null))
		{
			listingList = BigDataHelper.getInstance().getCurrentListings();
			initialSelectionIndex = getArguments().getInt(KEY_INITIAL_SELECTED_INDEX, -1);
			showHeader = getArguments().getBoolean(KEY_SHOW_FILTER_HEADER, true);
			// This key is a literal rather than one of the constants above, so callers must use
			// exactly this name.
			mCurrentScreenType = (PropertiesListActivity.SCREEN_TYPE)getArguments().getSerializable("KEY_SCREEN_TYPE");
			emptyStateHeading = getArguments().getString(KEY_EMPTY_HEADING, "");
			emptyStateText = getArguments().getString(KEY_EMPTY_TEXT, "");
			showSortOption = getArguments().getBoolean(KEY_SHOW_SORT_OPTION, true);
			mSortOption = getArguments().getInt(KEY_SET_SORT);

			if (mCurrentScreenType == null)
			{
				mCurrentScreenType = PropertiesListActivity.SCREEN_TYPE.FROM_MAP;
			}
		}
		else
		{
			emptyStateHeading = CREAUtils.getStringByResourceID(getContext(), "1871");
			emptyStateText = CREAUtils.getStringByResourceID(getContext(), "2294");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_search_results, container, false);
	}

	/**
	 * The order matters: initView creates the views and the adapter that initListeners wires up,
	 * and setData needs both the adapter and the flipper.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initListeners();
		setData();
	}

	/**
	 * Shows the content screen and takes both counters from the current list, so with 30 preloaded
	 * listings both become 30 and scrolling to the end does not show the progress bar until a
	 * result callback reports a larger total.
	 */
	private void setData()
	{
		if (listingList != null)
		{
			flipperView.setDisplayedChild(SCREEN_CONTENT);

			totalRecordsOfCurrentSearch = listingList.size();
			resultsSize = listingList.size();
			//showing listings
			if (mListingsAdapter != null)
			{
				mListingsAdapter.notifyDataSetChanged();
				if (initialSelectionIndex != -1)
				{
					mListingsAdapter.setSelectedItem(initialSelectionIndex);
					mListingRecyclerView.scrollToPosition(initialSelectionIndex);
				}
			}
			loadingProgressBar.setVisibility(View.GONE);
		}
		// set text for empty screen container
		emptyHeading.setText(emptyStateHeading);
		emptyText.setText(emptyStateText);
	}

	/**
	 * The host activity must implement all three callbacks, or attaching fails with a
	 * ClassCastException naming the context; ItemSwipeListener is optional, and without it
	 * onSwiped does nothing.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			//setting listing adapter callbacks
			mPropertyClickListener = (ListingAdapter.ListingClickListener)context;
			//setting size sort callback
			mSortListener = (ListingListListener)context;
			//setting next page request
			mListingNewPageRequestCallBack = (ListingNewPageRequest)context;
			if (context instanceof ItemSwipeListener)
				mSwipeListener = (ItemSwipeListener)context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString()
					+ " must implement ListingAdapter.ListingClickListener and ListingListListener and ListingNewPageRequest" );
		}
	}

	/**
	 * Builds the list, its layout manager, the adapter and the observer before the flipper, count
	 * and sort views are looked up.
	 */
	private void initView(View view)
	{
		emptyHeading = (TextView)view.findViewById(R.id.browse_realtors_empty_title);
		emptyText = (TextView)view.findViewById(R.id.browse_realtors_empty_subtitle);
		mEmptySearchButton = (CREAResourceButton)view.findViewById(R.id.empty_search_button);
		// Only the favourites screen shows the empty-state search button.
		switch (mCurrentScreenType)
		{
			case FROM_MAP:
				mEmptySearchButton.setVisibility(View.GONE);
				break;
			case RECENTLY_VIEWED:
				mEmptySearchButton.setVisibility(View.GONE);
				break;
			case FAVOURITES:
				mEmptySearchButton.setVisibility(View.VISIBLE);
				break;
		}

		//header filter option
		filterHeader = (view.findViewById(R.id.results_header));
		filterHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);

		//recycle view
		mListingRecyclerView = (RecyclerView)view.findViewById(R.id.results_list);
		loadingProgressBar = (ProgressBar)view.findViewById(R.id.loading_progress_bar);
		mListingRecyclerView.setHasFixedSize(true);
		//setting the layout manager
		if (CREAUtils.isTabletPortrait(getActivity()))
			mLayoutManager = new GridLayoutManager(getActivity(), 2);
		else
			mLayoutManager = new LinearLayoutManager(getActivity());
		mListingRecyclerView.setLayoutManager(mLayoutManager);
		//setting the adapter
		if (mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FAVOURITES)
			mListingsAdapter = new ListingAdapter(getActivity(), listingList, ListingAdapter.LISTING_MODE.FAVOURITE, new OnListingClickedListener());
		else
			mListingsAdapter = new ListingAdapter(getActivity(), listingList, ListingAdapter.LISTING_MODE.NORMAL, new OnListingClickedListener());

		// Every kind of adapter change, whether a full refresh, insert, removal, move or range
		// update, is sent to updateUIAfterDataChange, so the count label and the flipper screen
		// follow the list.
		adapterDataObserver = new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();
				updateUIAfterDataChange();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount)
			{
				super.onItemRangeChanged(positionStart, itemCount);
				updateUIAfterDataChange();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
			{
				super.onItemRangeChanged(positionStart, itemCount, payload);
				updateUIAfterDataChange();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
			{
				super.onItemRangeMoved(fromPosition, toPosition, itemCount);
				updateUIAfterDataChange();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount)
			{
				super.onItemRangeInserted(positionStart, itemCount);
				updateUIAfterDataChange();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				super.onItemRangeRemoved(positionStart, itemCount);
				updateUIAfterDataChange();
			}
		};

		mListingRecyclerView.setAdapter(mListingsAdapter);
		// The observer is registered before flipperView is assigned below, so any change reported
		// in between is skipped by the null check in updateUIAfterDataChange.
		mListingsAdapter.registerAdapterDataObserver(adapterDataObserver);

		//property count
		propertyCount = (TextView)view.findViewById(R.id.property_count);

		//sort option
		sortOption = (TextView)view.findViewById(R.id.list_sort);

		//flipperView
		flipperView = (ViewFlipper)view.findViewById(R.id.browse_listing_flipper);

		//show sort option
		showSortOption(showSortOption);
		// On landscape tablets the count label starts with a resource string; the observer
		// replaces it on the next adapter change.
		if(CREAUtils.isTabletLandscape(getActivity())){
			propertyCount.setText(CREAUtils.getStringByResourceID(getActivity(), "1249") );
		}
	}

	/**
	 * Must run after initView, because it sets texts and listeners on the views and the list
	 * created there.
	 */
	private void initListeners()
	{
		//setting up textStrings for dialog sorting
		setupSortStrings();

		//setting up sort text
		sortOption.setText(CREAUtils.getStringByResourceID(getActivity(), "1093") + ": " + mSortTexts[mSortOption]);

		mEmptySearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens SearchListingsActivity centred on the last known device location, after an
				// analytics event chosen by app mode and screen type; the map screen logs nothing.
				Location location = LocationManager.getInstance(getContext()).requestLastLocation();
				Intent i = new Intent(getActivity(), SearchListingsActivity.class);
				i.putExtra("latitude", location.getLatitude());
				i.putExtra("longitude", location.getLongitude());
				i.putExtra("search_mode", "DEFAULT");
				i.putExtra("NOT_NEAR_ME", false);
				switch (CREAPreference.getInstance(getContext()).getMode())
				{
					case COMMERCIAL:
						switch (mCurrentScreenType)
						{
							case FROM_MAP:
								break;
							case RECENTLY_VIEWED:
								CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("", "navigation", "click",
										"Recently Viewed - Find Listings (Commercial)");
								break;
							case FAVOURITES:
								CREAAnalytics.getInstance(getActivity()).event("", "navigation", "click", "My Favourites - Find Listings (Commercial)");
								break;
						}
						break;
					case RESIDENTIAL:
						switch (mCurrentScreenType)
						{
							case FROM_MAP:
								break;
							case RECENTLY_VIEWED:
								CREAAnalytics.getInstance(getActivity()).event("", "navigation", "click", "Recently Viewed - Find Listings (Residential)");
								break;
							case FAVOURITES:
								CREAAnalytics.getInstance(getActivity()).event("", "navigation", "click", "My Favourites - Find Listings (Residential)");
								break;
						}
						break;
				}
				startActivity(i);
			}
		});

		sortOption.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cleared before each dialog; only sortListing sets it again, from the value that
				// RequestFirstPage returns.
				isSorted = false;
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(CREAUtils.getStringByResourceID(getActivity(), "2381", R.string.search_realtors_results_sort_title))
				                     .positiveColorRes(R.color.blueBtnColor)
				                     .negativeColor(Color.GRAY)
				                     .itemColor(Color.GRAY)
				                     .positiveText(CREAUtils.getStringByResourceID(getActivity(), "2336", R.string.dialog_apply))
				                     .negativeText(CREAUtils.getStringByResourceID(getActivity(), "103", R.string.dialog_cancel));
				// Map results are re-sorted only by asking the host for a new first page, while
				// recently viewed and favourites go through sortListing, which also reorders the
				// local list.
				if(mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FROM_MAP)
				{
					// Rows 0 to 2 map to price ascending, price descending and distance; any other
					// row leaves mSortDone as it was.
					builder.items(mSortTexts).itemsCallbackSingleChoice(1, new MaterialDialog.ListCallbackSingleChoice()
					{
						@Override
						public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
						{

							switch (which)
							{
								case 0:
									mSortDone = CreaConstants.LISTING_SORT_PRICE_ASC;
									break;
								case 1:
									mSortDone = CreaConstants.LISTING_SORT_PRICE_DESC;
									break;
								case 2:
									mSortDone = CreaConstants.LISTING_SORT_DISTANCE;
									break;
								default:
									break;
							}

							mSortOptionSelected = which;
							if (mSortDone == CreaConstants.LISTING_SORT_PRICE_ASC)
							{
								mListingNewPageRequestCallBack.RequestFirstPage("1", "A");
								// Sort Options used
								CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (Low to High)");
							}
							else if (mSortDone == CreaConstants.LISTING_SORT_PRICE_DESC)
							{
								mListingNewPageRequestCallBack.RequestFirstPage("1", "D");
								CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (High to Low)");
							}
							else if (mSortDone == CreaConstants.LISTING_SORT_DISTANCE)
							{
								mListingNewPageRequestCallBack.RequestFirstPage("22", "A");
							}

							// The dialog can outlive the fragment's attachment, and getActivity
							// then returns null, so the label is refreshed only while the fragment
							// is added.
							if (isAdded())
							{
								sortOption.setText(CREAUtils.getStringByResourceID(getActivity(), "1093") + ": " + mSortTexts[mSortOptionSelected]);
							}

							return true;
						}
					});
				}
				else
				{
					// Rows 0 to 2 map to date, price ascending and price descending, each logging
					// an event labelled for recently viewed or favourites before sortListing runs.
					builder.items(mSortTexts).itemsCallbackSingleChoice(1, new MaterialDialog.ListCallbackSingleChoice()
					{
						@Override
						public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
						{
							switch (which)
							{
								case 0:
									mSortDone = CreaConstants.LISTING_SORT_DATE;
									switch (mCurrentScreenType)
									{
										case RECENTLY_VIEWED:
											CREAAnalytics.getInstance(getActivity()).event("My recently viewed", "navigation", "click",
													"Recently Viewed sort by - Date Viewed");
											break;
										case FAVOURITES:
											CREAAnalytics.getInstance(getActivity()).event("My favourite", "navigation", "click",
													"Favourites sort by - Date Created");
											break;
									}
									break;
								case 1:
									mSortDone = CreaConstants.LISTING_SORT_PRICE_ASC;
									switch (mCurrentScreenType)
									{
										case RECENTLY_VIEWED:
											CREAAnalytics.getInstance(getActivity()).event("My recently viewed", "navigation", "click",
													"Recently Viewed sort by - Price Low to High");
											break;
										case FAVOURITES:
											CREAAnalytics.getInstance(getActivity()).event("My favourite", "navigation", "click",
													"Favourites sort by - Price Low to High");
											break;
									}
									break;
								case 2:
									mSortDone = CreaConstants.LISTING_SORT_PRICE_DESC;
									switch (mCurrentScreenType)
									{
										case RECENTLY_VIEWED:
											CREAAnalytics.getInstance(getActivity()).event("My recently viewed", "navigation", "click",
													"Recently Viewed sort by - Price High to Low");
											break;
										case FAVOURITES:
											CREAAnalytics.getInstance(getActivity()).event("My favourite", "navigation", "click",
													"Favourites sort by - Price High to Low");
											break;
									}
									break;
							}
							mSortOptionSelected = which;
							sortListing();
							return true;
						}
					});
				}
				// After the dialog is shown, the row picked last is highlighted in place of row 1,
				// the row passed to itemsCallbackSingleChoice.
				builder.show().setSelectedIndex(mSortOptionSelected);
			}
		});

		// The check runs on every scroll movement, so RequestNextPage can be called several times
		// while the user keeps scrolling at the bottom.
		mListingRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				updateList();
			}
		});

		// Returning true intercepts every touch for the list, so while isRefreshing is set the
		// rows get no events.
		mListingRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
			{
				return isRefreshing;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e)
			{

			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
			{

			}
		});

		// Swipe-to-delete is added only for recently viewed and favourites, and only for leftward
		// swipes.
		if (mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.RECENTLY_VIEWED || mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FAVOURITES)
		{
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
			{
				private Paint p = new Paint();

				@Override
				public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
				{
					// Listings flagged isDead report no swipe directions, so they cannot be swiped
					// away.
					if (listingList.get(viewHolder.getAdapterPosition()).isDead)
						return 0;
					else
						return super.getSwipeDirs(recyclerView, viewHolder);
				}

				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
				{
					return false;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
				{
					// The host confirms or cancels through the callback: deleteConfirmed removes
					// the row, rebinds the rows after it and returns a copy of what remains, while
					// deleteCanceled redraws the row at its position.
					if (mSwipeListener != null)
					{
						mSwipeListener.onSwipe(viewHolder.getAdapterPosition(), new ItemSwipeConfirmationListener()
						{
							@Override
							public List<Listing> deleteConfirmed(int position)
							{
								if (mListingsAdapter != null)
								{
									listingList.remove(position);

									// The total follows the deletion so that the observer's count
									// label shows the new size.
									totalRecordsOfCurrentSearch = listingList.size();
									mListingsAdapter.notifyItemRemoved(position);
									// Rebinding from the removed position onward lets the rows
									// that moved up pick up their new positions.
									mListingsAdapter.notifyItemRangeChanged(position, listingList.size());
								}
								return new ArrayList<>(listingList);
							}

							@Override
							public void deleteCanceled(int position)
							{
								if (mListingsAdapter != null)
								{
									mListingsAdapter.notifyItemChanged(position);
								}
							}
						});
					}
				}

				@Override
				public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
				{
					// For a row 300 px tall, width is 100, so the icon fills a 100 by 100 square
					// from right minus 200 to right minus 100, inset 100 from top and bottom; the
					// background runs from the right edge back by the swipe distance, since dX is
					// negative for a left swipe.
					if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
					{
						// draw the revealed background and the delete icon behind the swiped item
						View itemView = viewHolder.itemView;
						float height = (float)itemView.getBottom() - (float)itemView.getTop();
						float width = height / 3;

						p.setColor(Color.parseColor("#f2f3ed"));
						RectF background = new RectF((float)itemView.getRight() + dX, (float)itemView.getTop(), (float)itemView.getRight(), (float)itemView.getBottom());
						c.drawRect(background, p);
						Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_item_swipe_delete);
						RectF icon_dest = new RectF((float)itemView.getRight() - 2f * width, (float)itemView.getTop() + width, (float)itemView.getRight() - width, (float)itemView.getBottom() - width);
						c.drawBitmap(icon, null, icon_dest, p);
					}
					super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				}
			});
			itemTouchHelper.attachToRecyclerView(mListingRecyclerView);
		}
	}

	/**
	 * The map screen uses listings_sort_options and the other screens use
	 * recent_listings_sort_options; each entry is a key resolved through getStringByResourceID
	 * with "Date Favourited" as the fallback, and the result overwrites that entry.
	 */
	private void setupSortStrings()
	{
		if (mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FROM_MAP)
		{
			mSortTexts = getResources().getStringArray(R.array.listings_sort_options);
		}
		else
		{
			mSortTexts = getResources().getStringArray(R.array.recent_listings_sort_options);
		}

		int count = 0;
		for (String text : mSortTexts)
		{
			mSortTexts[count++] = CREAUtils.getStringByResourceID(getActivity(), text, "Date Favourited");
		}
		// LISTING_SORT_DATE maps to row 0; any other sort code is used directly as the row index.
		sortOption.setText(CREAUtils.getStringByResourceID(getActivity(), "1093") + ": " + mSortTexts[mSortDone == CreaConstants.LISTING_SORT_DATE ? 0 : mSortDone]);
	}

	/**
	 * Acts only when the last adapter item is completely visible: with 20 items, a last visible
	 * position of 19 requests the next page, while 18 or NO_POSITION does nothing. The progress
	 * bar shows only while fewer results are held than the total, such as 50 of 250.
	 */
	public void updateList()
	{
		int lastVisible = ((LinearLayoutManager)mListingRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

		if (lastVisible != RecyclerView.NO_POSITION && lastVisible == mListingRecyclerView.getAdapter().getItemCount() - 1)
		{

			//if more results remain, show the bottom progress
			if (resultsSize < totalRecordsOfCurrentSearch)
			{
				loadingProgressBar.setVisibility(View.VISIBLE);
			}

			mListingNewPageRequestCallBack.RequestNextPage();
		}
	}

	/**
	 * Asks the host for a re-sorted first page and keeps its boolean result in isSorted, reorders
	 * the local rows with ListingTombstoneComparator, passes a copy and the sort code to
	 * mSortListener, then refreshes the adapter and the label.
	 */
	private void sortListing()
	{
		Log.d("SearchResultsFragment", "sorting");
		switch (mSortDone)
		{
			case CreaConstants.LISTING_SORT_PRICE_ASC:
				//sort low to high
				isSorted = mListingNewPageRequestCallBack.RequestFirstPage("2", "A");
				break;
			case CreaConstants.LISTING_SORT_PRICE_DESC:
				isSorted = mListingNewPageRequestCallBack.RequestFirstPage("2", "D");
				// Sort Options used
				CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (High to Low)");
				break;
			case CreaConstants.LISTING_SORT_DISTANCE:
				isSorted = mListingNewPageRequestCallBack.RequestFirstPage("22", "A");
				// Sort Options used
				CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (Distance)");
				break;
			case CreaConstants.LISTING_SORT_DATE:
				isSorted = mListingNewPageRequestCallBack.RequestFirstPage("6", "A");
				break;
		}

		// Sort tombstones
		Collections.sort(listingList, new ListingTombstoneComparator());

		// Let the parent Activity know about the sort
		if (listingList != null)
		{
			mSortListener.OnListingsSort(new ArrayList<>(listingList), mSortDone);
		}

		//updating
		if (mListingsAdapter != null)
		{
			startFadeIn();
			mListingsAdapter.notifyDataSetChanged();
		}
		loadingProgressBar.setVisibility(View.GONE);
		// Same guard as in the map dialog: getActivity is null once the fragment is detached.
		if (isAdded())
		{
			sortOption.setText(CREAUtils.getStringByResourceID(getActivity(), "1093") + ": " + mSortTexts[mSortOptionSelected]);
		}
	}

	public void notifyDatasetChanged()
	{
		if (mListingsAdapter != null)
			mListingsAdapter.notifyDataSetChanged();
	}

	/**
	 * With views ready, a total above 1000 records shows the too-many screen even while loading;
	 * otherwise the empty or the content screen is picked by the adapter count, but only after
	 * loading has finished.
	 */
	void updateUIAfterDataChange()
	{
		if (flipperView != null && mListingRecyclerView.getAdapter() != null)
		{
			propertyCount.setText(buildPropertyCountText());

			if (totalRecordsOfCurrentSearch > 1000)
			{
				flipperView.setDisplayedChild(SCREEN_TOO_MANY);
			}
			else
			{
				boolean isEmpty = mListingRecyclerView.getAdapter().getItemCount() == 0;
				if (!mIsLoading)
				{
					// setup visibility
					if (isEmpty)
					{
						flipperView.setDisplayedChild(SCREEN_EMPTY);
					}
					else
					{
						flipperView.setDisplayedChild(SCREEN_CONTENT);
					}
				}
			}
		}
	}

	private String buildPropertyCountText()
	{
		return buildPropertyCountText(totalRecordsOfCurrentSearch);
	}

	/**
	 * Builds "current/max" followed by a singular or plural label resource, or only the
	 * empty-state heading resource when the count is 0. For favourites, current is the user's
	 * saved favourites and max is the guest or signed-in limit, so 3 favourites with a limit of 50
	 * would give "3/50" plus the plural label.
	 */
	private String buildPropertyCountText(int totalNumberOfProperties)
	{

		int currentNumberOfItems = 0;

		String maxProperties = String.valueOf(totalRecordsOfCurrentSearch);

		if (mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FAVOURITES)
		{
			currentNumberOfItems = Consumer.getCurrent(getContext()).user.Favourites.size();
		}
		else
		{
			currentNumberOfItems = listingList.size();
		}
		if (mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FAVOURITES)
		{
			maxProperties = String.valueOf(Consumer.getCurrent(getContext()).isGuest() ? CreaConstants.favorateLimitNotLogin : CreaConstants.favorateLimitLogin);
		}

		String propertyCountStr = currentNumberOfItems == 0 ? (CREAUtils.getStringByResourceID(getActivity(), "1871")) :
				(currentNumberOfItems == 1 ? ("1/" + maxProperties + " " + CREAUtils.getStringByResourceID(getActivity(), "642")) :
						(currentNumberOfItems + "/" + maxProperties + " " + CREAUtils.getStringByResourceID(getActivity(), "643")));
		return propertyCountStr;
	}

	/**
	 * Marks loading so the observer does not switch to the empty screen while the list is being
	 * replaced, and shows the progress bar.
	 */
	@Override
	public void onLoadingNewResults()
	{
		mIsLoading = true;
		mIsTooManyResults = false;
		loadingProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResultsComplete(ListingSearchResponse response, List<Listing> allListings, int responseCount)
	{
		onResultsCompleteInternal(response, allListings, responseCount, false);
	}

	/**
	 * wasSorted is true only when the response's sort code matches the one picked last in the
	 * dialog.
	 */
	@Override
	public void onResultsCompleteSorted(ListingSearchResponse response, List<Listing> allListings, int sortMode, int responseCount)
	{
		onResultsCompleteInternal(response, allListings, responseCount, mSortDone == sortMode);
	}

	/**
	 * A response with Paging sets the total to responseCount and one without Paging sets it to 0;
	 * without a response the total is the list size. For example, 250 reported and 50 delivered
	 * gives a total of 250 and resultsSize 50, so later scrolling shows the progress bar.
	 */
	private void onResultsCompleteInternal(ListingSearchResponse response, List<Listing> allListings, int responseCount, boolean wasSorted)
	{
		mIsLoading = false;
		flipperView.setDisplayedChild(SCREEN_CONTENT);

		if (response != null)
		{
			totalRecordsOfCurrentSearch = response.Paging == null ? 0 : responseCount;
		}
		else
		{
			totalRecordsOfCurrentSearch = allListings.size();
		}

		resultsSize = allListings.size();

		// Refilled in place so that the adapter and the swipe code keep working on the same list
		// object.
		listingList.clear();
		listingList.addAll(allListings);

		// Non-map lists whose results match the chosen sort are reordered again through
		// sortListing, which also refreshes the adapter and hides the progress bar; every other
		// case refreshes the adapter directly.
		if (wasSorted && (mCurrentScreenType != PropertiesListActivity.SCREEN_TYPE.FROM_MAP))
		{
			sortListing();
		}
		else
		{
			if (mListingsAdapter != null)
			{
				startFadeIn();
				mListingsAdapter.notifyDataSetChanged();
			}
			loadingProgressBar.setVisibility(View.GONE);
			buildPropertyCountText();
		}
	}

	/**
	 * Runs only on the map screen with 10 or fewer results: a two-second alpha fade of the whole
	 * flipper from 0 to 1, during which AnimationListener keeps isRefreshing raised.
	 */
	private void startFadeIn()
	{
		if (mListingsAdapter != null && mCurrentScreenType == PropertiesListActivity.SCREEN_TYPE.FROM_MAP && (resultsSize <= 10))
		{
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(flipperView, "alpha", 0f, 1f);
			objectAnimator.setDuration(2000);
			objectAnimator.addListener(new AnimationListener());
			objectAnimator.start();
		}
	}

	/**
	 * Switches screens without touching listingList, so the old rows remain in the adapter behind
	 * the too-many screen.
	 */
	@Override
	public void onTooManyResults(boolean needPolygons)
	{
		mIsLoading = false;
		flipperView.setDisplayedChild(SCREEN_TOO_MANY);
	}

	/**
	 * Clearing and notifying also triggers the observer, which with loading finished and no rows
	 * selects the empty screen again unless the total is above 1000.
	 */
	@Override
	public void onNoResults(boolean needPolygons)
	{
		mIsLoading = false;
		flipperView.setDisplayedChild(SCREEN_EMPTY);
		listingList.clear();
		notifyDatasetChanged();

	}

	/**
	 * Does nothing before initView has created the layout manager.
	 */
	public void scrollToTop()
	{
		if (mLayoutManager != null)
		{
			mLayoutManager.scrollToPositionWithOffset(0, 0);
		}
	}

	public void showSortOption(boolean show)
	{
		if (sortOption != null)
			sortOption.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setItemSelected(int index)
	{
		if (mListingsAdapter != null)
		{
			mListingsAdapter.setSelectedItem(index);
		}
	}

	/**
	 * Keeps isRefreshing raised from start to end or cancel of the fade, which blocks list touches
	 * for that time.
	 */
	private class AnimationListener implements Animator.AnimatorListener
	{

		@Override
		public void onAnimationStart(Animator animator)
		{
			isRefreshing = true;
		}

		@Override
		public void onAnimationEnd(Animator animator)
		{
			isRefreshing = false;
		}

		@Override
		public void onAnimationCancel(Animator animator)
		{
			isRefreshing = false;
		}

		@Override
		public void onAnimationRepeat(Animator animator)
		{
			isRefreshing = true;
		}
	}

	/**
	 * Optionally implemented by the host; it receives the adapter position of the swiped row and
	 * must answer through the confirmation callback.
	 */
	public interface ItemSwipeListener
	{
		void onSwipe(int deletedItemIndex, ItemSwipeConfirmationListener listener);
	}

	/**
	 * deleteConfirmed returns a copy of the listings left after the removal, so the caller gets a
	 * list separate from the one the adapter shows.
	 */
	public interface ItemSwipeConfirmationListener
	{
		List<Listing> deleteConfirmed(int position);
		void deleteCanceled(int position);
	}

	/**
	 * Listens for clicks on individual listings
	 */
	private class OnListingClickedListener implements ListingAdapter.ListingClickListener
	{
		/**
		 * Every click reports a "view" listing analytics event; recently viewed logs the same
		 * event in both modes, favourites logs a mode-specific event, and the host is then
		 * notified.
		 */
		@Override
		public void onListingClicked(Listing listing, int position)
		{
			CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(listing, "view");
			switch (mCurrentScreenType)
			{
				case FROM_MAP:
					break;
				case RECENTLY_VIEWED:
					switch (CREAPreference.getInstance(getContext()).getMode())
					{
						case COMMERCIAL:
							CREAAnalytics.getInstance(getContext()).event("My recently viewed", "navigation", "click", "Recently Viewed Property Viewed");
							break;
						case RESIDENTIAL:
							CREAAnalytics.getInstance(getContext()).event("My recently viewed", "navigation", "click", "Recently Viewed Property Viewed");
							break;
					}
					break;
				case FAVOURITES:
					switch (CREAPreference.getInstance(getContext()).getMode())
					{
						case COMMERCIAL:
							CREAAnalytics.getInstance(getContext()).event("My favourite", "navigation", "click", "My Favourites - Commercial clicked");
							break;
						case RESIDENTIAL:
							CREAAnalytics.getInstance(getContext()).event("My favourite", "navigation", "click", "My Favourites - Residential clicked");
							break;
					}
					break;
			}


			if (mPropertyClickListener != null)
			{
				mPropertyClickListener.onListingClicked(listing, position);
			}
		}

		/**
		 * The analytics event is chosen from listing.Favorited, but whether to add or remove is
		 * decided by the consumer's saved favourites through isFavoriteListing.
		 */
		@Override
		public void onFavoriteClicked(Listing listing, int position)
		{
			if (listing.Favorited == true)
			{
				CREAAnalytics.getInstance(getActivity()).event("Listing Removed from Favourites", "navigation", "click", "listing removed from favourites");
				CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(listing, "favorite");
			}
			else
			{
				CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Listing added to Favourites", "navigation", "click", "listing added to favourites");
			}

			Consumer c = Consumer.getCurrent(getContext());

			if (c.isFavoriteListing(listing.Id))
			{
				listing.Favorited = false;
				c.user.Favourites.remove(Favourite.from(listing, CREAUtils.getAppModeStr(getContext())));
				c.save(getActivity());
				c.syncFavouritesData(getActivity());
			}
			else
			{
				// When storage is full, only the dialog is shown and the listing and favourites
				// stay unchanged; the host is still notified below.
				StorageState favStorageState = Consumer.getCurrent(getActivity()).getFavStorageState();
				switch (favStorageState)
				{
					case GuestFull:
					case ConsumerFull:
						CREAUtils.showFavFullDialog(getActivity(), favStorageState);
						break;
					case NotFull:
						listing.Favorited = true;
						c.user.Favourites.add(Favourite.from(listing, CREAUtils.getAppModeStr(getContext())));
						c.save(getActivity());
						c.syncFavouritesData(getActivity());
						break;
				}
			}
			if (mPropertyClickListener != null)
			{
				mPropertyClickListener.onFavoriteClicked(listing, position);
			}
		}

		/**
		 * Opens the notes dialog for the whole listing, with a NoteChangeListener attached for the
		 * listing's note changes.
		 */
		@Override
		public void onNoteClicked(Note note, Listing listing, int position)
		{
			DialogPropertyDetailsNotes dialogPropertyDetailsNotes = new DialogPropertyDetailsNotes(getContext(), listing);
			dialogPropertyDetailsNotes.setOnPropertyNoteChangeListener(new NoteChangeListener(getActivity(), listing));
			dialogPropertyDetailsNotes.show();
		}

		@Override
		public void onDirectionsClicked(Listing model, int position)
		{

		}
	}
}
