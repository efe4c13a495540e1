/*
 * Shows the photos of the listing held by BigDataHelper in a full-screen pager, beginning at the
 * page given by the "position" extra. A circle indicator follows the pager, and its page-change
 * listener updates the caption with the selected photo's description. Above the pager are the
 * street, a city/province/postal-code line and the price.
 */
package ca.solredor.realtor.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.GalleryAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAUtils;

import com.crittercism.app.Crittercism;
import com.lanneto.joomo.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class PropertyGalleryActivity extends BaseActivity {

	private ViewPager mPager;
	private GalleryAdapter mAdapter;
	private CirclePageIndicator mIndicator;

	private Listing mProperty;
	private TextView mAddressP1;
	private TextView mAddressP2;
	private TextView mPrice;
	private ImageView mBack;
	/**
	 * Starting page; a "position" extra of 0 or less, or none at all, leaves it at 1.
	 */
	private int currentPosition = 1;

	private TextView mCaption;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_property_gallery);

		mProperty = BigDataHelper.getInstance().getCurrentListing();
		// Example: position 3 opens page 3, while position 0 or a missing extra opens page 1.
		if (getIntent().getExtras().getInt("position", 0) > 0) {
			currentPosition = getIntent().getExtras().getInt("position", 0);
		} else {
			currentPosition = 1;
		}
		final ArrayList<Photo> photos = mProperty.Property.Photo;
		mAdapter = new ca.solredor.realtor.adapters.GalleryAdapter(
				PropertyGalleryActivity.this, photos, null, true);

		initView();
		initListeners();
		// The listener only fires on page changes, so calling onPageSelected here fills in the
		// caption for the starting page.
		mIndicator.onPageSelected(mPager.getCurrentItem());
		
		CREAAnalytics.getInstance(this).screen("Photo GalleryViewed/Selected");
	}

	@Override
	public void onResume() {
		super.onResume();
		Crittercism.leaveBreadcrumb("Full screen image screen");
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.property_gallery_pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(currentPosition);
		mIndicator = (CirclePageIndicator) findViewById(R.id.property_gallery_indicator);
		mIndicator.setmIsGallery(true);
		// put the active preview point
		mIndicator.setViewPager(mPager, currentPosition);

		mAddressP1 = (TextView) findViewById(R.id.property_gallery_address_p1);
		mAddressP2 = (TextView) findViewById(R.id.property_gallery_address_p2);
		mPrice = (TextView) findViewById(R.id.property_gallery_price);
		mCaption = (TextView) findViewById(R.id.property_gallery_caption);
		mBack = (ImageView) findViewById(R.id.property_gallery_back);

		// The Address object splits the listing's single address text into street, city, province
		// and postal code.
		final Address address = new Address(mProperty.Property.Address.AddressText);
		
		mAddressP1.setText(Utils.capitalizeFirstChar(address.street.toLowerCase()));

		// The second line drops whichever parts are empty: "City, Prov Postal" when both are
		// present, "City, Postal" with city only, "Prov Postal" with province only, and just the
		// postal code otherwise.
		if (!TextUtils.isEmpty(address.city) && !TextUtils.isEmpty(address.province)) {
			mAddressP2.setText(address.city + ", " + address.province + " "
					+ address.postalCode);
		} else if (!TextUtils.isEmpty(address.city)) {
			mAddressP2.setText(address.city + ", " + address.postalCode);
		} else if (!TextUtils.isEmpty(address.province)) {
			mAddressP2.setText(address.province + " " + address.postalCode);
		}else{
			mAddressP2.setText(address.postalCode);
		}
		
		if (!TextUtils.isEmpty(mProperty.Property.Price)) {
			mPrice.setText(mProperty.Property.Price);
		} else {
			// With no price the view is removed from the layout rather than left blank.
			mPrice.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// the caption is only updated outside phone landscape mode
						if (!CREAUtils.isPhoneLandscape(PropertyGalleryActivity.this) && 
								mProperty.Property.Photo.size() > position) {
							final String desc = mProperty.Property.Photo.get(position).Description;
							if (desc != null) {
								mCaption.setText(desc);
							} else {
								mCaption.setText("");
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The back image only closes the gallery.
				finish();
			}
		});
	}
}
