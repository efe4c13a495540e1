package ca.solredor.realtor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.Website;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.EmailActivity;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;

import com.squareup.picasso.Picasso;

/**
 * Header for an office detail screen. It inflates its own layout, fills it from an Organization
 * and wires the click actions; the listeners read the fields set by the last setOffice call.
 */
public class OfficeDetailsHeaderView extends LinearLayout {

    private ImageView mLogo, mFB, mTW, mLD;
    private TextView mFaxCopy, mTollCopy, mName, mAddress,
            mTollNumber, mFaxNumber;
    private Button mCallO, mEmailO, mWebsiteO, mSeeRealtors; //view buttons
    private Context mContext;
    private RelativeLayout mFollowLayout;
    private LinearLayout mPropertiesLayout, mOfficePhoneLayout;

    private Organization mOffice; // office object. includes all the details of the office
    private String mOfficeNumber, mContactId, mOfficeTollNumber,
            mOfficeWebsite, mOfficeFBweb, mOfficeTWweb, mOfficeLKweb; // details of the office

    private ListingAdapter.OnShowRealtorsListener mOnSearchRealtorsListener;

    public OfficeDetailsHeaderView(Context context) {
        super(context);
        mContext = context;
        initView();
        initListeners();
    }

    public OfficeDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListeners();
    }

    public OfficeDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initListeners();
    }

    private void initView() {
        // Inflated without a root, so layout_ attributes on the XML root are dropped; addView
        // below gives it this LinearLayout's default params.
        View parentView = inflate(getContext(), R.layout.view_office_details_header, null);

        // office details header:
        mName = (TextView) parentView.findViewById(R.id.office_details_name); // name & type of the office
        mAddress = (TextView) parentView.findViewById(R.id.office_details_address); // street address. formated
        mLogo = (ImageView) parentView.findViewById(R.id.office_details_logo); // office logo

        // action buttons:
        mCallO = (Button) parentView.findViewById(R.id.office_details_call_office); // call office
        mEmailO = (Button) parentView.findViewById(R.id.office_details_email_office); // email office
        mWebsiteO = (Button) parentView.findViewById(R.id.office_details_web_office); // go to office website
        mSeeRealtors = (Button) parentView.findViewById(R.id.office_details_see_realtors); //see realtors

        // social media icons at the bottom
        mFollowLayout = (RelativeLayout) parentView.findViewById(R.id.office_details_follow_section);
        mFB = (ImageView) parentView.findViewById(R.id.office_details_follow_fb); // facebook
        mTW = (ImageView) parentView.findViewById(R.id.office_details_follow_twitter); // twitter
        mLD = (ImageView) parentView.findViewById(R.id.office_details_follow_lkdin); // linked in

        // office number and fax number
        mOfficePhoneLayout = (LinearLayout) parentView.findViewById(R.id.office_details_phone);
        mTollNumber = (TextView) parentView.findViewById(R.id.office_details_toll_free_number); // office phone (toll free) number
        mTollCopy = (TextView) parentView.findViewById(R.id.office_details_toll_free_number_copy);
        mFaxNumber = (TextView) parentView.findViewById(R.id.office_details_fax_number); // office fax number
        mFaxCopy = (TextView) parentView.findViewById(R.id.office_details_fax_number_copy);

        // properties
        mPropertiesLayout = (LinearLayout) parentView.findViewById(R.id.office_details_properties_list);

        addView(parentView);
    }

    /**
     * set the office into the view.
     *
     * @param office the office to display in the view
     */
    public void setOffice(Organization office) {
        // Office must be non-null; setOfficeDetails reads its fields directly.
        mOffice = office;
        // Apart from the properties list, this only turns views visible. Nothing shown by an
        // earlier call is hidden or cleared here.
        setOfficeDetails(); // reflect the data
    }

    /**
     * reflect the office data into the view.
     */
    private void setOfficeDetails() {
        // HEADER DETAILS:
        if (CREAUtils.isTablet(mContext)) {
            // set the name and the type of the office
            if (mOffice.OrganizationType == null) {
                // Name and type appear only on tablets; on phones the header text and logo stay as
                // inflated.
                mName.setText(mOffice.Name);
            } else {
                // Shown as "Name, Type".
                mName.setText(mOffice.Name + ", " + mOffice.OrganizationType);
            }
            // set the address on the screen
            if (mOffice.Address != null && mOffice.Address.AddressText != null) {
                // AddressText uses "|" as its line separator, so "A|B" shows as two lines.
                mAddress.setText(mOffice.Address.AddressText.replace("|", "\n"));
            }

            // set the logo on the screen
            if (mOffice.Logo != null) {
                // The same not-available image is shown while loading and if the load fails.
                Picasso.with(mContext).load(mOffice.Logo)
                        .placeholder(R.drawable.ic_image_not_avaliable)
                        .error(R.drawable.ic_image_not_avaliable).into(mLogo);
                // Clears the coloured background that the no-logo branch sets.
                mLogo.setBackgroundColor(Color.TRANSPARENT); // put the transparent background
            } else { // if no logo from server:
                // put not available photo logo:
                mLogo.setImageResource(R.drawable.ic_image_not_avaliable);
                // CENTER keeps the placeholder icon at its own size instead of stretching it.
                mLogo.setScaleType(ImageView.ScaleType.CENTER);
                mLogo.setBackgroundColor(mContext.getResources().getColor(R.color.imageNotAvailableBackgroundColor));
            }
        }
        // realtors and contact together decide which of the two action buttons appear below.
        boolean realtors = mOffice.HasRealtors; // does it have realtors? if yes show realtor button
        boolean contact = false; // contact button (email)
        // Only a type 1 phone sets this, and the last one in the list wins. The call button is
        // shown only in that case.
        mOfficeNumber = null;

        // if the office has phones:
        if (mOffice.Phones != null && mOffice.Phones.size() > 0) {
            // loop through the phones:
            for (Phone phone : mOffice.Phones) {
                // get the phones categoried:
                switch (phone.PhoneTypeId) {
                    case CreaConstants.TYPE_PHONE_TELEPHONE: //general
                        // Area code and number are joined, separators stripped, then reformatted.
                        // For example, "613" + "555-0100" becomes "6135550100" before formatting.
                        // The one-argument formatNumber formats for the device's default locale.
                        mOfficeNumber = PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phone.AreaCode + phone.PhoneNumber));
                        // Label comes from string id "1995", with the resource as fallback,
                        // followed by the formatted number.
                        mCallO.setText(CREAUtils.getStringByResourceID(mContext, "1995", R.string.details_realtors_call_office_btn) + " " + mOfficeNumber);
                        mCallO.setVisibility(View.VISIBLE);
                        break;
                    // Fax is display-only; it has no click listener.
                    case CreaConstants.TYPE_PHONE_FAX://Fax
                        mFaxNumber.setText(PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phone.AreaCode + phone.PhoneNumber)));
                        mFaxNumber.setVisibility(View.VISIBLE);
                        mFaxCopy.setVisibility(View.VISIBLE);
                        // The phone row is shown when either a fax or a toll-free number exists.
                        mOfficePhoneLayout.setVisibility(View.VISIBLE);
                        break;
                    case CreaConstants.TYPE_PHONE_TOLL_FREE:// Toll-Fr
                        mTollNumber.setText(PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phone.AreaCode + phone.PhoneNumber)));
                        mTollNumber.setVisibility(View.VISIBLE);
                        mTollCopy.setVisibility(View.VISIBLE);
                        mOfficePhoneLayout.setVisibility(View.VISIBLE);
                        // Kept unformatted for the tel: URI, unlike the displayed text.
                        mOfficeTollNumber = phone.AreaCode + phone.PhoneNumber;
                        break;
                }
            }
        }
        // if the office has websites:
        if (mOffice.Websites != null && mOffice.Websites.size() > 0) {
            // loop through the websites:
            for (Website web : mOffice.Websites) {
                // get the links categorized:
                switch (web.WebsiteTypeId) {
                    case CreaConstants.TYPE_WEBSITE_FACEBOOK: //fb
                        mFB.setVisibility(View.VISIBLE);
                        mFollowLayout.setVisibility(View.VISIBLE);
                        mOfficeFBweb = web.Website;
                        break;
                    case CreaConstants.TYPE_WEBSITE_TWITTER: //twitter
                        mTW.setVisibility(View.VISIBLE);
                        mFollowLayout.setVisibility(View.VISIBLE);
                        mOfficeTWweb = web.Website;
                        break;
                    case CreaConstants.TYPE_WEBSITE_LINKEDIN: //LinkedIn
                        mLD.setVisibility(View.VISIBLE);
                        mFollowLayout.setVisibility(View.VISIBLE);
                        mOfficeLKweb = web.Website;
                        break;
                    case CreaConstants.TYPE_WEBSITE_GENERIC: // office website
                        mOfficeWebsite = web.Website;
                        mWebsiteO.setVisibility(View.VISIBLE);
                }
            }
        }

        // if offices have email show contact:
        if (mOffice.Emails != null && mOffice.Emails.size() > 0) {
            // Only the first email's ContactId is used.
            contact = true;
            // get the contact id of the first email:
            mContactId = mOffice.Emails.get(0).ContactId;
        }

        // full width layout params for a single button:
        LinearLayout.LayoutParams paramsSRTel = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width with no margins, for a lone button on phones.
        paramsSRTel.setMargins(0, 0,
                0, 0);
        // set the visibility of contact by email and show realtors:
        // if only realtors are available:
        if (realtors && !contact) {
            mSeeRealtors.setVisibility(View.VISIBLE); // show realtots
            // if not tablet, stretch the button:
            if (!CREAUtils.isTablet(mContext)) {
                // Tablets keep the layout params from the XML.
                mSeeRealtors.setLayoutParams(paramsSRTel);
            }
        } else if (!realtors && contact) {
            // if only the email address is available:
            mEmailO.setVisibility(View.VISIBLE); // email office
            // if not tablet, stretch the button:
            if (!CREAUtils.isTablet(mContext)) {
                mEmailO.setLayoutParams(paramsSRTel);
            }
        } else if (realtors && contact) {
            // if the view is on tablet:
            contact = CREAUtils.isTablet(mContext);
            mEmailO.setVisibility(View.VISIBLE); // email office
            // When both buttons show, both keep their XML layout params.
            mSeeRealtors.setVisibility(View.VISIBLE); // show realtors
        }
        // set the listings:
        // if the office has listings, show it:
        if (mOffice.HasListings) {
            // The properties list is the only view here toggled both ways.
            mPropertiesLayout.setVisibility(View.VISIBLE);
        } else {
            mPropertiesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * initialize the listeners:
     */
    private void initListeners() {
        // if call office button is clicked:
        mCallO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly instead of opening the dialer. Devices that cannot
                // call get a dialog instead.
                if (CREAUtils.isCallingSupported(mContext)) {
                    // Uses the formatted general number stored by setOfficeDetails.
                    String uri = "tel:" + mOfficeNumber;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    mContext.startActivity(intent);
                } else {
                    CREAUtils.showDialog_CallIsNotSupported(mContext);
                }
            }
        });

        mSeeRealtors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing until setShowRealtorsListener supplies a listener.
                if (mOnSearchRealtorsListener != null)
                    mOnSearchRealtorsListener.onShowRealtorsClick();
            }
        });

        // if fb icon is clicked:
        mFB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                // Opens the stored Facebook link in whatever app handles it; startActivity throws
                // if none does.
                i.setData(Uri.parse(mOfficeFBweb));
                mContext.startActivity(i);
                // the screen has been changed. now send the tracker:
                CREAAnalytics creaAnalytics = CREAAnalytics.getInstance(mContext);
                // All three social icons report this same screen name, after the link is launched.
                creaAnalytics.screen("Office Information details (social media links, etc.)");
            }
        });

        // if twitter icon is clicked:
        mTW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse(mOfficeTWweb));
                mContext.startActivity(i);
                // the screen has been changed. now send the tracker:
                CREAAnalytics creaAnalytics = CREAAnalytics.getInstance(mContext);
                creaAnalytics.screen("Office Information details (social media links, etc.)");
            }
        });

        // if linked in link is clicked:
        mLD.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse(mOfficeLKweb));
                mContext.startActivity(i);
                // the screen has been changed. now send the tracker:
                CREAAnalytics creaAnalytics = CREAAnalytics.getInstance(mContext);
                creaAnalytics.screen("Office Information details (social media links, etc.)");
            }
        });

        // office website:
        mWebsiteO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse(mOfficeWebsite));
                mContext.startActivity(i);
            }
        });

        // if the toll number or its copy text is clicked:
        View.OnClickListener TollClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CREAUtils.isCallingSupported(mContext)) {
                    // Uses the raw area code and number, not the formatted display text.
                    String uri = "tel:" + mOfficeTollNumber;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    mContext.startActivity(intent);
                } else {
                    CREAUtils.showDialog_CallIsNotSupported(mContext);
                }
            }
        };
        // The number and its label share one listener, so tapping either calls.
        mTollNumber.setOnClickListener(TollClick);
        mTollCopy.setOnClickListener(TollClick);

        // if email office button is clicked:
        mEmailO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // create new email activity:
                Intent intent = new Intent(mContext, EmailActivity.class);
                // add parameters:
                intent.putExtra("email_friend", false); // not a friend
                // ContactId of the office's first email, set in setOfficeDetails.
                intent.putExtra("email_id", mContactId);
                intent.putExtra("email_realtor", false);

                // add office name and id
                intent.putExtra("email_name", mOffice.Name);
                // Name and id identify the office to EmailActivity alongside the contact id.
                intent.putExtra("email_office_id", mOffice.OrganizationID);
                // The e-mail form's tablet title reads the office name under this key.
                intent.putExtra("email_office_name", mOffice.Name);

                // start activity:
                mContext.startActivity(intent);

                CREAAnalytics creaAnalytics = CREAAnalytics.getInstance(mContext);
                creaAnalytics.event("Email office clicked (by page of origin)", "conversions",
                        "click", "email office clicked");
            }
        });
    }

    /**
     * May be null; see the see-realtors click handler.
     */
    public void setShowRealtorsListener(ListingAdapter.OnShowRealtorsListener onSearchRealtorsListener) {
        mOnSearchRealtorsListener = onSearchRealtorsListener;
    }
}
