/*
 * Shows property listings as a list plus a swipeable detail pager, for three screen types:
 * FROM_MAP, RECENTLY_VIEWED and FAVOURITES. onCreate takes the held listings from the
 * BigDataHelper singleton. FAVOURITES then fetches favourite details through Consumer, and every
 * other type re-fetches the held listings by id with a ListingSearchRequest. Both paths end in
 * onCreateInternal, which builds the fragments. For the two personal screens the result is split
 * into residential and commercial lists, and getListingsForCurrentScreenMode picks one by the app
 * mode chosen with the tabs. On a tablet in landscape the list and pager sit side by side and are
 * kept in step through currentPostion; elsewhere one container swaps between them on the back
 * stack.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.fragments.EmailFriendFragment;
import ca.solredor.realtor.fragments.PropertyDetailsFragment;
import ca.solredor.realtor.fragments.PropertyDetailsPagerFragment;
import ca.solredor.realtor.fragments.SearchResultsFragment;
import ca.solredor.realtor.interfaces.ListingListListener;
import ca.solredor.realtor.interfaces.ListingNewPageRequest;
import ca.solredor.realtor.interfaces.PagerScrollListener;
import ca.solredor.realtor.interfaces.PropertyLoadListener;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.DialogKeepNotes;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.utils.comparators.ListingTombstoneComparator;
import ca.solredor.realtor.views.RowRealtorView;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the listener interfaces of the list fragment, the detail pager and the adapter, so
 * those fragments call back here to select, sort, swipe-delete, favourite or share listings.
 */
