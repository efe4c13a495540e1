package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.realtor.R;

import com.squareup.picasso.Picasso;
import com.touchimageview.TouchImageView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Photo pages for a ViewPager. In full screen each page holds a zoomable TouchImageView; otherwise
 * it holds a plain ImageView.
 */
public class GalleryAdapter extends PagerAdapter {

	private PhotoViewAttacher mAttacher;
	private GalleryImageClickListener mListener;
	private ViewPager.OnPageChangeListener mPageChangeListener;

	private Context mContext;
	private ArrayList<Photo> mPics = new ArrayList<>();

	private boolean mFullScreen;


	public GalleryAdapter(Context context, ArrayList<Photo> photos, GalleryImageClickListener listener, boolean fullScreen) {
		this.mContext = context;
		this.mListener = listener;
		this.mFullScreen = fullScreen;
		setPhotos(photos);
	}

	@Override
	public int getCount() {
		return mPics != null? mPics.size() : 0;
	}

	/**
	 * A null list is ignored and the previous photos are kept.
	 */
	public void setPhotos(ArrayList<Photo> photos) {
		if (photos != null) {
			mPics = photos;
		}
	}

	@Override
	public Object instantiateItem(final ViewGroup collection, final int position) {
		LinearLayout layout;
		ImageView imgView;
		LayoutInflater inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mFullScreen) {
			layout = (LinearLayout) inflater.inflate(
					R.layout.gallery_image_layout, collection, false);
			imgView = (TouchImageView) layout.findViewById(R.id.gallery_image);
		} else {
			layout = (LinearLayout)inflater.inflate(R.layout.property_gallery_image_layout, collection, false);
			imgView = (ImageView) layout.findViewById(R.id.gallery_image);
		}
		Photo photo = mPics.get(position);
		String photoPath = null;

		// Uses the best resolution available: high, then medium, then low.
		if (!TextUtils.isEmpty(photo.HighResPath)) {
			photoPath = photo.HighResPath;
		} else if (!TextUtils.isEmpty(photo.MedResPath)) {
			photoPath = photo.MedResPath;
		} else if (!TextUtils.isEmpty(photo.LowResPath)) {
			photoPath = photo.LowResPath;
		}

		// With no path at all, Picasso is skipped and the placeholder drawable is set as the
		// background.
		if (!TextUtils.isEmpty(photoPath)) {
			Picasso.with(mContext)
					.load(photoPath)
					.error(R.drawable.ic_image_not_avaliable)
					.placeholder(R.drawable.ic_image_not_avaliable)
					.into(imgView);
		} else {
			imgView.setBackgroundResource(R.drawable.ic_image_not_avaliable);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onGalleryImageClick();
				}
			}
		});
		// The container must be a ViewPager, because the cast below depends on it.
		collection.addView(layout, 0);

		((ViewPager) collection).removeOnPageChangeListener(mPageChangeListener);
		mPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// When the page scroll has come to an end, this method will
				// figure out if the current page is one of the dummy edge pages
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {

					// take the current item of the ViewPager
					int curItem = ((ViewPager) collection).getCurrentItem();
					// The list is expected to start with a copy of its last photo and end with a
					// copy of its first. For photos A, B, C laid out as C, A, B, C, A, count is 5
					// and lastItem is 3. Stopping on 0 jumps to 3, and stopping on 4 jumps to 1.
					int lastItem = ((ViewPager) collection).getAdapter().getCount() - 2;

					// this is the dummy first page which is the copy of last
					// page.
					// So set the current item to the last real page without
					// animating
					if (curItem == 0) {
						((ViewPager) collection).setCurrentItem(lastItem, false);
						return;
					}

					// this is the dummy last page which is the copy of first
					// page.
					// So set the current item to the first real page without
					// animating
					else if (curItem > lastItem) {
						// again as we have the extra elements at the start we
						// need to scroll to the next of first element in our
						// list
						((ViewPager) collection).setCurrentItem(1, false);
						return;
					}
				}
			}
		};
		((ViewPager) collection).addOnPageChangeListener(mPageChangeListener);

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((LinearLayout) view);
	}

	/**
	 * position here is a child index in the container, not a page position.
	 */
	public void destroyItemAt(ViewGroup container, int position) {
		container.removeViewAt(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the layout itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page fills the whole pager width.
		return 1f;
	}

	public interface GalleryImageClickListener {
		public void onGalleryImageClick();
	}
}
