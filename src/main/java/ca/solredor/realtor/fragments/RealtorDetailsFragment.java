/*
 * Builds a profile screen for one realtor and that realtor's office from an Individual passed in
 * the fragment arguments. The screen has buttons to call, email, open websites and social pages,
 * browse listings, save the realtor to a local "my realtors" list, or add them to the device
 * contacts. onCreateView reads the arguments, initView fills the views and stores the phone
 * numbers, emails and URLs in fields, and initListeners attaches click handlers that read those
 * fields later. Because of this shared state, initView must run before initListeners. Saved state
 * is queried from RealtorDatabaseUtil and DatabaseUtils each time it is needed, not cached.
 */
package ca.solredor.realtor.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.Website;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.EmailActivity;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.views.TickPlusView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

/**
 * Fragment that contains Realtor Information and lets you save Realtor locally
 */
public class RealtorDetailsFragment extends Fragment {

    private static String TAG = "RealtorDetailsFragment";

    /**
     * mPhotoCCN is hidden at first and shown only when the realtor's CccMember flag is true.
     */
    private ImageView mPhoto, mPhotoCCN;
    /**
     * mFN shows either the person's full name or the corporation name, depending on the
     * corporation display type; mPOS shows the position and mCORP the corporation type.
     */
    private TextView mFN, mPOS, mCORP;
    /**
     * These show the office name (with its type), designation and address, with '|' in the address
     * turned into line breaks.
     */
    private TextView mON, mOD, mOA;

    private Button mCallR;
    private Button mEmailR;
    private Button mWebR;
    /**
     * The personal toll-free number and its caption are made visible and clickable only on
     * tablets.
     */
    private TextView mTollNumberPersonal;
    private TextView mTollCopyPersonal;

    /**
     * Office contact controls; mWebO is held as a plain View because only its visibility, layout
     * params and click listener are used.
     */
    private Button mCallO;
    private Button mEmailO;
    private View mWebO;
    private TextView mTollNumber;

    private ImageView mFB;
    private ImageView mTW;
    private ImageView mLD;
    /**
     * This follow section is revealed as soon as any Facebook, Twitter or LinkedIn website type is
     * found.
     */
    private RelativeLayout mFollowLayout;

    /**
     * These are toggles whose checked state mirrors whether the realtor is in the local list or
     * has a stored contact id.
     */
    private TickPlusView mAddMyRealtors, mAddToContacts;
    private TextView mAddMRcopy, mAddCcopy;

    private LinearLayout mPropertiesLayout;
    private FrameLayout mPropertiesBtn;
    private FrameLayout mPropertiesRealtorsBtn;
    private LinearLayout mOfficeContactLayout;
    private LinearLayout mOfficePhoneLayout;
    private ImageView mOfficeLogo;

    /**
     * Values copied from the fragment arguments; they are forwarded unchanged to EmailActivity and
     * used as the property id for listing analytics.
     */
    private String mPropertyId, mAddress, mReferenceNumber;
    /**
     * Filled by initView while it scans the realtor's websites and emails, and read by the click
     * listeners. Each stays null when no matching entry exists.
     */
    private String mRealtorFBweb, mRealtorTWweb, mRealtorLKweb, mRealtorWebsite, mRealtorEmail;
    private String mRealtorNumber, mPersonalTollNumber;
    /**
     * Formatted office numbers and the first office email and generic website; a null value means
     * the organization had no such entry.
     */
    private String mOfficeNumber, mOfficeTollNumber, mOfficeWebsite, mOfficeEmail;

    /**
     * The realtor being shown. Almost every method dereferences it, so the arguments must supply a
     * non-null Individual.
     */
    private Individual mRealtor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container itself.
        View v = inflater.inflate(R.layout.fragment_realtor_details, container, false);
        // The arguments bundle must exist and hold the Individual under "realtors_results";
        // initView dereferences mRealtor right away.
        mRealtor = (Individual) getArguments().get("realtors_results");
        mReferenceNumber = getArguments().getString("email_reference_number");
        mPropertyId = getArguments().getString("email_property_id");
        mAddress = getArguments().getString("email_property_address");
        // initView must come first because it assigns every view field and contact field that the
        // listeners capture and read.
        initView(v);
        initListeners(v);