public class PropertiesListActivity extends BaseActivity implements ListingAdapter.ListingClickListener,
		ListingListListener, ListingNewPageRequest, PagerScrollListener,
		PropertyLoadListener, PropertyDetailsFragment.BottomBarFunctionalityInterface, SearchResultsFragment.ItemSwipeListener {
	
	/**
	 * Key for a SCREEN_TYPE, used both as an Intent extra read in onCreate and as an argument
	 * passed to SearchResultsFragment.
	 */
	public static final String KEY_SCREEN_TYPE = "KEY_SCREEN_TYPE";
	
	private Toolbar mToolbar;
	/**
	 * Resolved once in onCreate: saved state first, then the Intent extra, then FROM_MAP. Every
	 * switch in the activity reads it afterwards.
	 */
	private SCREEN_TYPE mCurrentScreenType;
	/**
	 * The full list: first the one held by BigDataHelper, and for FAVOURITES replaced by the
	 * fetched list with placeholders. The expiry checks and the recently viewed id query read it.
	 */
	private List<Listing> mListings;

	/**
	 * Per-mode lists for the personal screens. They stay null until a load finishes, which the
	 * menu code checks before showing the share item.
	 */
	private List<Listing> mResListings;
	private List<Listing> mComListings;

	private SlidingTabLayout tabs;
	/**
	 * True while the contact-realtors panel is open; back presses and pager scrolls close the
	 * panel first.
	 */
	private boolean mShowingContactRealtors;
	private View mContactRealtorsView;
	private Toolbar mContactToolbar;
	private LinearLayout mMyRealtorList;
	private LinearLayout mPropertyRealtorList;
	private TextView toolbarTitleText;
	/**
	 * Sort index derived in loadFavs and handed to the list fragment as key_set_sort; it stays 0
	 * unless loadFavs changes it.
	 */
	private int mSort;
	private boolean firstRun = true;
	private RelativeLayout contactBackDimer;
	/**
	 * Re-applies title, tabs and list data whenever the back stack changes. For example, popping
	 * the pager on a phone brings back the list title and tabs. It is registered in
	 * onCreateInternal.
	 */
	private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			setScreenState(mCurrentScreenType);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_list);

		// Saved state wins over the Intent, so a recreated activity keeps the page the user had
		// reached rather than the one it was opened with.
		if (savedInstanceState != null) {
			currentPostion = savedInstanceState.getInt("position");
			mCurrentScreenType = (SCREEN_TYPE) savedInstanceState.getSerializable("mCurrentScreenType");
		} else {
			if (getIntent().getExtras() != null) {
				currentPostion = getIntent().getExtras().getInt("position");
			}
		}

		// BigDataHelper holds the listings shared with the fragments; the argument builders below
		// overwrite it with the list each fragment should read.
		mListings = BigDataHelper.getInstance().getCurrentListings();

		Intent intent = getIntent();
		if (intent != null) {
			// A type restored from saved state is kept; the Intent extra only fills it when there
			// was none, and FROM_MAP is the fallback.
			if (mCurrentScreenType == null) {
				mCurrentScreenType = (SCREEN_TYPE) intent.getSerializableExtra(PropertiesListActivity.KEY_SCREEN_TYPE);
			}
			if (mCurrentScreenType == null) {
				mCurrentScreenType = SCREEN_TYPE.FROM_MAP;
			}
		}
		
		switch (mCurrentScreenType) {
		case RECENTLY_VIEWED:
			CREAAnalytics.getInstance(PropertiesListActivity.this).screen("Recently Viewed viewed");
			break;
		case FAVOURITES:
			CREAAnalytics.getInstance(PropertiesListActivity.this).screen("My Favourites");
			break;
		}

		initToolbars();

		// A FROM_MAP screen with nothing to show closes at once. Every other case starts an async
		// load whose callback adds the fragments, so until then the layout holds no fragment.
		// FROM_MAP with listings also goes through loadRecentlyViewed.
		if ((mListings == null || mListings.isEmpty()) && mCurrentScreenType == SCREEN_TYPE.FROM_MAP) {
			finish();
		} else {
			if (mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {
				// With sortBy "6" the switch in loadFavs sets mSort to 0.
				loadFavs("6", "A");
			} else {
				loadRecentlyViewed("6", "A");
			}
		}
		invalidateOptionsMenu();
	}

	/**
	 * Sets up the two mode tabs, shown only on personal screens, then the support toolbar and the
	 * title text for the screen type.
	 */
	private void initToolbars() {

		tabs = (SlidingTabLayout) findViewById(R.id.fav_tab);

		if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED || mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {
			tabs.setVisibility(View.VISIBLE);
			tabs.setDistributeEvenly(true);
			tabs.setTabItems(
					new SlidingTabLayout.TabItem() {
						@Override
						public String getTitle() {
							return CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2475");
						}

						@Override
						public void onClick() {
							// A click on the tab already matching the stored mode does nothing.
							// Otherwise the position resets to 0, because the index would point
							// into the other list, the mode is stored and the other list is pushed
							// to the fragments.
							if (CREAPreference.getInstance(PropertiesListActivity.this).getMode() != CREAPreference.MODE.RESIDENTIAL) {
								currentPostion = 0;
								CREAPreference.getInstance(PropertiesListActivity.this).setMode(CREAPreference.MODE.RESIDENTIAL);
								setData(getListingsForCurrentScreenMode());
								invalidateOptionsMenu();
							}
						}
					},
					new SlidingTabLayout.TabItem() {
						@Override
						public String getTitle() {
							return CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2474");
						}

						@Override
						public void onClick() {
							if (CREAPreference.getInstance(PropertiesListActivity.this).getMode() != CREAPreference.MODE.COMMERCIAL) {
								currentPostion = 0;
								CREAPreference.getInstance(PropertiesListActivity.this).setMode(CREAPreference.MODE.COMMERCIAL);
								setData(getListingsForCurrentScreenMode());
								invalidateOptionsMenu();
							}
						}
					}
			);
			// Selects tab 0 when the stored mode is residential and tab 1 for anything else, so
			// the tab matches the list getListingsForCurrentScreenMode returns.
			tabs.setSelectedTabItemAt(CREAPreference.getInstance(PropertiesListActivity.this).getMode() == CREAPreference.MODE.RESIDENTIAL ? 0 : 1);
		}

		// setSupportActionBar runs only when the layout contains realtor_toolbar.
		if (findViewById(R.id.realtor_toolbar) != null) {
			mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
			setSupportActionBar(mToolbar);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		toolbarTitleText = (TextView) findViewById(R.id.title_textview);
		// The bar's own title and subtitle are blanked because title_textview carries the visible
		// title.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setSubtitle("");

		switch (mCurrentScreenType) {
		case FROM_MAP:
			toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2250"));
			toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// FROM_MAP never shows mode tabs; it uses mListings whatever the mode.
			tabs.setVisibility(View.GONE);
			break;
		case RECENTLY_VIEWED:
			toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "1302"));
			toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tabs.setVisibility(View.VISIBLE);
			break;
		case FAVOURITES:
			toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2479"));
			toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tabs.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Recomputes the share item on every invalidateOptionsMenu. It is visible only on FAVOURITES,
	 * once the lists are loaded and the list fragment fills the main container, and only if the
	 * current mode's list is not empty. Example: three residential favourites in residential mode
	 * show it; switching to a commercial tab with none hides it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		switch (mCurrentScreenType) {
		case FROM_MAP:
			menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
			break;
		case RECENTLY_VIEWED:
			menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
			break;
		case FAVOURITES:
			// Before a load finishes both lists are null, or the pager replaces the list on a
			// phone; either case hides sharing.
			if ((mResListings == null && mComListings == null) || !(getMainFragment() instanceof SearchResultsFragment)) {
				menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
			} else {
				if (!mResListings.isEmpty() && CREAPreference.getInstance(PropertiesListActivity.this).getMode() == CREAPreference.MODE.RESIDENTIAL) {
					menu.findItem(R.id.action_share_lists_with_icon).setVisible(true);
				} else if (!mComListings.isEmpty() && CREAPreference.getInstance(PropertiesListActivity.this).getMode() == CREAPreference.MODE.COMMERCIAL) {
					menu.findItem(R.id.action_share_lists_with_icon).setVisible(true);
				} else {
					menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
				}
			}
			break;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates the menu, then applies the same share-item rule as onPrepareOptionsMenu, so the
	 * first menu drawn already agrees with it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_properties_list, menu);

		switch (mCurrentScreenType) {
		case FROM_MAP:
			menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
			break;
		case RECENTLY_VIEWED:
			menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
			break;
		case FAVOURITES:
			if ((mResListings == null && mComListings == null) || !(getMainFragment() instanceof SearchResultsFragment)) {
				menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
			} else {
				if (!mResListings.isEmpty() && CREAPreference.getInstance(PropertiesListActivity.this).getMode() == CREAPreference.MODE.RESIDENTIAL) {
					menu.findItem(R.id.action_share_lists_with_icon).setVisible(true);
				} else if (!mComListings.isEmpty() && CREAPreference.getInstance(PropertiesListActivity.this).getMode() == CREAPreference.MODE.COMMERCIAL) {
					menu.findItem(R.id.action_share_lists_with_icon).setVisible(true);
				} else {
					menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
				}
			}
			break;
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the loading view and maps the sort parameters onto mSort: "2" with "A" gives 1, "2"
	 * with "D" gives 2, "22" or "6" gives 0, and any other pair leaves mSort unchanged. It then
	 * fetches favourite details for the current user asynchronously.
	 */
	private void loadFavs(String sortBy, String sortOrder) {

		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);

		switch (sortBy) {
		case "2":
			if (sortOrder.equals("A")) {
				mSort =  1;
			} else if (sortOrder.equals("D")) {
				mSort = 2;
			}
			break;
		case "22":
		case "6":
			mSort = 0;
			break;
		}

		Consumer.getCurrent(PropertiesListActivity.this).getFavouritesDetails(
				PropertiesListActivity.this,
				sortBy,
				CREAPreference.getInstance(PropertiesListActivity.this).getDefaultLanguage(),
				sortOrder,
				new Consumer.OnGotDetailListener<List<Listing>>() {
					@Override
					public void onGotDetail(List<Listing> response) {

						// The reply can arrive after the activity started finishing, so the
						// callback returns without touching views or state.
						if (isFinishing()) {
							return;
						}

						findViewById(R.id.loading_view).setVisibility(View.GONE);
						// The casts assume the reply is an ArrayList; addDeadListings inserts into
						// it in place.
						mListings = (ArrayList) response;

						// Collects every favourite id of the user so favourites absent from the
						// reply get placeholder listings.
						addDeadListings((ArrayList) mListings, CREAUtils.map(Consumer.getCurrent(PropertiesListActivity.this).user.Favourites,
								new CREAUtils.Mapper<String, Favourite>() {
							public String map(Favourite favourite) {
								return favourite.id;
							}
						}));

						// Splits by matching ids against the user's residential and commercial
						// favourites, so placeholders land in the list of the favourite they stand
						// for.
						mResListings = CREAUtils.matchListingIds(mListings, Consumer.getCurrent(PropertiesListActivity.this).getResidentialFavourites());
						mComListings = CREAUtils.matchListingIds(mListings, Consumer.getCurrent(PropertiesListActivity.this).getCommercialFavourites());

						// The fragments are built only now, when the per-mode lists exist.
						onCreateInternal();
						invalidateOptionsMenu();
					}

					@Override
					public void onFailedGetDetail() {

						if (isFinishing()) {
							return;
						}

						findViewById(R.id.loading_view).setVisibility(View.GONE);
						// On failure the lists become empty but no fragment is added.
						// getMainFragment then stays null, and a back press simply finishes the
						// activity.
						mListings = new ArrayList<Listing>();
						mResListings = new ArrayList<Listing>();
						mComListings = new ArrayList<Listing>();
					}
				}
		);
	}

	// Adds a placeholder listing at the top for each favourite id missing from the list.
	private void addDeadListings(ArrayList<Listing> listings, List<String> ids) {
		for (final String id : ids) {
			// Matches on Listing.Id. For each missing id a new Listing is inserted at index 0, so
			// placeholders end up ahead of fetched listings in reverse id order: missing ids [a,
			// b] give [b, a, ...].
			if (!CREAUtils.contains(listings, id, new CREAUtils.Comparator<Listing, String>() {
				@Override
				public boolean compare(Listing listing, String listingId) {
					return listingId.equals(listing.Id);
				}
			})) {
				// The placeholder's third argument is "300" when the id is among the residential
				// favourites and "304" otherwise.
				listings.add(0, new Listing(id, CREAUtils.find(Consumer.getCurrent(this).getResidentialFavourites(), id, new CREAUtils.Comparator<Favourite, String>() {
					@Override
					public boolean compare(Favourite favourite, String listingId) {
						return favourite.id.equals(listingId);
					}
				}) != null ? "300" : "304"));
			}
		}
	}

	/**
	 * Common end of every load. It builds the fragments for the current mode's list and registers
	 * the back stack listener.
	 */
	private void onCreateInternal() {
		if (isFinishing()) {
			return;
		}

		try {
			List<Listing> listings = getListingsForCurrentScreenMode();
			initLayout(listings);

			// Removing before adding keeps exactly one registration, because each reload from
			// RequestFirstPage runs this again.
			getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
			getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up the contact views and creates both fragments on every call, though not every layout
	 * adds both. Their arguments are built in order, details first, so the list arguments' write
	 * to BigDataHelper is the one that stays.
	 */
	private void initLayout(List<Listing> listings) {

		mContactRealtorsView = findViewById(R.id.contact_realtors);
		mMyRealtorList = (LinearLayout) findViewById(R.id.contact_realtor_my_list);
		mPropertyRealtorList = (LinearLayout) findViewById(R.id.contact_realtor_property_list);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		mainContainer = (FrameLayout) findViewById(R.id.listed_properties_container);

		final PropertyDetailsPagerFragment detailsPagerFragment = new PropertyDetailsPagerFragment();
		detailsPagerFragment.setArguments(createPropertyDetailsArguments(listings, currentPostion));
		final SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
		searchResultsFragment.setArguments(createPropertyListArguments(listings, currentPostion));

		// Tablet landscape puts the list and pager side by side. The contact dimmer and contact
		// toolbar are only looked up here, and only showTabletContact uses them.
		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {

			transaction.replace(mainContainer.getId(), searchResultsFragment);

			detailContainer = (FrameLayout) findViewById(R.id.listed_properties_pager_container);

			transaction.replace(detailContainer.getId(), detailsPagerFragment);

			switch (mCurrentScreenType) {
			case FROM_MAP:
				toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2250"));
				toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case RECENTLY_VIEWED:
				toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "1302"));
				toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case FAVOURITES:
				toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2479"));
				toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			}

			contactBackDimer = (RelativeLayout) findViewById(R.id.back_dim_layout);
			mContactToolbar = (Toolbar) findViewById(R.id.realtor_toolbar_contact);

		} else {

			// On a phone, FROM_MAP opens straight on the pager at currentPostion with the address
			// as title; the personal screens open on the list.
			if (mCurrentScreenType == SCREEN_TYPE.FROM_MAP) {
				transaction.replace(mainContainer.getId(), detailsPagerFragment);
				updatePhoneTitleForProperty(currentPostion);
			} else {
				transaction.replace(mainContainer.getId(), searchResultsFragment);
			}

		}

		// Records the listing at currentPostion as recently viewed as soon as the screen is built.
		markListingAsSeen();

		// commitAllowingStateLoss lets this commit run from an async callback even after the state
		// was saved, where commit would throw. Each reload adds another back stack entry.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Set by initLayout; null before the first load finishes, so getMainFragment returns null
	 * until then.
	 */
	FrameLayout mainContainer;
	/**
	 * Set only on tablet landscape; elsewhere it stays null and the detail helpers given it return
	 * at once.
	 */
	FrameLayout detailContainer;

	/**
	 * Brings the toolbar into line with whatever fragment now fills the main container. Personal
	 * screens restore their list title and tabs only when the list is showing.
	 */
	private void setScreenState(SCREEN_TYPE type) {
		switch (type) {
		case FROM_MAP:
			updatePhoneTitleForProperty(currentPostion);
			tabs.setVisibility(View.GONE);
			break;
		case RECENTLY_VIEWED:
			if (getMainFragment() instanceof SearchResultsFragment) {
				toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "1302"));
				toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tabs.setVisibility(View.VISIBLE);
			}
			break;
		case FAVOURITES:
			if (getMainFragment() instanceof SearchResultsFragment) {
				toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2479"));
				toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tabs.setVisibility(View.VISIBLE);
				// FAVOURITES also re-pushes the current list, so favourites removed while the
				// pager was open vanish from the list after popping back.
				setListContainerData(mainContainer, getListingsForCurrentScreenMode(), currentPostion);
			}
			break;
		}

		invalidateOptionsMenu();
	}

	/**
	 * Tablet landscape refreshes title, list and pager. On a phone only the fragment currently in
	 * the main container gets the data.
	 */
	private void setData(List<Listing> listings) {
		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
			setScreenState(mCurrentScreenType);
			setListContainerData(mainContainer, listings, currentPostion);
			setDetailContainerData(detailContainer, listings, currentPostion);
		} else {
			if (getMainFragment() instanceof SearchResultsFragment) {
				setListContainerData(mainContainer, listings, currentPostion);
			} else if (getMainFragment() instanceof PropertyDetailsPagerFragment) {
				setDetailContainerData(mainContainer, listings, currentPostion);
			}
		}
	}

	/**
	 * Adds the listing at currentPostion to the user's recently viewed. The bounds check skips it
	 * when the index is past the end, for example position 3 in a list of 3, or when the list is
	 * still null.
	 */
	private void markListingAsSeen() {
		if (getListingsForCurrentScreenMode() != null && currentPostion < getListingsForCurrentScreenMode().size()) {
			Listing l = getListingsForCurrentScreenMode().get(currentPostion);
			final Consumer current = Consumer.getCurrent(PropertiesListActivity.this);
			current.addRecentlyViewed(PropertiesListActivity.this, l);
		}
	}

	/**
	 * Pushes a list into the SearchResultsFragment held by the container. A non-empty list is
	 * reported as complete with its size as the total and the row at position is selected; an
	 * empty one shows the no-results state.
	 */
	private void setListContainerData(FrameLayout container, List<Listing> listings, int position) {
		if (container == null) {
			return;
		}

		Fragment fragment = getSupportFragmentManager().findFragmentById(container.getId());

		// findFragmentById can return the pager on a phone, so the type check keeps list calls off
		// other fragments.
		if (fragment != null && fragment instanceof SearchResultsFragment) {
			SearchResultsFragment searchResultsFragment = (SearchResultsFragment) fragment;

			if (listings != null && listings.size() != 0) {
				searchResultsFragment.onResultsComplete(null, listings, listings.size());
				searchResultsFragment.setItemSelected(position);

			} else {
				searchResultsFragment.onNoResults(false);
			}

		}
	}

	/**
	 * Replaces the pager's listings and jumps to position, when the container holds a
	 * PropertyDetailsPagerFragment.
	 */
	private void setDetailContainerData(FrameLayout container, List<Listing> listings, int position) {
		if (container == null) {
			return;
		}

		Fragment fragment = getSupportFragmentManager().findFragmentById(container.getId());

		if (fragment != null && fragment instanceof PropertyDetailsPagerFragment) {

			final PropertyDetailsPagerFragment detailsFragmentWithViewPager = (PropertyDetailsPagerFragment) fragment;

			detailsFragmentWithViewPager.setProperties(listings, position);
		}
	}

	/**
	 * Moves the pager to position without changing its data.
	 */
	private void setDetailContainerPosition(FrameLayout container, int position) {
		if (container == null) {
			return;
		}

		Fragment fragment = getSupportFragmentManager().findFragmentById(container.getId());

		if (fragment != null && fragment instanceof PropertyDetailsPagerFragment) {
			PropertyDetailsPagerFragment detailsFragmentWithViewPager = (PropertyDetailsPagerFragment) fragment;

			detailsFragmentWithViewPager.setPagerPage(position);
		}
	}

	/**
	 * Moves the list selection to position without reloading the list.
	 */
	private void setListContainerPosition(FrameLayout container, int position) {
		if (container == null) {
			return;
		}

		Fragment fragment = getSupportFragmentManager().findFragmentById(container.getId());

		if (fragment != null && fragment instanceof SearchResultsFragment) {
			SearchResultsFragment searchResultsFragment = (SearchResultsFragment) fragment;

			searchResultsFragment.setItemSelected(position);
		}
	}

	/**
	 * Only the position and flags travel in the Bundle; the listings go through BigDataHelper,
	 * which this call overwrites. my_stuff_mode and favourite_mode are both true only for
	 * FAVOURITES, and the keyword comes from the Intent extras.
	 */
	private Bundle createPropertyDetailsArguments(List<Listing> listings, int currentPosition) {
		Bundle args = new Bundle();

		BigDataHelper.getInstance().setCurrentListings(listings);
		args.putInt("position", currentPosition);
		args.putBoolean("my_stuff_mode", mCurrentScreenType == SCREEN_TYPE.FAVOURITES);
		args.putBoolean("favourite_mode", mCurrentScreenType == SCREEN_TYPE.FAVOURITES);
		args.putString("keyword", getIntent().getExtras().getString("keyword", null));
		args.putBoolean("extra_recently_viewed_mode", false);
		args.putBoolean("extra_saved_search_mode", false);

		return args;
	}

	/**
	 * FROM_MAP stores the unfiltered list, shows the filter header only on tablet landscape and
	 * turns sorting off. The personal screens store the list filtered to the app mode and pass the
	 * screen type, their own empty-state texts and mSort.
	 */
	private Bundle createPropertyListArguments(List<Listing> listings, int currentPosition) {
		Bundle args = new Bundle();

		args.putInt("key_initial_selected_index", currentPosition);

		if (mCurrentScreenType == SCREEN_TYPE.FROM_MAP) {
			BigDataHelper.getInstance().setCurrentListings(listings);
			args.putBoolean("key_show_filter_header", CREAUtils.isTabletLandscape(PropertiesListActivity.this));
			args.putBoolean("key_show_sort_option", false);
			args.putString("key_empty_heading", CREAUtils.getStringByResourceID(PropertiesListActivity.this, "1871"));
			args.putString("key_empty_text", CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2294"));
		}
		else if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED) {
			BigDataHelper.getInstance().setCurrentListings(CREAUtils.filterForAppMode(this, listings));
			args.putSerializable(KEY_SCREEN_TYPE, mCurrentScreenType);
			args.putString("key_empty_heading", CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2237"));
			args.putString("key_empty_text", CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2238"));
			args.putInt("key_set_sort", mSort);
		}
		else if (mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {
			BigDataHelper.getInstance().setCurrentListings(CREAUtils.filterForAppMode(this, listings));
			args.putSerializable(KEY_SCREEN_TYPE, mCurrentScreenType);
			args.putString("key_empty_heading", CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2221"));
			args.putString("key_empty_text", CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2222"));
			args.putInt("key_set_sort", mSort);
		}

		return args;
	}

	/**
	 * Reports analytics by the listing's Favorited flag and then keeps the lists in step with the
	 * change.
	 */
	@Override
	public void onFavoriteClicked(Listing listing, int position) {

		final Consumer current = Consumer.getCurrent(PropertiesListActivity.this);

		boolean isAlreadyFavorite = current.isFavoriteListing(listing.Id);

		if (listing.Favorited) {
			CREAListingAnalytics.getInstance(PropertiesListActivity.this).reportAnalytics(listing, "favorite");
			CREAAnalytics.getInstance(PropertiesListActivity.this).event("Listing Removed from Favourites",
					"navigation", "click", "listing removed from favourites");
		} else {
			CREAAnalytics.getInstance(PropertiesListActivity.this).event("Listing added to Favourites",
					"navigation", "click", "listing added to favourites");
		}

		if (mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {

			// On FAVOURITES, a listing the user no longer holds as a favourite is dropped from the
			// current mode's list by matching Id.
			if (!isAlreadyFavorite) {

				final List<Listing> favouriteListings = getListingsForCurrentScreenMode();
				List<Listing> listingsWithoutRemovedItem = new ArrayList<>();
				for (Listing favListing : favouriteListings) {
					if (!listing.Id.equals(favListing.Id)) {
						listingsWithoutRemovedItem.add(favListing);
					}
				}
				setListForCurrentMode(listingsWithoutRemovedItem);

				// Keeps the pager on the same listing after the removal. Example: favourites [A,
				// B, C] at position 2, removing B at index 1: 2 < 1 is false and 2 is not 0, so
				// the position becomes 1, still C. Removing C while at 1 keeps 1.
				currentPostion = (currentPostion < favouriteListings.indexOf(listing) || currentPostion == 0) ? currentPostion : currentPostion - 1;

				// On a phone, removing the last favourite while the pager is shown pops back to
				// the now empty list.
				if (!CREAUtils.isTabletLandscape(this) && listingsWithoutRemovedItem.size() == 0) {
					if (getMainFragment() instanceof PropertyDetailsPagerFragment) {
						onBackPressed();
					}
				}

				setData(getListingsForCurrentScreenMode());

				invalidateOptionsMenu();
			}


		}

		// On tablet landscape other screens re-push the list so the row reflects the new favourite
		// state.
		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
			if (mCurrentScreenType != SCREEN_TYPE.FAVOURITES) {
				setListContainerData(mainContainer, getListingsForCurrentScreenMode(), currentPostion);
			}
		}
	}

	@Override
	public void onListingClicked(Listing listing, int position) {

		CREAListingAnalytics.getInstance(PropertiesListActivity.this).reportAnalytics(listing, "view");

		showDetailFragment(position);
	}

	/**
	 * Tablet landscape just pages the side pager. On a phone the list is replaced by a new pager
	 * on the back stack, with tabs hidden and the address as title; if the pager is already
	 * showing, it only changes page.
	 */
	private void showDetailFragment(int position) {
		if (CREAUtils.isTabletLandscape(this)) {

			setDetailContainerPosition(detailContainer, position);

		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentById(mainContainer.getId());

			if (fragment instanceof SearchResultsFragment) {

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

				final PropertyDetailsPagerFragment detailsFragmentWithViewPager = new PropertyDetailsPagerFragment();
				detailsFragmentWithViewPager.setArguments(createPropertyDetailsArguments(getListingsForCurrentScreenMode(), position));
				transaction.replace(mainContainer.getId(), detailsFragmentWithViewPager);

				updatePhoneTitleForProperty(position);

				tabs.setVisibility(View.GONE);

				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();

			} else {
				setDetailContainerPosition(mainContainer, position);
			}
		}
	}

	/**
	 * Opens the notes dialog for the listing. After a note is saved or deleted, tablet landscape
	 * re-pushes the list so its row shows the change; the base listener's result is returned
	 * unchanged.
	 */
	@Override
	public void onNoteClicked(Note note, Listing listing, int position) {
		DialogPropertyDetailsNotes dialog = new DialogPropertyDetailsNotes(this, listing);
		dialog.setOnPropertyNoteChangeListener(new NoteChangeListener(this, listing) {
			@Override
			public boolean OnPropertyNoteDone(Note note) {
				if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
					setListContainerData(mainContainer, getListingsForCurrentScreenMode(), currentPostion);
				}
				return super.OnPropertyNoteDone(note);
			}

			@Override
			public boolean OnPropertyNoteDelete(Note note) {
				if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
					setListContainerData(mainContainer, getListingsForCurrentScreenMode(), currentPostion);
				}
				return super.OnPropertyNoteDelete(note);
			}
		});

		dialog.show();
	}

	@Override
	public void onDirectionsClicked(Listing listing, int position) {
	}

	@Override
	public void onMapClick(Listing listing) {
	}

	/**
	 * Stores the list the fragment sorted as the current mode's list, then pushes it back to the
	 * visible fragments.
	 */
	@Override
	public void OnListingsSort(ArrayList<Listing> arrayList, int sort) {

		setListForCurrentMode(arrayList);

		setData(getListingsForCurrentScreenMode());
	}

	@Override
	public void RequestNextPage() {
	}

	/**
	 * Reloads with the new sort for the personal screens, which rebuilds the fragments through
	 * onCreateInternal. FROM_MAP ignores it. The method returns true for every screen type.
	 */
	@Override
	public boolean RequestFirstPage(String SortBy, String SortOrder) {
		switch (mCurrentScreenType) {
		case RECENTLY_VIEWED:
			loadRecentlyViewed(SortBy, SortOrder);
			break;
		case FAVOURITES:
			loadFavs(SortBy, SortOrder);
			break;
		}
		return true;
	}

	@Override
	public void OnListingRemoved(ArrayList<Listing> arrayList) {
	}

	/**
	 * currentPostion follows the pager. On tablet landscape the list selection follows too, and an
	 * open contact panel closes because it lists the previous listing's realtors. On a phone the
	 * title shows the new address. Each page reached is marked as seen.
	 */
	@Override
	public void onPagerScrolled(int position) {
		currentPostion = position;

		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
			setListContainerPosition(mainContainer, position);

			if (mShowingContactRealtors) {
				closeContactRealtors();
			}
		} else {
			updatePhoneTitleForProperty(currentPostion);
		}

		markListingAsSeen();
	}

	/**
	 * Opens EmailActivity in email-a-friend mode for one listing, passing the listing with its id,
	 * address text and MLS number.
	 */
	@Override
	public void onShareClick(Listing listing) {

		CREAAnalytics.getInstance(PropertiesListActivity.this).event("Email a Friend clicked (by page of origin)",
				"conversions", "email", "email a friend clicked");
		Intent intent = new Intent(PropertiesListActivity.this, EmailActivity.class);
		intent.putExtra("property", listing);
		intent.putExtra("email_friend", true);
		intent.putExtra("email_property_id", listing.Id);

		intent.putExtra("email_property_address", listing.Property.Address.AddressText);
		intent.putExtra("email_reference_number", listing.MlsNumber);
		startActivity(intent);
	}

	@Override
	public void onTourClick(Listing listing) {
	}

	/**
	 * Tablet landscape shows the contact overlay. A phone shows the contact view in place with its
	 * own title. Both then load the realtor rows.
	 */
	@Override
	public void onContactClick(Listing listing) {
		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
			showTabletContact(true);
		} else {
			mContactRealtorsView.setVisibility(View.VISIBLE);
			mShowingContactRealtors = true;
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbarTitleText.setText(CREAUtils.getStringByResourceID(PropertiesListActivity.this, "2403"));
			toolbarTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			invalidateOptionsMenu();
			createRealtorListings();
		}
	}

	/**
	 * Swaps the support action bar to the contact toolbar while the overlay is shown and back to
	 * mToolbar when it closes. The bar title is blanked again because title_textview carries it.
	 */
	private void showTabletContact(boolean show) {
		if (show) {
			contactBackDimer.setVisibility(View.VISIBLE);
			mContactToolbar.setVisibility(View.VISIBLE);
			mContactRealtorsView.setVisibility(View.VISIBLE);
			mShowingContactRealtors = true;

			mContactToolbar.findViewById(R.id.realtor_contact_title).setVisibility(View.VISIBLE);

			setSupportActionBar(mContactToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);

			createRealtorListings();

		} else {
			contactBackDimer.setVisibility(View.GONE);
			mContactToolbar.setVisibility(View.GONE);
			mContactRealtorsView.setVisibility(View.GONE);
			mShowingContactRealtors = false;

			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle("");
		}

		invalidateOptionsMenu();
	}

	/**
	 * On a phone, closing the panel restores the address title of the current listing.
	 */
	private void closeContactRealtors() {
		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
			showTabletContact(false);
		} else {
			mContactRealtorsView.setVisibility(View.GONE);
			mShowingContactRealtors = false;
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			updatePhoneTitleForProperty(currentPostion);
			invalidateOptionsMenu();
		}
	}

	/**
	 * Fetches the user's own realtors, then fills two panels: the user's realtors and the realtors
	 * attached to the listing at currentPostion. The culture argument is getDefaultLanguage() + 1
	 * converted to a string.
	 */
	private void createRealtorListings() {

		Consumer.getCurrent(this).getRealtorsDetails(
				PropertiesListActivity.this,
				String.valueOf(CREAPreference.getInstance(PropertiesListActivity.this).getDefaultLanguage() + 1),
				new Consumer.OnGotDetailListener<List<Individual>>() {
					@Override
					public void onGotDetail(List<Individual> myRealtors) {

						ArrayList<Individual> propertyRealtors = new ArrayList<Individual>();

						// The list can be shorter than currentPostion by the time the reply
						// arrives, so both panels are left as they are.
						if (getListingsForCurrentScreenMode().size() <= currentPostion) {
							return;
						}
						Listing listing = getListingsForCurrentScreenMode().get(currentPostion);
						propertyRealtors = listing.Individual;

						// The dimension in pixels divided by density gives its dp value, which is
						// then used as a pixel margin. Example: 48 px at density 2 gives 24; the
						// left margin casts first, then doubles, so 24.7 becomes 24 and then 48.
						float horizontalPadding = getResources().getDimension(R.dimen.margin_huge) / getResources().getDisplayMetrics().density;
						float verticalPadding = (CREAUtils.isTablet(PropertiesListActivity.this.getApplicationContext())) ?
								getResources().getDimension(R.dimen.margin_large) / getResources().getDisplayMetrics().density :
								getResources().getDimension(R.dimen.margin_xxxlarge) / getResources().getDisplayMetrics().density;

						mMyRealtorList.removeAllViews();

						if (myRealtors != null) {

							// Adds one row per realtor with a 2-pixel divider between rows but not
							// after the last: three realtors give three rows and two dividers.
							// Dividers are coloured only on phones.
							for (int i = 0; i < myRealtors.size(); i++) {
								Individual myRealtor = myRealtors.get(i);
								RowRealtorView rowRealtor = new RowRealtorView(getApplicationContext(), true);
								rowRealtor.setRealtor(myRealtor, getListingsForCurrentScreenMode().get(currentPostion), null);
								mMyRealtorList.addView(rowRealtor);

								if (i != myRealtors.size() - 1) {
									View divider = new View(getApplicationContext());
									if (!CREAUtils.isTablet(PropertiesListActivity.this.getApplicationContext())) {
										divider.setBackgroundColor(getResources().getColor(R.color.greyDividerColorLight));
									}
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
									params.setMargins((int) horizontalPadding * 2, (int) verticalPadding, 0, (int) verticalPadding);
									divider.setLayoutParams(params);
									mMyRealtorList.addView(divider);
								}
							}
						}

						setPropertyRealtorsViews(propertyRealtors);
					}

					@Override
					public void onFailedGetDetail() {
						mMyRealtorList.removeAllViews();
						mPropertyRealtorList.removeAllViews();
					}
				}
		);
	}

	/**
	 * Rebuilds the listing-realtor panel with the same row-and-divider layout. A null list leaves
	 * the panel as it was, and any exception, such as a position past the end of the list, is
	 * printed and swallowed.
	 */
	private void setPropertyRealtorsViews(ArrayList<Individual> propertyRealtors) {
		if (propertyRealtors == null) {
			return;
		}
		try {
			mPropertyRealtorList.removeAllViews();

			float horizontalPadding = getResources().getDimension(R.dimen.margin_huge) / getResources().getDisplayMetrics().density;
			float verticalPadding = (CREAUtils.isTablet(PropertiesListActivity.this.getApplicationContext())) ?
					getResources().getDimension(R.dimen.margin_large) / getResources().getDisplayMetrics().density :
					getResources().getDimension(R.dimen.margin_xxxlarge) / getResources().getDisplayMetrics().density;

			for (int i = 0; i < propertyRealtors.size(); i++) {
				Individual myRealtor = propertyRealtors.get(i);
				RowRealtorView rowRealtor = new RowRealtorView(getApplicationContext(), true);
				rowRealtor.setRealtor(myRealtor, getListingsForCurrentScreenMode().get(currentPostion), null);
				mPropertyRealtorList.addView(rowRealtor);

				if (i != propertyRealtors.size() - 1) {
					View divider = new View(getApplicationContext());
					if (!CREAUtils.isTablet(PropertiesListActivity.this.getApplicationContext())) {
						divider.setBackgroundColor(getResources().getColor(R.color.greyDividerColorLight));
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
					params.setMargins((int) horizontalPadding * 2, (int) verticalPadding, 0, (int) verticalPadding);
					divider.setLayoutParams(params);
					mPropertyRealtorList.addView(divider);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called when the pager finishes loading a listing, so the panel shows that listing's
	 * realtors.
	 */
	@Override
	public void onPropertyLoadComplete(Listing listing) {
		setPropertyRealtorsViews(listing.Individual);
	}

	/**
	 * Index into getListingsForCurrentScreenMode(), shared by list, pager, title and contact
	 * panel. It resets to 0 on tab switches and shifts down on deletions before the selected row.
	 */
	int currentPostion;

	/**
	 * Saves the position and type. For RECENTLY_VIEWED it also writes the residential list
	 * followed by the commercial one to BigDataHelper, so a recreated activity starts from both.
	 * Example: two residential and one commercial give three listings, residential first.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("position", currentPostion);
		outState.putSerializable("mCurrentScreenType", mCurrentScreenType);

		if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED) {
			ArrayList<Listing> listings = new ArrayList<>();
			if (mResListings != null && !mResListings.isEmpty()) {
				listings.addAll(mResListings);
			}
			if (mComListings != null && !mComListings.isEmpty()) {
				listings.addAll(mComListings);
			}
			BigDataHelper.getInstance().setCurrentListings(listings);
		}

	}

	/**
	 * Handles back in a fixed order. With no fragment yet it finishes. An open contact panel
	 * closes first. A phone pager on a personal screen pops back to the list. Anything else leaves
	 * with RESULT_OK, after dealing with expired listings.
	 */
	@Override
	public void onBackPressed() {

		if (getMainFragment() == null) {
			finish();
			return;
		}

		if (mShowingContactRealtors) {
			closeContactRealtors();
		} else if (!CREAUtils.isTabletLandscape(this) && getMainFragment() instanceof PropertyDetailsPagerFragment &&
				(mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED || mCurrentScreenType == SCREEN_TYPE.FAVOURITES)) {
			super.onBackPressed();
		} else {
			setResult(RESULT_OK);

			if (hasExpiredListings()) {
				// Signed-in users with notes on expired listings are asked first; guests, or
				// expired listings without notes, are deleted silently before finishing.
				if (!Consumer.getCurrent(this).isGuest() && hasExpiredWithNotes()) {
					showExpiredPrompt();
				} else {
					deleteExpiredListings();
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Non-cancelable choice. The positive button shares the notes and deletes the expired listings
	 * without finishing; the negative button deletes them and finishes.
	 */
	private void showExpiredPrompt() {
		new MaterialDialog.Builder(this)
				.title(CREAUtils.getStringByResourceID(this, "4163"))
				.content(CREAUtils.getStringByResourceID(this, "2616"))
				.positiveColorRes(R.color.colorAccent)
				.negativeColor(Color.GRAY)
				.itemColor((Color.GRAY))
				.positiveText(CREAUtils.getStringByResourceID(this, "4166", R.string.yes))
				.negativeText(CREAUtils.getStringByResourceID(this, "2604", R.string.no))
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						showExportNoteShare();
						deleteExpiredListings();
					}
				})
				.cancelable(false)
				.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						deleteExpiredListings();
						finish();
					}
				})
				.show();
	}

	/**
	 * Gathers the favourites of expired listings that have notes and shares them as one text. The
	 * text is a mode-specific heading, then for each favourite a newline, its id, a newline, the
	 * note and a newline. Example: heading H and favourite 7 with note x give "H\n7\nx\n".
	 */
	private void showExportNoteShare() {

		List<Favourite> deadFavourites = new ArrayList<Favourite>();
		Consumer consumer = Consumer.getCurrent(this);

		for (Listing listing : mListings) {
			if (listing.isDead && consumer.getNoteForListingId(listing.Id) != null) {
				deadFavourites.add(consumer.getFavouriteForId(listing.Id));
			}
		}

		String title = CREAPreference.getInstance(this).getMode() == CREAPreference.MODE.RESIDENTIAL ?
				CREAUtils.getStringByResourceID(this, "4183") : CREAUtils.getStringByResourceID(this, "4184");

		StringBuilder builder = new StringBuilder();
		builder.append(title);

		for (Favourite fav : deadFavourites) {
			Note note = consumer.getNoteForListingId(fav.id);
			if (note != null) {
				builder.append("\n" + fav.id + "\n" + note.note + "\n");
			}
		}

		shareNote(builder.toString());
	}

	/**
	 * Sends plain text through the system share chooser, started for a result with the
	 * STATUS_NOTES_EXPORTED request code.
	 */
	private void shareNote(String note) {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, "REALTOR.ca Notes");
		share.putExtra(Intent.EXTRA_TEXT, note);
		share.setType("text/plain");
		startActivityForResult(share, CreaConstants.STATUS_NOTES_EXPORTED);
	}

	/**
	 * Collects every expired listing, deletes it from recently viewed on that screen and deletes
	 * its favourite and note.
	 */
	private void deleteExpiredListings() {
		final Consumer consumer = Consumer.getCurrent(PropertiesListActivity.this);
		List<Listing> deletingListings = new ArrayList<>();

		for (Listing listing : mListings) {
			if (listing.isDead) {
				deletingListings.add(listing);
				if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED) {
					consumer.deleteRecentlyViewedListing(this, listing);
				}
				consumer.deleteFavouriteAndNote(this, deletingListings);
			}
		}

		// Removes the expired listings from the full list, then re-splits the rest by app mode and
		// pushes the current mode's list to the fragments.
		mListings.removeAll(deletingListings);

		mResListings = CREAUtils.filterForAppMode(this, mListings, CREAPreference.MODE.RESIDENTIAL);
		mComListings = CREAUtils.filterForAppMode(this, mListings, CREAPreference.MODE.COMMERCIAL);

		setData(getListingsForCurrentScreenMode());
	}

	/**
	 * The home arrow behaves exactly like the back button. The share item acts only on FAVOURITES,
	 * with the current mode's list, and then falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int id = menuItem.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();

			return true;
		case R.id.action_share_lists_with_icon:
			if (mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {
				onShareMenuClick(CREAPreference.getInstance(this).getMode() == CREAPreference.MODE.RESIDENTIAL ? mResListings : mComListings);
			}
			break;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Joins the listing ids and MLS numbers into comma-separated strings and trims the trailing
	 * comma: ids 1 and 2 give "1,2". Nothing is opened for an empty list. A tablet shows
	 * EmailFriendFragment as a dialog and a phone starts EmailActivity, both with the same keys.
	 */
	private void onShareMenuClick(List<Listing> listings) {
		String lIds = new String();
		String mlsNumbers = new String();

		for (Listing listing : listings) {
			lIds += listing.Id + ",";
			mlsNumbers += listing.MlsNumber + ",";
		}
		if (lIds.length() > 0) {
			lIds = lIds.substring(0, lIds.length() - 1);
		}
		Log.d("osm", "lIds: " + lIds);
		if (mlsNumbers.length() > 0) {
			mlsNumbers = mlsNumbers.substring(0, mlsNumbers.length() - 1);
		}

		if ((listings != null) && (listings.size() > 0)) {
			if (CREAUtils.isTablet(this)) {
				FragmentManager fm = getSupportFragmentManager();
				EmailFriendFragment emailFriendFragment = new EmailFriendFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("email_friend", true);
				bundle.putString("email_property_id", lIds);
				bundle.putString("email_reference_number", mlsNumbers);
				bundle.putBoolean("favourite_mode", mCurrentScreenType == SCREEN_TYPE.FAVOURITES);
				CREAAnalytics.getInstance(PropertiesListActivity.this).event("Email a Friend clicked (by page of origin)",
						"conversions", "email", "email a friend clicked");
				emailFriendFragment.setArguments(bundle);
				emailFriendFragment.show(fm, "dialog");
			} else {
				Intent emailIntent = new Intent(PropertiesListActivity.this, EmailActivity.class);
				emailIntent.putExtra("email_friend", true);
				emailIntent.putExtra("email_property_id", lIds);
				emailIntent.putExtra("email_reference_number", mlsNumbers);
				emailIntent.putExtra("favourite_mode", mCurrentScreenType == SCREEN_TYPE.FAVOURITES);
				CREAAnalytics.getInstance(PropertiesListActivity.this).event("Email a Friend clicked (by page of origin)",
						"conversions", "email", "email a friend clicked");
				startActivity(emailIntent);
			}
		}
	}

	/**
	 * Builds a phone title such as "Main st, C, P Z" from the listing's address: the street is
	 * lowercased and then has its first character capitalised, and an empty province or postal
	 * code is left out along with its separator. Tablet landscape keeps the screen title.
	 */
	private void updatePhoneTitleForProperty(int position) {
		if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
			return;
		}

		try {
			Listing listing = getListingsForCurrentScreenMode().get(position);
			Address address = new Address(listing.Property.Address.AddressText);
			String street = Utils.capitalizeFirstChar(address.street.toLowerCase());
			String region = address.city +
					(TextUtils.isEmpty(address.province) ? "" : ", " + address.province) +
					(TextUtils.isEmpty(address.postalCode) ? "" : " " + address.postalCode);

			toolbarTitleText.setText(street + ", " + region);
			toolbarTitleText.setGravity(Gravity.CENTER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns whatever fragment fills the main container, or null before initLayout has run.
	 */
	private Fragment getMainFragment() {
		if (mainContainer != null) {
			return getSupportFragmentManager().findFragmentById(mainContainer.getId());
		}
		return null;
	}

	/**
	 * Asks the server for the held listings by id, in one page of one record per listing. On
	 * success the results are sorted with ListingTombstoneComparator and split by mode; a reply
	 * without Results adds no fragments.
	 */
	private void loadRecentlyViewed(String sortBy, String sortOrder) {
		final ListingSearchRequest.ListingSearchParameters params = new ListingSearchRequest().new ListingSearchParameters();

		params.setCurrentPage(1);
		params.setSortBy(sortBy);
		params.setSortOrder(sortOrder);

		String listingIds = "";
		if (!mListings.isEmpty()) {
			// Joins the ids with commas, skipping the comma after any listing whose id equals the
			// last one's: [a, b, c] gives "a,b,c".
			for (Listing l : mListings) {
				listingIds += l.Id;
				if (!l.Id.equals(mListings.get(mListings.size() - 1).Id))
					listingIds += ",";
			}
		}

		params.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));
		params.setCurrentPage(1);
		params.setRecordsPerPage(mListings.size());
		params.setListingIds(listingIds);
		ListingSearchRequest request = new ListingSearchRequest();
		request.setListingSearchParameters(params);

		request.request(this, new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				JsonParser parser = new JsonParser(ListingSearchResponse.class, CREAUtils.getDateFormat(PropertiesListActivity.this));
				ListingSearchResponse searchResponse = (ListingSearchResponse) parser.parse(response);

				List<Listing> tempListing = new ArrayList<>();
				if (searchResponse.Results != null) {

					tempListing.addAll(searchResponse.Results);
					Collections.sort(tempListing, new ListingTombstoneComparator());

					mResListings = CREAUtils.filterForAppMode(PropertiesListActivity.this, tempListing, CREAPreference.MODE.RESIDENTIAL);

					Collections.sort(CREAUtils.filterForAppMode(PropertiesListActivity.this, mResListings, CREAPreference.MODE.RESIDENTIAL), new ListingTombstoneComparator());

					mComListings = CREAUtils.filterForAppMode(PropertiesListActivity.this, tempListing, CREAPreference.MODE.COMMERCIAL);
					Collections.sort(CREAUtils.filterForAppMode(PropertiesListActivity.this, mComListings, CREAPreference.MODE.COMMERCIAL), new ListingTombstoneComparator());

					// This callback has no finishing check of its own; onCreateInternal returns
					// early when the activity is finishing.
					onCreateInternal();
				}
			}
		}, new APIResponseErrorListener() {
			@Override
			public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
				// The listings already held locally are shown when the refresh fails.
				mResListings = CREAUtils.filterForAppMode(PropertiesListActivity.this, mListings, CREAPreference.MODE.RESIDENTIAL);
				mComListings = CREAUtils.filterForAppMode(PropertiesListActivity.this, mListings, CREAPreference.MODE.COMMERCIAL);
				onCreateInternal();
			}
		}, null);
	}

	/**
	 * Chooses the data source, toolbar, tabs and starting fragment of the screen.
	 */
	public enum SCREEN_TYPE {
		FROM_MAP,
		RECENTLY_VIEWED,
		FAVOURITES
	}

	/**
	 * Personal screens return the list for the stored mode, which is null until a load finishes;
	 * any other mode value gets mListings filtered by app mode. FROM_MAP always uses mListings.
	 */
	private List<Listing> getListingsForCurrentScreenMode() {
		if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED || mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {

			switch (CREAPreference.getInstance(this).getMode()) {
			case RESIDENTIAL:
				return mResListings;
			case COMMERCIAL:
				return mComListings;
			default:
				return CREAUtils.filterForAppMode(this, mListings);
			}
		}

		return mListings;
	}

	/**
	 * Personal screens replace the field for the stored mode, and the cast needs an ArrayList.
	 * Other screens copy into mListings in place, keeping the object it refers to.
	 */
	private void setListForCurrentMode(List<Listing> listings) {

		if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED || mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {

			switch (CREAPreference.getInstance(this).getMode()) {
			case RESIDENTIAL:
				mResListings = (ArrayList) listings;
				break;
			case COMMERCIAL:
				mComListings = (ArrayList) listings;
				break;
			}

		} else {
			mListings.clear();
			mListings.addAll(listings);
		}

		invalidateOptionsMenu();
	}

	/**
	 * Asks before deleting a swiped row. A favourite with a note on FAVOURITES gets a keep-notes
	 * dialog; anything else gets a yes/cancel dialog.
	 */
	@Override
	public void onSwipe(final int position, final SearchResultsFragment.ItemSwipeConfirmationListener confirmationListener) {

		final Listing listing = getListingsForCurrentScreenMode().get(position);

		final Consumer consumer = Consumer.getCurrent(this);
		Note note = consumer.getNoteForListingId(listing.Id);
		Favourite favourite = consumer.getFavouriteForId(listing.Id);

		if (consumer.isListingInFavourites(listing.Id) && note != null && mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {
			final Note finalNote = note;
			DialogKeepNotes keepNotesDialog = new DialogKeepNotes(this, "keep_notes_delete_mode", new DialogKeepNotes.KeepNoteListener() {
				@Override
				public void onDialogDeleted() {
					// deleteConfirmed returns the list without the row, which becomes the current
					// mode's list. The position then shifts down when it was at or after the row:
					// current 3 with swipe 1 gives 2, current 0 stays 0, and current 1 with swipe
					// 2 stays 1.
					setListForCurrentMode(confirmationListener.deleteConfirmed(position));
					consumer.deleteFavouriteAndNote(PropertiesListActivity.this, listing.Id);
					currentPostion = (currentPostion >= position && currentPostion != 0) ? currentPostion - 1 : currentPostion;
					if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
						setDetailContainerData(detailContainer, getListingsForCurrentScreenMode(), currentPostion);
					}
				}

				@Override
				public void onDialogExported() {
					setListForCurrentMode(confirmationListener.deleteConfirmed(position));
					// Exporting shares the note text before the favourite and note are deleted.
					shareNote(finalNote.note);
					consumer.deleteFavouriteAndNote(PropertiesListActivity.this, listing.Id);
					currentPostion = (currentPostion >= position && currentPostion != 0) ? currentPostion - 1 : currentPostion;
					if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
						setDetailContainerData(detailContainer, getListingsForCurrentScreenMode(), currentPostion);
					}
				}

				@Override
				public void onDialogCancelled() {
					// Cancelling gives the row back to the list through the confirmation listener.
					confirmationListener.deleteCanceled(position);
				}
			});

			// Non-cancelable, so one of the three callbacks always settles the swiped row.
			keepNotesDialog.setCancelable(false);
			keepNotesDialog.show();

		} else {

			new MaterialDialog.Builder(this)
					.title(CREAUtils.getStringByResourceID(this, "171", R.string.dialog_delete_title))
					.content(CREAUtils.getStringByResourceID(this, "2218", R.string.dialog_delete_content))
					.positiveColorRes(R.color.colorAccent)
					.negativeColor(Color.GRAY)
					.itemColor((Color.GRAY))
					.positiveText(android.R.string.yes)
					.negativeText(android.R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {

						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							confirmationListener.deleteCanceled(position);
						}
					})
					.onPositive(new MaterialDialog.SingleButtonCallback() {

						// The positive button acts only on RECENTLY_VIEWED and FAVOURITES, each
						// deleting through its own Consumer call before removing the row and
						// shifting the position.
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

							if (mCurrentScreenType == SCREEN_TYPE.RECENTLY_VIEWED) {
								consumer.deleteRecentlyViewedListing(PropertiesListActivity.this, listing);
								setListForCurrentMode(confirmationListener.deleteConfirmed(position));
								currentPostion = (currentPostion >= position && currentPostion != 0) ? currentPostion - 1 : currentPostion;
								if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
									setDetailContainerData(detailContainer, getListingsForCurrentScreenMode(), currentPostion);
								}
								CREAAnalytics.getInstance(PropertiesListActivity.this).event("My recently viewed",
										"navigation", "click", "Listing removed from Recently Viewed");

							} else if (mCurrentScreenType == SCREEN_TYPE.FAVOURITES) {
								consumer.deleteFavoriteListing(PropertiesListActivity.this, listing);
								setListForCurrentMode(confirmationListener.deleteConfirmed(position));
								currentPostion = (currentPostion >= position && currentPostion != 0) ? currentPostion - 1 : currentPostion;
								if (CREAUtils.isTabletLandscape(PropertiesListActivity.this)) {
									setDetailContainerData(detailContainer, getListingsForCurrentScreenMode(), currentPostion);
								}
								CREAAnalytics.getInstance(PropertiesListActivity.this).screen("Listing removed from Favourites on Favourites List");
								invalidateOptionsMenu();
							}
						}
					})
					.cancelable(false)
					.show();
		}
	}

	/**
	 * True when any listing in the full list is marked isDead; a null or empty list gives false.
	 */
	private boolean hasExpiredListings() {

		if (mListings == null || mListings.size() == 0) {
			return false;
		}

		for (Listing listing : mListings) {
			if (listing.isDead) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when an expired listing also has a note for the user, which decides whether back
	 * shows the export prompt.
	 */
	private boolean hasExpiredWithNotes() {

		Consumer consumer = Consumer.getCurrent(this);

		for (Listing listing : mListings) {
			if (listing.isDead && consumer.getNoteForListingId(listing.Id) != null) {
				return true;
			}
		}
		return false;
	}
}
