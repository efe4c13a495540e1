/*
 * Shows a list of Organization offices in a RecyclerView, optionally split into one-letter section
 * headers. setOffices stores the offices and rebuilds mFinalList, a flat mixed list of
 * AlphabeticGroupSection headers and Organization rows that getItemCount, getItemViewType and
 * onBindViewHolder all index by adapter position. The constructor does not build mFinalList, so no
 * rows appear until setOffices is called. A click on an office row is turned back into that
 * office's index in the unmerged offices list before it reaches the caller's listener.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.realtor.R;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.CreaConstants;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An adapter for a {@link List} of {@link Organization}
 * 
 */
public class OfficesListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type codes returned by getItemViewType and tested in onCreateViewHolder: header items
	 * get TYPE_LETTER and everything else gets TYPE_OFFICE.
	 */
	private int TYPE_LETTER = 0;
	private int TYPE_OFFICE = 1;

	/**
	 * Raw list holding both AlphabeticGroupSection and Organization items; the class of each
	 * element decides which row type is shown at that position.
	 */
	private ArrayList mFinalList = new ArrayList<>();

	private List<Organization> mOffices;
	private int mSortType;
	private Context mContext;
	private OfficeViewHolder.OfficeClickListener mListener;

	public OfficesListingAdapter(Context context, List<Organization> offices, int sortType, OfficeViewHolder.OfficeClickListener listener) {
		super();
		mOffices = offices;
		mContext = context;
		mListener = listener;
		mSortType = sortType;
	}

	public void setOffices(List<Organization> offices, int sortType) {
		mOffices = offices;
		mSortType = sortType;
		addAlphabeticalCategories();
	}

	/**
	 * Adding the letter categories for alphabetical sorting
	 */
	private void addAlphabeticalCategories() {
		// Cleared on every call so that headers and offices from an earlier list don't linger.
		mFinalList.clear();
		// Sort types 0 and 1 are the alphabetical ones
		if (mSortType == CreaConstants.OFFICES_SORT_ON_ASC || mSortType == CreaConstants.OFFICES_SORT_ON_DESC) {
			if (mOffices != null && mOffices.size() > 0) {
				String previousLetter = null;
				for (Organization office : mOffices) {
					// Headers rely on the offices already arriving sorted by name: one is added
					// whenever the first character differs from the previous office's, so Acme,
					// Alpha, Best gives [A, Acme, Alpha, B, Best]. The comparison is
					// case-sensitive, and each Name must have at least one character.
					if (previousLetter == null || !String.valueOf(office.Name.charAt(0)).equals(previousLetter)) {
						previousLetter = String.valueOf(office.Name.charAt(0));
						mFinalList.add(new AlphabeticGroupSection(previousLetter));
					}

					mFinalList.add(office);
				}
			}
		}
		else {
			// Any other sort type shows the offices in the order given, with no headers.
			if (mOffices != null) {
				mFinalList.addAll(mOffices);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_OFFICE) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_office_listing, parent, false);
			// The holder reports an adapter position, which counts header rows, so it is mapped to
			// the office's index in mOffices before the caller's listener sees it.
			return new OfficeViewHolder(view, new OfficeViewHolder.OfficeClickListener() {
				@Override
				public void onClick(View v, int position) {
					if (mListener != null) {
						mListener.onClick(v, getRealPosition((Organization) mFinalList.get(position)));
					}
				}
			});

		}
		else {
			View listing = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alphabetic_section, parent, false);
			return new AlphabetViewHolder(listing);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof AlphabetViewHolder) {
			((AlphabetViewHolder) holder).mLetter.setText(((AlphabeticGroupSection) mFinalList.get(position)).letter);
		}
		else if (holder instanceof OfficeViewHolder) {

			OfficeViewHolder Viewholder = (OfficeViewHolder) holder;
			Organization office = (Organization) mFinalList.get(position);

			// Shows the name alone when there is no organization type, otherwise "Name, Type".
			if (office.OrganizationType == null) {
				Viewholder.mON.setText(office.Name);
			}
			else {
				Viewholder.mON.setText(office.Name + ", " + office.OrganizationType);
			}
			Address address = new Address(office.Address.AddressText);

			// Street goes on the first line; province and postal code are appended only when they
			// are non-empty.
			Viewholder.mAD.setText(address.street + "\n"
					+ address.city + (TextUtils.isEmpty(address.province) ? "" : ", " + address.province)
					+ (TextUtils.isEmpty(address.postalCode) ? "" : " " + address.postalCode));
			// Reset on every bind because a recycled holder may still carry the CENTER scale and
			// grey background set in the no-logo branch below.
			Viewholder.mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (office.Logo != null) {
				Picasso.with(mContext)
						.load(office.Logo)
						.placeholder(R.drawable.ic_image_not_avaliable)
						.error(R.drawable.ic_image_not_avaliable)
						.into(Viewholder.mLogoView);
				Viewholder.mLogoView.setBackgroundColor(0);
			}
			else {
				// Cancelling stops a load still pending from an earlier bind of this recycled view
				// from replacing the placeholder.
				Picasso.with(mContext).cancelRequest(Viewholder.mLogoView);
				Viewholder.mLogoView.setImageResource(R.drawable.ic_image_not_avaliable);
				Viewholder.mLogoView.setScaleType(ImageView.ScaleType.CENTER);
				Viewholder.mLogoView.setBackgroundColor(mContext.getResources().getColor(R.color.imageNotAvailableBackgroundColor));
			}

		}

	}

	@Override
	public int getItemViewType(int position) {
		if (mFinalList.get(position) instanceof AlphabeticGroupSection) {
			return TYPE_LETTER;
		}
		return TYPE_OFFICE;
	}

	@Override
	public int getItemCount() {
		return mFinalList.size();
	}

	/**
	 * Finds the organization in mOffices by OrganizationID; with rows [A, Acme, Alpha], a click at
	 * position 2 yields Alpha and returns 1. If no ID matches, the loop runs out and
	 * mOffices.size() is returned.
	 */
	private int getRealPosition(Organization organization) {
		int position = 0;
		for (Organization office : mOffices) {
			if (office.OrganizationID.equals(organization.OrganizationID)) {
				return position;
			}
			else {
				position++;
			}
		}

		return position;
	}

	public static class OfficeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView mON;
		public TextView mAD;
		public ImageView mLogoView;
		public OfficeClickListener mListener;

		public OfficeViewHolder(View v, OfficeClickListener listener) {
			super(v);
			mListener = listener;
			mLogoView = (ImageView) v.findViewById(R.id.organization_logo);
			mON = (TextView) v.findViewById(R.id.office_name);
			mAD = (TextView) v.findViewById(R.id.office_address);
			v.setOnClickListener(this);
		}

		/**
		 * Forwards the click, with the holder's current adapter position, to the listener given at
		 * construction.
		 */
		@Override
		public void onClick(View view) {
			mListener.onClick(view, getPosition());
		}

		public interface OfficeClickListener {
			public void onClick(View v, int position);
		}
	}

	public static class AlphabetViewHolder extends RecyclerView.ViewHolder {
		public TextView mLetter;

		public AlphabetViewHolder(View v) {
			super(v);
			mLetter = (TextView) v.findViewById(R.id.alphabetic_group_letter);
		}
	}

	/**
	 * Header item stored in mFinalList; holds the one-character string that AlphabetViewHolder
	 * displays.
	 */
	public static class AlphabeticGroupSection {
		public String letter;

		public AlphabeticGroupSection(String letter) {
			this.letter = letter;
		}
	}
}
