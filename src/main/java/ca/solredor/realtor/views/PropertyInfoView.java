/*
 * Renders a compact summary of a real estate listing: the MLS number plus optional type, bedroom,
 * bathroom, size and business-description cells. Construction inflates one of two layouts and
 * caches the child views in public fields. setData then derives a PropertyTypeId, and
 * setDataForPropertyType decides which cells are visible and which listing field fills each. The
 * show methods toggle a cell and its divider together, then delegate to set methods that write the
 * value and, for type and size, the header's resource id.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.enums.PropertyTypeId;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.ListingAdapter.BUILDING_TYPES;
import ca.solredor.realtor.adapters.ListingAdapter.SIZE_TYPES;

public class PropertyInfoView extends LinearLayout {
	private View rootView;
	private Context mContext;
	/**
	 * Chosen once in initView from the first PropertyInfoView styleable attribute; stays false
	 * when the view is built in code or the attribute is absent.
	 */
	private boolean isBig;
	
	private Listing mListing;
	private TextView contactYourRealtor;

	/**
	 * Public so callers can reach the cells directly; each is looked up in initView and is null if
	 * the chosen layout lacks that id.
	 */
	public TextView listingId;
	public LinearLayout listingBusinessType;
	public LinearLayout listingTypeLayout;
	public CREAResourceTextView listingTypeHeader;
	public TextView listingType;
	public LinearLayout listingBedroomsLayout;
	public TextView listingBedrooms;
	public LinearLayout listingBathroomsLayout;
	public TextView listingBathrooms;
	public LinearLayout listingSizeLayout;
	public CREAResourceTextView listingSizeHeader;
	public TextView listingSize;
	public CREAResourceTextView listingBusinessTypeText;

	public PropertyInfoView(Context context) {
		super(context);
		this.mContext = context;
		initView(context, null);
	}

	public PropertyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context, attrs);
	}

	public PropertyInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(context, attrs);
	}

	/**
	 * Shared by all three constructors, and it must finish before setData because every show and
	 * set method reads the fields filled here.
	 */
	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Only XML-inflated instances carry attrs; the TypedArray has to be recycled, hence
			// the finally block.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PropertyInfoView, 0, 0);
			try {
				if(a.hasValue(0)) {
					// Index 0 is the first attribute of R.styleable.PropertyInfoView; an integer
					// value of exactly 1 selects the big layout, and any other value selects the
					// standard one.
					isBig = 1 == a.getInt(0, 0);
				}
			} finally {
				a.recycle();
			}
		}

		// Inflated without a parent and attached below with addView, so the layout root becomes
		// the single child of this LinearLayout.
		rootView = inflate(getContext(), isBig ? R.layout.property_info_view_big : R.layout.property_info_view, null);

		listingId = ((TextView) (rootView.findViewById(R.id.listing_id)));
		listingBusinessTypeText = ((CREAResourceTextView) (rootView.findViewById(R.id.listing_business_type_text)));
		listingBusinessType = ((LinearLayout) (rootView.findViewById(R.id.listing_business_type)));
		listingBedrooms = ((TextView) (rootView.findViewById(R.id.listing_bedrooms)));
		listingBedroomsLayout = ((LinearLayout) (rootView.findViewById(R.id.listing_bedrooms_layout)));
		listingBathrooms = ((TextView) (rootView.findViewById(R.id.listing_bathrooms)));
		listingBathroomsLayout = ((LinearLayout) (rootView.findViewById(R.id.listing_bathrooms_layout)));
		listingSize = ((TextView) (rootView.findViewById(R.id.listing_size)));
		listingSizeHeader = ((CREAResourceTextView) (rootView.findViewById(R.id.listing_size_header)));
		listingSizeLayout = ((LinearLayout) (rootView.findViewById(R.id.listing_size_layout)));
		listingType = ((TextView) (rootView.findViewById(R.id.listing_type)));
		listingTypeHeader = ((CREAResourceTextView) (rootView.findViewById(R.id.listing_type_header)));
		listingTypeLayout = ((LinearLayout) (rootView.findViewById(R.id.listing_type_layout)));

		contactYourRealtor = ((TextView) rootView.findViewById(R.id.contact_your_realtor));

		addView(rootView);
	}


	/**
	 * Falls back to OTHER when the listing has no Property or no TypeId; the boolean is passed on
	 * as the buyer flag.
	 */
	public void setData(Listing mListing, boolean b) {
		PropertyTypeId propType;
		if(mListing.Property == null || mListing.Property.TypeId == null) {
			propType = PropertyTypeId.OTHER;
		} else {
			// TypeId is a numeric string; a non-numeric value throws NumberFormatException here,
			// outside the try in setDataForPropertyType.
			propType = PropertyTypeId.ToPropertyTypeId(Integer.parseInt(mListing.Property.TypeId));
		}

		setDataForPropertyType(propType, mListing, b);
	}
	
	private void setDataForPropertyType(PropertyTypeId propType, Listing listing, boolean buyer) {
		// Set before the try, so the MLS number still appears if a later step throws.
		listingId.setText(listing.MlsNumber);
		try {
			// Each case sets the visibility of every cell, so nothing from an earlier listing
			// stays visible when the view is reused; for example, VACANT_LAND hides beds and baths
			// and fills the size through setLandSize.
			switch(propType) {
			case RESIDENTIAL: {
				showType(false, BUILDING_TYPES.ALL, listing);		
				showBeds(true, listing);
				showBaths(true, listing);
				showSize(true, SIZE_TYPES.ALL, listing);		
				showBusinessDescription(false, listing);
				break;
			}
			case CONDO: {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showBeds(true, listing);
				showBaths(true, listing);
				showSize(true, SIZE_TYPES.ALL, listing);		
				showBusinessDescription(false, listing);	
				break;
			}
			case AGRICULTURE: {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showBeds(true, listing);
				showBaths(true, listing);
				showSize(true, SIZE_TYPES.ALL, listing);		
				showBusinessDescription(false, listing);	
				break;	
			}
			case RECREATIONAL: {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showBeds(true, listing);
				showBaths(true, listing);
				showSize(true, SIZE_TYPES.ALL, listing);
				showBusinessDescription(false, listing);	
				break;		
			}
			case VACANT_LAND : {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.LAND_SIZE, listing);
				showBusinessDescription(false, listing);		
				break;
			}
			case OTHER : {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.LAND_SIZE, listing);
				showBusinessDescription(false, listing);		
				break;
			}
			case RETAIL : {
				showType(true, BUILDING_TYPES.BUILDING, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.AREA_AVAIL, listing);
				showBusinessDescription(false, listing);
				break;
			}
			case HOSPITALITY : {
				showType(true, BUILDING_TYPES.BUILDING, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.EXT_BUILDING_SIZE, listing);
				showBusinessDescription(false, listing);
				break;
			}			
			case INDUSTRIAL : {
				showType(true, BUILDING_TYPES.BUILDING, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.FLOOR_AREA, listing);
				showBusinessDescription(false, listing);
				break;			
			}
			case OFFICE : {
				showType(true, BUILDING_TYPES.BUILDING, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.AREA_AVAIL, listing);
				showBusinessDescription(false, listing);
				break;
			}
			// Parking shows only the type cell, filled from the first parking entry.
			case PARKING : {
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(false, SIZE_TYPES.ALL, listing);
				showType(true, BUILDING_TYPES.PARKING, listing);
				showBusinessDescription(false, listing);
				break;
			}
			case INSTITUTIONAL : {
				showType(true, BUILDING_TYPES.BUILDING, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(true, SIZE_TYPES.AREA_AVAIL, listing);
				showBusinessDescription(false, listing);
				break;						
			}	
			case BUSINESS : {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showBeds(false, listing);
				showBaths(false, listing);
				showSize(false, SIZE_TYPES.ALL, listing);
				showBusinessDescription(true, listing);
				break;
			}	
			case NO_PREFERENCE : {
				showType(false, BUILDING_TYPES.ALL, listing);		
				showBeds(true, listing);
				showBaths(true, listing);
				showSize(true, SIZE_TYPES.ALL, listing);		
				showBusinessDescription(false, listing);
				break;
			}
			// Reached for any PropertyTypeId value without its own case; it shows beds and baths
			// and hides the type, size and business cells.
			default : {
				showType(false, BUILDING_TYPES.ALL, listing);	
				showSize(false, SIZE_TYPES.ALL, listing);
				showBeds(true, listing);
				showBaths(true, listing);
				showSize(false, SIZE_TYPES.ALL, listing);
				showBusinessDescription(false, listing);
				break;				
			}

			}

			// For buyers, the size cell is hidden afterwards for every type except VACANT_LAND,
			// OFFICE, INSTITUTIONAL, INDUSTRIAL and RETAIL; a HOSPITALITY listing, for example,
			// first fills the size from Building.measurements and is then hidden here.
			if(buyer) {
				
				
				// Hide size
				if(propType != PropertyTypeId.VACANT_LAND && propType != PropertyTypeId.OFFICE && propType != PropertyTypeId.INSTITUTIONAL &&
						propType != PropertyTypeId.INDUSTRIAL && propType != PropertyTypeId.RETAIL) {
					showSize( false, SIZE_TYPES.ALL,listing );
				} 
			}
		} catch(Exception e) {
			// Any exception from the show steps is only printed; cells not yet processed keep
			// whatever visibility and text they had.
			e.printStackTrace();	
		}
	}

	/**
	 * When the cell is shown, text is written only for PARKING and BUILDING; ALL leaves the
	 * previous header and text in place.
	 */
	private void showType(boolean b, BUILDING_TYPES buildingType, Listing listing) {
		if(b) {
			listingTypeLayout.setVisibility(VISIBLE);
			rootView.findViewById(R.id.listing_type_divider).setVisibility(VISIBLE);
			
			switch(buildingType) {
			case PARKING : {
				setParkingType(listing);
				break;
			}
			case BUILDING : {
				setBuildingType(listing);
				break;
			}
			case ALL : {
				break;
			}
			}
		} else {
			listingTypeLayout.setVisibility(GONE);
			rootView.findViewById(R.id.listing_type_divider).setVisibility(GONE);
		}
	}

	/**
	 * Shown cases delegate to one set method per SIZE_TYPES value; BUILDING_SIZE writes nothing,
	 * so the cell keeps its previous header and text. Hiding never clears the text.
	 */
	private void showSize(boolean b, SIZE_TYPES size, Listing listing) {
		if(b) {			
			listingSizeLayout.setVisibility(VISIBLE);
			rootView.findViewById(R.id.listing_size_divider).setVisibility(VISIBLE);
			
			switch(size) {
			case LAND_SIZE : {
				setLandSize(listing);
				break;
			}
			case BUILDING_SIZE : {
				break;
			}
			case AREA_AVAIL : {
				setAreaAvailable(listing);
				break;
			}
			case FLOOR_AREA : {
				setFloorArea(listing);
				break;
			}
			case UNITS : {
				setUnitCount(listing);
				break;
			}
			case EXT_BUILDING_SIZE : {
				setExternalBuildingSize(listing);
				break;
			}
			// ALL goes through setLotSize, which reads the same Land.SizeTotal as LAND_SIZE.
			case ALL : {
				setLotSize(listing);
				break;
			}
			}
		} else {
			listingSizeLayout.setVisibility(GONE);
			rootView.findViewById(R.id.listing_size_divider).setVisibility(GONE);
		}
	}

	/**
	 * The header changes only when data exists; with no measurements the text becomes the na
	 * string under whatever header was last set.
	 */
	private void setExternalBuildingSize( Listing listing ) {
		if(listing.Building != null && listing.Building.measurements != null) {
			listingSizeHeader.setResourceId( "2106" );
			listingSize.setText(listing.Building.measurements);
		} else {
			listingSize.setText(R.string.na);
		}
	}

	/**
	 * Follows the same pattern as setExternalBuildingSize, showing Property.TotalBuildings as the
	 * size value.
	 */
	private void setUnitCount( Listing listing ) {
		if(listing.Property != null && listing.Property.TotalBuildings != null) {
			listingSizeHeader.setResourceId( "4007" );
			listingSize.setText(listing.Property.TotalBuildings);
		} else {
			listingSize.setText(R.string.na);
		}
	}

	private void setFloorArea( Listing listing ) {
		if(listing.Building != null && listing.Building.SizeInterior != null) {
			listingSizeHeader.setResourceId( "4263" );
			listingSize.setText(listing.Building.SizeInterior);
		} else {
			listingSize.setText(R.string.na);
		}
	}

	/**
	 * Reads Land.SizeTotal, the same field as setLandSize, but labels it with a different header
	 * id and shows na when the field is missing.
	 */
	private void setAreaAvailable( Listing listing ) {
		if(listing.Land != null && listing.Land.SizeTotal != null) {
			listingSizeHeader.setResourceId( "2538" );
			listingSize.setText(listing.Land.SizeTotal);
		} else {
			listingSize.setText(R.string.na);
		}
	}

	/**
	 * Joins BusinessType and BusinessSubType with a newline: both set gives two lines, only the
	 * subtype gives a leading newline, and neither gives N/A.
	 */
	private void showBusinessDescription(boolean b, Listing listing) {
		if(b) {
			listingBusinessType.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.listing_business_type_divider).setVisibility(View.VISIBLE);
			String buzDes = "";
			if(listing.Business.BusinessType != null) {
				buzDes += listing.Business.BusinessType;
			}
			if(listing.Business.BusinessSubType != null) {
				buzDes += "\n" + listing.Business.BusinessSubType;
			}
			
			listingBusinessTypeText.setText(TextUtils.isEmpty( buzDes ) ? "N/A" : buzDes);
		} else {
			listingBusinessType.setVisibility(View.GONE);
			rootView.findViewById(R.id.listing_business_type_divider).setVisibility(View.GONE);
			// Clearing keeps a hidden cell from holding an earlier listing's description.
			listingBusinessTypeText.setText("");
		}
	}

	/**
	 * A null bedroom count shows 0; with no Building, the text is left as it was.
	 */
	private void setBeds(Listing listing) {
		if(listing.Building != null) {
			listingBedrooms.setText(listing.Building.Bedrooms == null ? "0" : listing.Building.Bedrooms);
		}
	}

	/**
	 * A null bathroom total shows 0; with no Building, the text is left as it was.
	 */
	private void setBaths(Listing listing) {
		if(listing.Building != null) {
			listingBathrooms.setText(listing.Building.BathroomTotal == null ? "0" : listing.Building.BathroomTotal);
		}
	}

	/**
	 * Sets the header unconditionally but the value only when Land.SizeTotal exists, so a missing
	 * size leaves the prior text under the new header.
	 */
	private void setLandSize(Listing listing) {
		listingSizeHeader.setResourceId( "4104" );
		if(listing.Land != null && listing.Land.SizeTotal != null) {
			listingSize.setText(listing.Land.SizeTotal);
		} 
	}

	/**
	 * Makes the same reads and header choice as setLandSize; this one serves the ALL size type.
	 */
	private void setLotSize(Listing listing) {
		listingSizeHeader.setResourceId( "4104" );	
		if(listing.Land != null && listing.Land.SizeTotal != null) {
			listingSize.setText(listing.Land.SizeTotal);
		} 
	}

	/**
	 * Uses only the first Parking entry's Name; a null or empty list shows na.
	 */
	private void setParkingType(Listing listing) {
		listingTypeHeader.setResourceId( "585" );
		if(listing.Property != null && listing.Property.Parking != null && !listing.Property.Parking.isEmpty()) {
			listingType.setText(listing.Property.Parking.get(0).Name);
		} else {
			listingType.setText(R.string.na);
		}
	}

	/**
	 * Shows Building.Type, or na when Building or its Type is missing; the header is set either
	 * way.
	 */
	private void setBuildingType(Listing listing) {
		listingTypeHeader.setResourceId( "81" );
		if(listing.Building != null && listing.Building.Type != null) {
			listingType.setText(listing.Building.Type);
		} else {
			listingType.setText(R.string.na);
		}
	}

	/**
	 * The bedroom row and its divider are toggled together, and the count is written only when the
	 * row is shown.
	 */
	private void showBeds(boolean b, Listing listing) {

		if(b) {
			listingBedroomsLayout.setVisibility(VISIBLE);
			rootView.findViewById(R.id.listing_bedroom_divider).setVisibility(VISIBLE);
			setBeds(listing);
		} else {
			listingBedroomsLayout.setVisibility(GONE);
			rootView.findViewById(R.id.listing_bedroom_divider).setVisibility(GONE);
		}
	}

	/**
	 * Mirrors showBeds for the bathroom row, its divider and the bathroom total.
	 */
	private void showBaths(boolean b, Listing listing) {
		if(b) {
			listingBathroomsLayout.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.listing_bathrooms_divider).setVisibility(VISIBLE);
			setBaths(listing);
		} else {
			listingBathroomsLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.listing_bathrooms_divider).setVisibility(GONE);
		}
	}



}