        return v;
    }

    /**
     * Sets user visible elements and hides rest.
     *
     * @param v - Parent View
     */
    private void initView(View v) {

        float CCMarginPx = getResources().getDimension(R.dimen.text_size_8);
        float density = getResources().getDisplayMetrics().density;

        // Basic Info
        mFN = (TextView) v.findViewById(R.id.realtor_details_first_name);
        mPOS = (TextView) v.findViewById(R.id.realtor_details_position);
        mCORP = (TextView) v.findViewById(R.id.realtor_details_corp);
        // TextUtils.isEmpty treats null and "" alike, so a missing display type becomes 0. Any
        // other value must parse as an integer, or Integer.parseInt throws NumberFormatException.
        // For example, "2" parses to 2 and selects the corporation branch below.
        int corpNamingDisplay = TextUtils.isEmpty(mRealtor.CorporationDisplayTypeId) ? 0 : Integer.parseInt(mRealtor.CorporationDisplayTypeId);
        // FN and POS start empty and only append the corporation name and type when present, so a
        // null field yields "" rather than "null".
        String FN = "";
        if (mRealtor.CorporationName != null)
            FN = FN + mRealtor.CorporationName;
        String POS = "";
        if (mRealtor.CorporationType != null)
            POS = POS + mRealtor.CorporationType;

        mPhotoCCN = (ImageView) v.findViewById(R.id.realtor_ccn_img);
        // Hidden by default; the CccMember check further down is the only place it is made visible
        // again.
        mPhotoCCN.setVisibility(View.GONE);

        // Display types 0 and 1 show the person's name, and every other value shows the
        // corporation name and type. For example, FirstName "Ann" with LastName null gives "Ann",
        // and with LastName "Lee" gives "Ann Lee".
        if (corpNamingDisplay == 0 || corpNamingDisplay == 1) {
            mFN.setText(mRealtor.FirstName + (mRealtor.LastName != null ? " " + mRealtor.LastName : ""));
            if (mRealtor.Position != null)
                mPOS.setText(mRealtor.Position);
            else
                mPOS.setVisibility(View.GONE);
        } else {
            mFN.setText(FN);
            mCORP.setText(POS);
        }

        mPhoto = (ImageView) v.findViewById(R.id.realtor_details_photo);
        if (mRealtor.Photo != null) {
            // Picasso loads the image asynchronously, showing the placeholder while loading and
            // the same drawable if the load fails. The background is cleared and FIT_CENTER keeps
            // the whole photo visible.
            Picasso.with(getActivity()).load(mRealtor.Photo).placeholder(R.drawable.ic_image_not_avaliable).error(R.drawable.ic_image_not_avaliable).into(mPhoto);
            mPhoto.setBackgroundColor(Color.TRANSPARENT);
            mPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {

            // With no photo URL, the fallback drawable is set directly instead of going through
            // Picasso.
            mPhoto.setImageResource(R.drawable.ic_image_not_avaliable);
        }

        if (mRealtor.CccMember){

            mPhotoCCN.setVisibility(View.VISIBLE);
        }

        // Actionable items
        mAddMyRealtors = (TickPlusView) v.findViewById(R.id.realtor_details_add_my_realtors);
        mAddToContacts = (TickPlusView) v.findViewById(R.id.realtor_details_add_contacts);
        mAddMRcopy = (TextView) v.findViewById(R.id.realtor_details_add_my_realtors_copy);
        mAddCcopy = (TextView) v.findViewById(R.id.realtor_details_add_contacts_copy);

        // The toggle and its caption are set from the local database on every view creation, so
        // they reflect a save made on an earlier visit.
        if (isInMyRealtor()) {
            mAddMyRealtors.setChecked(true);
            mAddMRcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "1413", R.string.details_realtors_remove_my_realtors));
        } else {
            mAddMyRealtors.setChecked(false);
            mAddMRcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "1361", R.string.details_realtors_add_my_realtors));
        }

        // A result of -1 means no raw contact id is stored for this IndividualID. The same
        // sentinel guards the add-to-contacts click handler.
        if (DatabaseUtils.getContactId(getActivity(), mRealtor.IndividualID) != -1) {
            mAddToContacts.setChecked(true);
            mAddCcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "2048", R.string.details_realtors_added_to_contacts));
        } else {
            mAddToContacts.setChecked(false);
            mAddCcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "2331", R.string.details_realtors_add_contacts));
        }

        // Contact
        mCallR = (Button) v.findViewById(R.id.realtor_details_call_realtor);
        mTollNumberPersonal = (TextView) v.findViewById(R.id.realtor_details_toll_free_number_personal);
        mTollCopyPersonal = (TextView) v.findViewById(R.id.realtor_details_toll_free_number_copy_personal);

        // Reset to null so the visibility test below depends only on this realtor's phone entries.
        mRealtorNumber = null;
        if (mRealtor.Phones != null && mRealtor.Phones.size() > 0) {
            // Each matching entry overwrites the field, so if several phones share a type, the
            // last one in the list wins.
            for (Phone phoneContained : mRealtor.Phones) {
                switch (phoneContained.PhoneTypeId) {
                    case CreaConstants.TYPE_PHONE_TELEPHONE:
                        // The area code and number are concatenated, separators are stripped, and
                        // the result is reformatted for the default locale. For example, "416" +
                        // "555-0100" becomes "4165550100" before formatting.
                        mRealtorNumber = PhoneNumberUtils.formatNumber(
                                PhoneNumberUtils.stripSeparators(phoneContained.AreaCode + phoneContained.PhoneNumber));
                        break;
                    case CreaConstants.TYPE_PHONE_TOLL_FREE:
                        // Only Display on Tablet
                        if (CREAUtils.isTablet(getActivity())) {
                            mTollNumberPersonal.setText(PhoneNumberUtils.formatNumber(
                                    PhoneNumberUtils.stripSeparators(phoneContained.AreaCode + phoneContained.PhoneNumber)));
                            mTollNumberPersonal.setVisibility(View.VISIBLE);
                            mTollCopyPersonal.setVisibility(View.VISIBLE);
                            mPersonalTollNumber = PhoneNumberUtils.formatNumber(
                                    PhoneNumberUtils.stripSeparators(phoneContained.AreaCode + phoneContained.PhoneNumber));
                        }
                        break;
                }
            }
        }
        // The call button is hidden when no telephone-type entry was found; otherwise its label
        // gets the formatted number appended.
        if (mRealtorNumber == null) {
            // Hide if no phone number
            mCallR.setVisibility(View.GONE);
        } else {
            mCallR.setText(CREAUtils.getStringByResourceID(getActivity(), "1992", R.string.details_realtors_call_realtor_btn) + " " + mRealtorNumber);
        }

        mEmailR = (Button) v.findViewById(R.id.realtor_details_email_realtor);
        mWebR = (Button) v.findViewById(R.id.realtor_details_web_realtor);
        mFollowLayout = (RelativeLayout) v.findViewById(R.id.realtor_details_follow_section);
        mFB = (ImageView) v.findViewById(R.id.realtor_details_follow_fb);
        mTW = (ImageView) v.findViewById(R.id.realtor_details_follow_twitter);
        mLD = (ImageView) v.findViewById(R.id.realtor_details_follow_lkdin);


        // These two flags choose which of the email and website buttons appear and whether one of
        // them stretches to full width.
        boolean hasRealtorSites = false, hasRealtorEmail = false;
        if (mRealtor.Websites != null && mRealtor.Websites.size() > 0) {
            for (Website siteContained : mRealtor.Websites) {
                switch (siteContained.WebsiteTypeId) {
                    case CreaConstants.TYPE_WEBSITE_GENERIC:
                        // Only the generic website type sets the web button's target; a later
                        // generic entry overwrites an earlier one.
                        mRealtorWebsite = siteContained.Website;
                        hasRealtorSites = true;
                        break;
                    // Each social type reveals both its own icon and the shared follow section,
                    // and stores the URL its icon opens.
                    case CreaConstants.TYPE_WEBSITE_FACEBOOK://Facebook
                        mFB.setVisibility(View.VISIBLE);
                        mFollowLayout.setVisibility(View.VISIBLE);
                        mRealtorFBweb = siteContained.Website;
                        break;
                    case CreaConstants.TYPE_WEBSITE_LINKEDIN://LinkedIn
                        mLD.setVisibility(View.VISIBLE);
                        mFollowLayout.setVisibility(View.VISIBLE);
                        mRealtorLKweb = siteContained.Website;
                        break;
                    case CreaConstants.TYPE_WEBSITE_TWITTER://Twitter
                        mTW.setVisibility(View.VISIBLE);
                        mFollowLayout.setVisibility(View.VISIBLE);
                        mRealtorTWweb = siteContained.Website;
                        break;
                }
            }
        }


        if (mRealtor.Emails != null && mRealtor.Emails.size() > 0) {
            hasRealtorEmail = true;
        }
        if (hasRealtorEmail) {
            // Only the first email's ContactId is kept; it is passed to EmailActivity as
            // "email_id".
            mRealtorEmail = mRealtor.Emails.get(0).ContactId;
        }



        // These full-width, zero-margin params replace a button's params on phones when it is the
        // only one of the pair shown, so it fills the row alone.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        // When a realtor has neither a site nor an email, none of these branches run and both
        // buttons keep their layout-defined visibility.
        if (hasRealtorSites && !hasRealtorEmail) {
            mWebR.setVisibility(View.VISIBLE);
            if (!CREAUtils.isTablet(getActivity())) {
                mWebR.setLayoutParams(params);
            }
        } else if (!hasRealtorSites && hasRealtorEmail) {
            mEmailR.setVisibility(View.VISIBLE);
            if (!CREAUtils.isTablet(getActivity())) {
                mEmailR.setLayoutParams(params);
            }
        } else if (hasRealtorSites && hasRealtorEmail) {
            mEmailR.setVisibility(View.VISIBLE);
            mWebR.setVisibility(View.VISIBLE);
        }

        // Organization Info
        mOfficeLogo = (ImageView) v.findViewById(R.id.realtor_details_organization_logo);

        // The logo follows the same Picasso pattern as the photo, with the same drawable as
        // placeholder, error image and no-logo fallback.
        if (mRealtor != null && mRealtor.Organization != null && mRealtor.Organization.Logo != null) {
            Picasso.with(getActivity()).load(mRealtor.Organization.Logo).placeholder(R.drawable.ic_image_not_avaliable).error(R.drawable.ic_image_not_avaliable).into(mOfficeLogo);
            mOfficeLogo.setBackgroundColor(Color.TRANSPARENT);
            mOfficeLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            mOfficeLogo.setImageResource(R.drawable.ic_image_not_avaliable);
        }

        mON = (TextView) v.findViewById(R.id.realtor_details_office_name);
        mOD = (TextView) v.findViewById(R.id.realtor_details_office_detail);
        if (mRealtor.Organization != null) {
            // The type is appended only when present. For example, name "North Office" with type
            // "Brokerage" shows "North Office, Brokerage", while a null type shows just "North
            // Office".
            if (mRealtor.Organization.OrganizationType == null)
                mON.setText(mRealtor.Organization.Name);
            else
                mON.setText(mRealtor.Organization.Name + ", " + mRealtor.Organization.OrganizationType);

            if (mRealtor.Organization.Designation != null)
                mOD.setText(mRealtor.Organization.Designation);
        }

        mOA = (TextView) v.findViewById(R.id.realtor_details_office_address);
        if (mRealtor.Organization != null && mRealtor.Organization.Address != null && mRealtor.Organization.Address.AddressText != null)
            mOA.setText(mRealtor.Organization.Address.AddressText.replace("|", "\n"));

        mOfficePhoneLayout = (LinearLayout) v.findViewById(R.id.realtor_details_phone);
        mTollNumber = (TextView) v.findViewById(R.id.realtor_details_toll_free_number);
        mCallO = (Button) v.findViewById(R.id.realtor_details_call_office);
        mEmailO = (Button) v.findViewById(R.id.realtor_details_email_office);

        // The short-circuit chain makes a missing organization, a missing list and an empty list
        // all count as no office email.
        boolean hasOfficeEmail = mRealtor.Organization != null &&
                mRealtor.Organization.Emails != null &&
                mRealtor.Organization.Emails.size() > 0;
        if (hasOfficeEmail) {
            mOfficeEmail = mRealtor.Organization.Emails.get(0).ContactId;
            mEmailO.setVisibility(View.VISIBLE);
        } else {
            mEmailO.setVisibility(View.GONE);
        }

        // Both call buttons are enabled only if the call permission is already granted. The check
        // runs once per view creation, so a later grant takes effect only when the view is
        // rebuilt.
        if(CREAUtils.isCallPhonePermissionGranted(getActivity())) {
            mCallO.setEnabled(true);
            mCallR.setEnabled(true);
        }
        else {
            mCallO.setEnabled(false);
            mCallR.setEnabled(false);
        }

        boolean hasOfficePhone = false;
        if (mRealtor.Organization != null &&
                mRealtor.Organization.Phones != null &&
                mRealtor.Organization.Phones.size() > 0) {
            for (Phone phoneContained : mRealtor.Organization.Phones) {
                switch (phoneContained.PhoneTypeId) {
                    // A telephone entry sets the office number used by the call button and by
                    // createContact, and makes the button visible with the number in its label.
                    case CreaConstants.TYPE_PHONE_TELEPHONE:
                        mOfficeNumber = PhoneNumberUtils.formatNumber(
                                PhoneNumberUtils.stripSeparators(phoneContained.AreaCode + phoneContained.PhoneNumber));
                        mCallO.setText(CREAUtils.getStringByResourceID(getActivity(), "1995", R.string.details_realtors_call_office_btn) + " " + mOfficeNumber);
                        hasOfficePhone = true;
                        mCallO.setVisibility(View.VISIBLE);
                        break;
                    case CreaConstants.TYPE_PHONE_TOLL_FREE:
                        // The office toll-free label reuses the call-office caption. Unlike the
                        // personal toll-free number, it is shown on every device.
                        mTollNumber.setText(CREAUtils.getStringByResourceID(getActivity(), "1995", R.string.details_realtors_call_office_btn) + " " + PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phoneContained.AreaCode + phoneContained.PhoneNumber)));
                        mTollNumber.setVisibility(View.VISIBLE);
                        mOfficePhoneLayout.setVisibility(View.VISIBLE);
                        mOfficeTollNumber = PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phoneContained.AreaCode + phoneContained.PhoneNumber));
                        CREAUtils.isTablet(getActivity());
                        break;

                }
            }
        }


        mWebO = v.findViewById(R.id.realtor_details_web_office);
        mOfficeContactLayout = (LinearLayout) v.findViewById(R.id.realtor_details_email_web_office);


        boolean hasOfficeWebsite = false;
        if (mRealtor.Organization != null &&
                mRealtor.Organization.Websites != null &&
                mRealtor.Organization.Websites.size() > 0) {
            for (Website siteContained : mRealtor.Organization.Websites) {
                // Only generic websites count; the last one found becomes the URL the office web
                // button opens.
                if (siteContained.WebsiteTypeId == CreaConstants.TYPE_WEBSITE_GENERIC) {
                    mWebO.setVisibility(View.VISIBLE);
                    if (!CREAUtils.isTablet(getActivity()))
                        mOfficeContactLayout.setVisibility(View.VISIBLE);
                    hasOfficeWebsite = true;
                    mOfficeWebsite = siteContained.Website;
                }
            }
        }

        // This uses the same four-way layout rule as the realtor buttons, with full-width params
        // applied to a lone button on phones.
        if (hasOfficeWebsite && !hasOfficeEmail) {
            mWebO.setVisibility(View.VISIBLE);
            if (!CREAUtils.isTablet(getActivity())) {
                mWebO.setLayoutParams(params);
            }
        } else if (!hasOfficeWebsite && hasOfficeEmail) {
            mEmailO.setVisibility(View.VISIBLE);
            if (!CREAUtils.isTablet(getActivity())) {
                mEmailO.setLayoutParams(params);
            }
        } else if (hasOfficeWebsite && hasOfficeEmail) {
            mEmailO.setVisibility(View.VISIBLE);
            mWebO.setVisibility(View.VISIBLE);
        }

        // On phones, the office contact container appears if there is any office phone, website or
        // email.
        if (!CREAUtils.isTablet(getActivity())) {
            if (hasOfficePhone || hasOfficeWebsite || hasOfficeEmail) {
                mOfficeContactLayout.setVisibility(View.VISIBLE);
            }
        }

        mPropertiesLayout = (LinearLayout) v.findViewById(R.id.realtor_details_office_properties);
        // The properties section shows whenever an organization exists; the two buttons inside it
        // are then shown or hidden one by one.
        if (mRealtor.Organization != null) {
            mPropertiesLayout.setVisibility(View.VISIBLE);
        } else {
            mPropertiesLayout.setVisibility(View.GONE);
        }

        mPropertiesBtn = (FrameLayout) v.findViewById(R.id.realtor_details_office_properties_btn);
        mPropertiesRealtorsBtn = (FrameLayout) v.findViewById(R.id.realtor_details_realtor_properties_btn);
        if (mRealtor.Organization != null) {
            // The office listings button follows Organization.HasListings, so its click handler
            // only runs when Organization is non-null.
            mPropertiesBtn.setVisibility(mRealtor.Organization.HasListings ? View.VISIBLE : View.GONE);
        } else {
            mPropertiesBtn.setVisibility(View.GONE);
        }
        // The realtor listings button depends only on the realtor's own HasListings flag.
        mPropertiesRealtorsBtn.setVisibility(mRealtor.HasListings ? View.VISIBLE : View.GONE);

    }

    /**
     * Setups events for elements who need them
     */
    private void initListeners(View v) {

        /**
         * Load search results by office
         */
        mPropertiesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the listings screen filtered by organization, passing launch_type 0 with
                // the organization id and name.
                Intent intent = new Intent(getActivity(), ListedPropertiesActivity.class);
                intent.putExtra("launch_type", 0);
                intent.putExtra("id_org", mRealtor.Organization.OrganizationID);
                intent.putExtra("id_org_name", mRealtor.Organization.Name);

                getActivity().startActivity(intent);
            }
        });

        mPropertiesRealtorsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the same listings screen with launch_type 0, filtered by this realtor's
                // IndividualID and Name.
                Intent intent = new Intent(getActivity(), ListedPropertiesActivity.class);
                intent.putExtra("launch_type", 0);
                intent.putExtra("id_real", mRealtor.IndividualID);
                intent.putExtra("id_real_name", mRealtor.Name);
                getActivity().startActivity(intent);
            }
        });

        /**
         * Phone call for Realtor
         */
        mCallR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(mPropertyId, "phone_agent");
                // The listing analytics above is recorded before this check, so it is sent even
                // when calling is unsupported. ACTION_CALL places the call directly, which needs
                // the call permission checked in initView.
                if (CREAUtils.isCallingSupported(getActivity())) {
                    String uri = "tel:" + mRealtorNumber;
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(intentCall);                    // Proceed
                } else {
                    // Show alert 'Call is not supported'
                    CREAUtils.showDialog_CallIsNotSupported(getActivity());
                }
                // Which conversion event is sent depends on the saved state at click time, so a
                // realtor added earlier in this session counts as "my realtor".
                if (isInMyRealtor()) {
                    CREAAnalytics.getInstance(getActivity()).event(
                            "Phone my REALTOR\u00ae",
                            "conversions",
                            "click",
                            "phone my realtor\u00ae");
                } else {
                    CREAAnalytics.getInstance(getActivity()).event(
                            "Phone a REALTOR\u00ae",
                            "conversions",
                            "click",
                            "phone a realtor\u00ae");
                }
            }
        });

        /**
         * Phone call for Office
         */
        mCallO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials mOfficeNumber, which is only set when the organization has a
                // telephone-type phone; no analytics are sent for office calls.
                if (CREAUtils.isCallingSupported(getActivity())) {
                    String uri = "tel:" + mOfficeNumber;
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

                    startActivity(intentCall);                    // Proceed
                } else {
                    // Show alert 'Call is not supported'
                    CREAUtils.showDialog_CallIsNotSupported(getActivity());
                }
            }
        });

        /**
         * Shows Email Screen for Realtor
         */
        mEmailR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts EmailActivity in realtor mode. email_name is taken from mFN's current
                // text, so it is the corporation name when that display type was chosen. Putting
                // mRealtor as an extra compiles only because Individual is Serializable or
                // Parcelable.
                Intent intent = new Intent(getActivity(), EmailActivity.class);
                intent.putExtra("email_friend", false);
                intent.putExtra("email_id", mRealtorEmail);
                intent.putExtra("email_realtor", true);
                intent.putExtra("email_name", mFN.getText());
                intent.putExtra("email_individual_id", mRealtor.IndividualID);
                intent.putExtra("email_reference_number", mReferenceNumber);
                intent.putExtra("email_property_id", mPropertyId);
                intent.putExtra("email_property_address", mAddress);
                intent.putExtra("email_realtor_individual", mRealtor);
                startActivity(intent);

                CREAAnalytics.getInstance(getActivity()).event(
                        "Email a REALTOR\u00ae clicked (by page of origin)",
                        "conversions",
                        "click",
                        "email a realtor\u00ae clicked");
            }
        });

        /**
         * Shows Email Screen for Office
         */
        mEmailO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts EmailActivity in office mode. The button is visible only when
                // hasOfficeEmail is true, and that implies Organization is non-null here.
                Intent intent = new Intent(getActivity(), EmailActivity.class);
                intent.putExtra("email_friend", false);
                intent.putExtra("email_id", mOfficeEmail);
                intent.putExtra("email_realtor", false);
                intent.putExtra("email_name", mON.getText().toString());
                intent.putExtra("email_office_id", mRealtor.Organization.OrganizationID);
                intent.putExtra("email_office_name", mRealtor.Organization.Name);
                intent.putExtra("email_reference_number", mReferenceNumber);
                intent.putExtra("email_property_id", mPropertyId);
                intent.putExtra("email_property_address", mAddress);
                startActivity(intent);
                CREAAnalytics.getInstance(getActivity()).event(
                        "Email a REALTOR\u00ae clicked (by page of origin)",
                        "conversions",
                        "click",
                        "email a realtor\u00ae clicked");
            }
        });

        /**
         * Opens Realtor Website in Web Browser
         */
        mWebR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Analytic
                CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(mPropertyId, "website_agent");

                // mRealtorWebsite is set only when a generic website exists, which is also the
                // only case in which initView makes this button visible.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mRealtorWebsite));
                startActivity(intent);

                CREAAnalytics.getInstance(getActivity()).screen("REALTOR\u00ae website clicked");

            }
        });

        /**
         * Opens Office Website in Web Browser
         */
        mWebO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Analytics
                CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(mPropertyId, "website_office");

                // The browser intent is guarded by a null check, but the analytics event below is
                // still sent when no office website was found.
                if (mOfficeWebsite != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mOfficeWebsite));
                    startActivity(intent);
                }

                CREAAnalytics.getInstance(getActivity()).screen("Office website clicked");

            }
        });
        /**
         * Add Selected Realtor as 'My Current Realtor', if already is then delete
         */
        mAddMyRealtors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the realtor is already saved, a confirmation dialog appears first. The toggle
                // and caption change only after removal reports success; otherwise the toggle
                // shows its error state.
                if (isInMyRealtor()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(CREAUtils.getStringByResourceID(getActivity(), "171", R.string.dialog_delete_title))
                            .content(CREAUtils.getStringByResourceID(getActivity(), "2218", R.string.dialog_delete_content))
                            .positiveColorRes(R.color.colorAccent)
                            .negativeColor(Color.GRAY)
                            .itemColor(Color.GRAY)
                            .positiveText(CREAUtils.getStringByResourceID(getActivity(), "1011", R.string.yes))
                            .negativeText(CREAUtils.getStringByResourceID(getActivity(), "103", R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    if (removeRealtorFromMyRealtors()) {
                                        mAddMRcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "1361", R.string.details_realtors_add_my_realtors));
                                        mAddMyRealtors.toggle();

                                    } else {
                                        mAddMyRealtors.setError();
                                    }
                                }
                            }).show();
                } else {
                    // Adding needs no confirmation. On success the caption switches to the remove
                    // text, the toggle flips and an analytics event is sent; a false return shows
                    // the error state instead.
                    if (saveRealtorToMyRealtors()) {
                        mAddMRcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "1413", R.string.details_realtors_remove_my_realtors));
                        mAddMyRealtors.toggle();
                        CREAAnalytics.getInstance(getActivity()).event(
                                "Add to My REALTOR\u00ae",
                                "realtor and office search and profiles",
                                "click",
                                "add to my realtor\u00ae");
                    } else {
                        mAddMyRealtors.setError();
                    }
                }

            }
        });

        /**
         * Add Selected Realtor to Contacts
         */
        mAddToContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored contact id is checked again at click time, so a second tap after a
                // successful add shows the error state instead of creating a duplicate contact.
                if (DatabaseUtils.getContactId(getActivity(), mRealtor.IndividualID) != -1) {
                    // Already added, cant add it again
                    mAddToContacts.setError();
                } else {
                    // Not yet, create it
                    if (createContact()) {
                        // The toggle and caption change only when createContact returns true; on
                        // failure nothing in the view changes.
                        mAddToContacts.toggle();
                        mAddCcopy.setText(CREAUtils.getStringByResourceID(getActivity(), "2048", R.string.details_realtors_added_to_contacts));
                        if (isInMyRealtor()) {
                            CREAAnalytics.getInstance(getActivity()).event(
                                    "My REALTOR\u00ae added to contacts",
                                    "conversions",
                                    "click",
                                    "my realtor\u00ae added to contacts");
                        } else {
                            CREAAnalytics.getInstance(getActivity()).event(
                                    "REALTOR\u00ae added to contacts",
                                    "conversions",
                                    "click",
                                    "realtor\u00ae added to contacts");
                        }
                    }
                }
            }
        });

        /**
         * Open Facebook in Browser or Facebook App
         */
        mFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets whichever installed app handles the URL open it, such as a
                // browser or the matching social app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mRealtorFBweb));
                startActivity(intent);
                CREAAnalytics.getInstance(getActivity()).screen("REALTOR\u00ae Information Details (social media links, etc.)");

            }
        });

        /**
         * Open Twitter in Browser or Twitter App
         */
        mTW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mRealtorTWweb));
                startActivity(intent);
                CREAAnalytics.getInstance(getActivity()).screen("REALTOR\u00ae Information Details (social media links, etc.)");

            }
        });
        /**
         * Open LinkedIn in Browser or LinkedIn App
         */
        mLD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mRealtorLKweb));
                startActivity(intent);
                CREAAnalytics.getInstance(getActivity()).screen("REALTOR\u00ae Information Details (social media links, etc.)");

            }
        });

        /**
         * Dial Office Toll Number
         */
        View.OnClickListener officeTollNumberListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the formatted office toll-free number through the activity, using the same
                // support check and fallback dialog as the other call buttons.
                if (CREAUtils.isCallingSupported(getActivity())) {
                    String uri = "tel:" + mOfficeTollNumber;
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    getActivity().startActivity(intentCall);                    // Proceed
                } else {
                    // Show alert 'Call is not supported'
                    CREAUtils.showDialog_CallIsNotSupported(getActivity());
                }
            }
        };
        
        // The office toll-free text is clickable on every device, matching initView, where it is
        // shown on every device.
        mTollNumber.setOnClickListener(officeTollNumberListener);

        /**
         * Dial Personal Toll Number
         */

        View.OnClickListener personalTollNumberListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPersonalTollNumber is set only on tablets, which is also the only case in which
                // this listener is attached below.
                if (CREAUtils.isCallingSupported(getActivity())) {
                    String uri = "tel:" + mPersonalTollNumber;
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    getActivity().startActivity(intentCall);                    // Proceed
                } else {
                    // Show alert 'Call is not supported'
                    CREAUtils.showDialog_CallIsNotSupported(getActivity());
                }
            }
        };

        // The personal toll-free number and its caption share one listener, so tapping either
        // dials the same number.
        if (CREAUtils.isTablet(getActivity())) {
            mTollNumberPersonal.setOnClickListener(personalTollNumberListener);
            mTollCopyPersonal.setOnClickListener(personalTollNumberListener);
        }
    }

    /**
     * Removes Contact from Android Contacts.
     *
     * @return true if success
     */
    public boolean removeContact() {
        // Looks up the raw contact id stored for this IndividualID. The && means the stored id is
        // removed only after the device contact is removed successfully.
        int rawContactIDAndroid = DatabaseUtils.getContactId(getActivity(), mRealtor.IndividualID);
        return CREAUtils.removeContact(getActivity(), rawContactIDAndroid) &&
                DatabaseUtils.removeContactId(getActivity(), mRealtor.IndividualID);
    }

    /**
     * Creates Contact in Android Contacts.
     *
     * @return true if success
     */
    public boolean createContact() {

        // The realtor and office numbers passed here are the formatted values from initView and
        // may be null when no telephone entry existed. A return of -1 means creation failed.
        int rawContactIDAndroid = CREAUtils.createContact(
                getActivity(),
                mRealtor.FirstName,
                mRealtor.LastName,
                mRealtor.Position,
                mRealtorNumber,
                mOfficeNumber,
                mRealtor.Organization != null ? mRealtor.Organization.Name : null
        );

        if (rawContactIDAndroid != -1) {
            // Stores the raw contact id as a string keyed by IndividualID; getContactId reads this
            // back to detect an existing contact.
            DatabaseUtils.storeContactId(getActivity(), mRealtor.IndividualID, String.valueOf(rawContactIDAndroid));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if Realtor is on MyRealtor
     *
     * @return True if it is in MyREaltor
     */
    private boolean isInMyRealtor() {
        // Returns the database utility's answer unchanged; the if/else adds nothing beyond that.
        if (RealtorDatabaseUtil.isInMyRealtor(getActivity(), mRealtor)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves Realtr into MyRealtor internal db
     */
    private boolean saveRealtorToMyRealtors() {
        // The boolean result decides whether the click handler flips the toggle or shows its error
        // state.
        return RealtorDatabaseUtil.StoreMyRealtor(getActivity(), mRealtor);
    }

    /**
     * Removes Realtor from MyRealtor internal db
     */
    private boolean removeRealtorFromMyRealtors() {
        // Its result is checked in the confirmation dialog's positive callback before the caption
        // and toggle are updated.
        return RealtorDatabaseUtil.RemoveMyRealtor(getActivity(), mRealtor);
    }
}
