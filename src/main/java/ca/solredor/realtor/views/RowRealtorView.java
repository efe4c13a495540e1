/*
 * Shows one realtor in a row: a constructor picks one of two layouts (contact or property) and
 * wires the click handlers, then setRealtor fills the views from an Individual and its Listing. In
 * property mode the row also shows the organization's name and address, offers buttons to call the
 * realtor and the office, and may show the organization logo. The email button opens EmailActivity
 * with realtor and listing details in both modes. The phone numbers and email id found while
 * filling are kept in fields that the click handlers read later, so setRealtor has to run before
 * any button is tapped.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.EmailActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.CREAUtils;

import com.squareup.picasso.Picasso;

public class RowRealtorView extends LinearLayout
{

    private ImageView mPhoto;
    private ImageView mLogo;
    private ImageView mCCNBadge;
    private TextView mName;
    private TextView mPosition;
    private TextView mOrgDesignation;
    private TextView mOrgAddress;

    private Button mCallRealtor;
    private Button mCallOffice;
    private Button mEmailRealtor;

    /**
     * Set by setRealtor; the email handler reads fields of both, so they must be non-null before
     * the email button is clicked.
     */
    private Individual mRealtor;
    private Listing    mProperty;

    private Context mContext;

    /**
     * Filled by setRealtorDetails and read by the button handlers; each stays null until a
     * matching phone or email entry is found.
     */
    private String mRealtorNumber;
    private String mOfficeNumber;
    private String mRealtorEmail;

    private RealtorClickListener mListener;
    /**
     * Chooses the contact or property layout and whether call buttons and organization details are
     * set up; only the two-argument constructor can set it, and the XML constructors leave it
     * false.
     */
    private boolean              isContact;

    public RowRealtorView(final Context context, final boolean isContact)
    {
        super(context);

        mContext = context;
        // Must be assigned before initView, which reads it to pick the layout.
        this.isContact = isContact;

        initView();
        initListeners();
    }

    /**
     * Used when inflated from XML; isContact stays false, so the property layout and the call
     * handlers are used.
     */
    public RowRealtorView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;

        initView();
        initListeners();
    }

    public RowRealtorView(final Context context,
                          final AttributeSet attrs,
                          final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mContext = context;

        initView();
        initListeners();
    }

    /**
     * Inflates the chosen layout without attaching it, adds it as this LinearLayout's only child
     * and caches its views; initListeners and setRealtorDetails use those cached views, so this
     * must run first.
     */
    private void initView()
    {
        final LayoutInflater vi = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;

        if (isContact)
            v = vi.inflate(R.layout.row_realtor_contact, this, false);
        else
            v = vi.inflate(R.layout.row_realtor_property, this, false);

        mPhoto = (ImageView) v.findViewById(R.id.realtor_photo);
        mLogo = (ImageView) v.findViewById(R.id.organization_logo);

        mCCNBadge = (ImageView) v.findViewById(R.id.realtor_ccn_image);

        mName = (TextView) v.findViewById(R.id.realtor_name);
        mPosition = (TextView) v.findViewById(R.id.realtor_position);
        mOrgDesignation = (TextView) v.findViewById(R.id.realtor_organization_designation);
        mOrgAddress = (TextView) v.findViewById(R.id.realtor_organization_address);

        mCallRealtor = (Button) v.findViewById(R.id.realtor_details_call_realtor);
        mCallOffice = (Button) v.findViewById(R.id.realtor_details_call_office);
        mEmailRealtor = (Button) v.findViewById(R.id.realtor_details_email_realtor);

        addView(v);
    }

    /**
     * The call buttons get handlers only in property mode; the email button and the whole row get
     * one in both modes.
     */
    private void initListeners()
    {
        if (!isContact)
        {
            mCallRealtor.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Check if the device can place calls, otherwise
                    // tell the user it cant
                    if (CREAUtils.isCallingSupported(mContext))
                    {
                        // mRealtorNumber is the formatted number saved by setRealtorDetails;
                        // ACTION_CALL places the call directly instead of opening the dialer.
                        final String UriPhone = "tel:" + mRealtorNumber;
                        final Intent Calling = new Intent(Intent.ACTION_CALL,
                                                          Uri.parse(UriPhone));
                        mContext.startActivity(Calling);

                        CREAAnalytics.getInstance(mContext)
                                .event("Phone a REALTOR®", "conversions", "phone", "phone a realtor®");
                    }
                    else
                        CREAUtils.showDialog_CallIsNotSupported(mContext);
                }
            });

            mCallOffice.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Check if the device can place calls, otherwise
                    // tell the user it cant
                    if (CREAUtils.isCallingSupported(mContext))
                    {
                        final String UriPhone = "tel:" + mOfficeNumber;
                        final Intent Calling = new Intent(Intent.ACTION_CALL,
                                                          Uri.parse(UriPhone));
                        mContext.startActivity(Calling);
                    }
                    else
                        CREAUtils.showDialog_CallIsNotSupported(mContext);
                }
            });
        }

        mEmailRealtor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final Intent intent = new Intent(mContext, EmailActivity.class);

                // NEW_TASK lets the activity start even when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("email_id", mRealtorEmail);
                intent.putExtra("email_realtor", true);
                intent.putExtra("email_name", mRealtor.FirstName + " " + mRealtor.LastName);
                intent.putExtra("email_individual_id", mRealtor.IndividualID);
                intent.putExtra("email_property_id", mProperty.Id);
                // Reads the listing's property address, so mProperty, its Property and that
                // Property's Address must all be present.
                intent.putExtra("email_property_address", mProperty.Property.Address.AddressText);
                intent.putExtra("email_reference_number", mProperty.MlsNumber);

                mContext.startActivity(intent);

                CREAAnalytics.getInstance(mContext)
                        .event("Email a REALTOR® clicked (by page of origin)", "conversions", "email", "email a realtor® clicked");
            }
        });

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The row click is forwarded only when setRealtor supplied a listener; passing
                // null leaves row taps with no effect.
                if (mListener != null)
                    mListener.onRealtorClicked();
            }
        });
    }

    /**
     * Stores the realtor, listing and listener, then fills every view in one pass.
     */
    public void setRealtor(final Individual pRealtor,
                           final Listing pProperty,
                           final RealtorClickListener pListener)
    {
        mRealtor = pRealtor;
        mProperty = pProperty;
        mListener = pListener;

        setRealtorDetails();
    }

    private void setRealtorDetails()
    {

        // CorporationDisplayTypeId is a numeric string; null or empty counts as 0, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        int Type;
        if (TextUtils.isEmpty(mRealtor.CorporationDisplayTypeId))
            Type = 0;
        else
            Type = Integer.parseInt(mRealtor.CorporationDisplayTypeId);

        String Name = "";
        String CorporationType = "";

        if (mRealtor.CorporationName != null)
            Name += mRealtor.CorporationName;

        if (mRealtor.CorporationType != null)
            CorporationType += mRealtor.CorporationType;

        // Types 0 and 1 show the person's first and last name with their position; any other type,
        // e.g. 2, shows the corporation name and type instead, with the type text forced to black.
        // The null checks above turn a missing corporation name or type into an empty string
        // rather than the text "null".
        switch (Type)
        {
        case 0:
        case 1:
            mName.setText(mRealtor.FirstName + " " + mRealtor.LastName);
            mPosition.setText(mRealtor.Position);
            break;
        default:
            mName.setText(Name);
            mPosition.setText(CorporationType);
            mPosition.setTextColor(Color.BLACK);
            break;
        }

        if (!isContact)
        {
            // Builds "Name, Designation", or just the name when the designation is null.
            mOrgDesignation.setText(mRealtor.Organization.Name + (mRealtor.Organization.Designation == null
                    ? ""
                    : ", " + mRealtor.Organization.Designation));

            if (mRealtor.Organization.Address != null && mRealtor.Organization.Address.AddressText != null)
            {
                // Splits the address text into parts and shows the street on one line, then the
                // city followed by ", province" and " postalCode" only when those parts are
                // non-empty.
                final Address address = new Address(mRealtor.Organization.Address.AddressText);
                mOrgAddress.setText(address.street + "\n" + address.city +
                                            (TextUtils.isEmpty(address.province)
                                                    ? ""
                                                    : ", " + address.province) +
                                            (TextUtils.isEmpty(address.postalCode)
                                                    ? ""
                                                    : " " + address.postalCode));
            }
        }

        // With a photo URL, Picasso shows the placeholder while loading and on failure, and the
        // background is cleared to transparent; without one, the placeholder is centered on the
        // not-available background colour.
        if (mRealtor.Photo != null)
        {
            Picasso.with(mContext)
                    .load(mRealtor.Photo)
                    .placeholder(R.drawable.ic_image_not_avaliable)
                    .error(R.drawable.ic_image_not_avaliable)
                    .into(mPhoto);
            mPhoto.setBackgroundColor(0x00000000);
        }
        else
        {
            mPhoto.setImageResource(R.drawable.ic_image_not_avaliable);
            mPhoto.setScaleType(ImageView.ScaleType.CENTER);
            mPhoto.setBackgroundColor(mContext.getResources().getColor(R.color.imageNotAvailableBackgroundColor));

        }

        // The organization logo is loaded only on tablets in property mode, with the same
        // placeholder rules as the photo.
        if (CREAUtils.isTablet(mContext) && !isContact)
        {
            if (mRealtor.Organization.Logo != null)
            {
                Picasso.with(mContext)
                        .load(mRealtor.Organization.Logo)
                        .placeholder(R.drawable.ic_image_not_avaliable)
                        .error(R.drawable.ic_image_not_avaliable)
                        .into(mLogo);
                mLogo.setBackgroundColor(0x00000000);
            }
            else
            {
                mLogo.setImageResource(R.drawable.ic_image_not_avaliable);
                mLogo.setScaleType(ImageView.ScaleType.CENTER);
                mLogo.setBackgroundColor(mContext.getResources().getColor(R.color.imageNotAvailableBackgroundColor));
            }
        }

        // Phone and email information

        if (!isContact)
        {
            // Each phone of type 1 overwrites mRealtorNumber and the button label, so when several
            // qualify, the last one in the list is shown and dialed. The area code and number are
            // joined, stripped of separators and then reformatted. The button is made visible only
            // when such a phone exists.
            if (mRealtor.Phones != null && mRealtor.Phones.size() > 0)
                for (final Phone p : mRealtor.Phones)
                {
                    // Only phones of type 1 are offered for calling
                    if (p.PhoneTypeId != 1)
                        continue;

                    // We want to display the formatted number
                    mRealtorNumber = PhoneNumberUtils.formatNumber(PhoneNumberUtils
                                                                           .stripSeparators(p.AreaCode + p.PhoneNumber));
                    mCallRealtor.setVisibility(View.VISIBLE);

                    mCallRealtor.setText(
                            CREAUtils.getStringByResourceID(mContext, "1992", R.string.details_realtors_call_realtor_btn) +
                                    "\n" +
                                    mRealtorNumber);
                }

            // Same rule for the organization's phones: the last type-1 entry becomes mOfficeNumber
            // and the call-office label.
            if (mRealtor.Organization.Phones != null && mRealtor.Organization.Phones.size() > 0)
                for (final Phone p : mRealtor.Organization.Phones)
                {
                    // Only phones of type 1 are offered for calling
                    if (p.PhoneTypeId != 1)
                        continue;

                    mOfficeNumber = PhoneNumberUtils.formatNumber(PhoneNumberUtils
                                                                          .stripSeparators(p.AreaCode + p.PhoneNumber));
                    mCallOffice.setVisibility(View.VISIBLE);
                    mCallOffice
                            .setText(
                                    CREAUtils.getStringByResourceID(mContext, "1995", R.string.details_realtors_call_office_btn) +
                                            "\n" +
                                            mOfficeNumber);
                }
        }

        // Only the first email entry is used; its ContactId is what EmailActivity receives as
        // email_id, and the button is made visible only when at least one entry exists.
        if (mRealtor.Emails != null && mRealtor.Emails.size() > 0)
        {
            mEmailRealtor.setVisibility(View.VISIBLE);
            mRealtorEmail = mRealtor.Emails.get(0).ContactId;
        }

        // findViewById returns null when the inflated layout has no badge view, so the badge is
        // toggled only when present; it shows for CccMember realtors and is removed from the
        // layout otherwise.
        if (mCCNBadge != null)
            if (mRealtor.CccMember)
            {
                mCCNBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                mCCNBadge.setVisibility(View.GONE);

            }

    }

    /**
     * Lets the owner react to a tap anywhere on the row; it carries no data, so the owner must
     * track which realtor it set.
     */
    public interface RealtorClickListener
    {
        void onRealtorClicked();
    }
}
