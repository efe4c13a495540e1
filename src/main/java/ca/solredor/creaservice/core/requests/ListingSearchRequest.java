/*
 * Turns a filled-in ListingSearchParameters object into request parameters for the
 * Listing.svc/propertySearch_Post endpoint and renders them as a URL query string. A caller
 * creates the inner parameters object through a request instance and sets fields on it. It then
 * passes that object to setListingSearchParameters, which reads the private fields directly and
 * calls one setter per field. Each setter writes one key into the inherited mParams store, and
 * fields left null, false, zero or at a placeholder ID are skipped so their key is never written.
 * getAsUrl then reads back whatever mParams holds and joins it onto the base URL.
 */
package ca.solredor.creaservice.core.requests;

import android.text.TextUtils;

import ca.solredor.creaservice.core.enums.TransactionTypeId;
import ca.solredor.creaservice.core.model.database.LookupItem;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.joomo.JoomoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * The constructor marks the request as POST, yet getAsUrl puts every parameter into the query
 * string after the path.
 */
public class ListingSearchRequest extends BaseRequest{

    public ListingSearchRequest(){
        // The path ends in '?' so getAsUrl can append the joined parameters directly; getAsUrl
        // repeats this literal instead of reading it back, so the two strings must change
        // together.
        super("Listing.svc/propertySearch_Post?", APIManager.Method.POST);
    }

    @Override
    public String getAsUrl() {
        // Concatenates the base URL from the JoomoManager singleton's API manager, the path, and
        // the combineParams output. Example: with only Version=2.0 and CurrentPage=1 set, the
        // result ends in propertySearch_Post?Version=2.0&CurrentPage=1, with the pairs in whatever
        // order the map iterates.
        return JoomoManager.getInstance().getAPIManager().getBaseURL() + "Listing.svc/propertySearch_Post?" + combineParams(mParams.getParamters());

    }

    /**
     * Joins entries as key=value pairs, with each value URL-encoded as UTF-8. It peeks with
     * hasNext to append '&' after every entry but the last, so no trailing separator appears.
     * Example: a Keywords value of "a b/c" is encoded to "a+b%2Fc". An empty map yields an empty
     * string.
     */
    private static String combineParams(Map<String, String> params)
    {

        StringBuilder output = new StringBuilder();
        Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry<String, String> param = i.next();
            try {
                // Entries that are not last are always written as key=value; only the final entry
                // gets the empty-value check below.
                if(i.hasNext()){
                    output.append(param.getKey() + "=" +
                            URLEncoder.encode(param.getValue().toString(), "UTF-8").replace(" ", "%20") + "&");
                }else if(null != param.getValue() && (param.getValue().toString()).length() > 0)
                {
                    output.append(param.getKey() + "=" +
                            URLEncoder.encode(param.getValue().toString(), "UTF-8").replace(" ", "%20"));
                }else
                {
                    // Last entry without a value is appended as a bare key
                    output.append(param.getKey());
                }
            } catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException is a checked exception, so the catch is required;
                // UTF-8 is a charset every Java platform must support.
                e.printStackTrace();
            }

        }
        return output.toString();
    }

    /**
     * Copies the fields of params into mParams in a fixed order. Version is always written first
     * as 2.0, and CurrentPage, NumberOfDays, PropertyTypeGroupId and Culture are always written,
     * even when zero. Most other fields are written only when they are non-null, true, or not at a
     * placeholder ID.
     */
    public void setListingSearchParameters(ListingSearchParameters params)
    {
        mParams.setParam("Version", "2.0");
        if(params.LongitudeMin != null)
        {
            setLongitudeMin(params.LongitudeMin);
        }

        if(params.LongitudeMax != null)
        {
            setLongitudeMax(params.LongitudeMax);
        }

        if(params.LatitudeMin != null)
        {
            setLatitudeMin(params.LatitudeMin);
        }

        if(params.LatitudeMax != null)
        {
            setLatitudeMax(params.LatitudeMax);
        }

        // RecordsPerPage defaults to 0 in the parameters object, so it is left out unless a
        // positive page size was set.
        if(params.RecordsPerPage > 0) {
            setRecordsPerPage(params.RecordsPerPage);
        }

        // Always sent; 0 when the caller never set a page.
        setCurrentPage(params.CurrentPage);

        // OpenHouse is a Boolean. Null omits the key, false sends OpenHouse=false only, and true
        // also sends the start and end dates, each only if it is non-null.
        if(params.OpenHouse != null){
            setHasOpenHouse(params.OpenHouse);
            if(params.OpenHouse)
            {
                setOpenHouseStartDate(params.OpenHouseStartDate);
                setOpenHouseEndDate(params.OpenHouseEndDate);
            }
        }

        // Sent even at its default of 0.
        setNumberOfDays(params.NumberOfDays);


        // A null transaction type omits this key, and the price guards below then treat it like
        // FOR_BOTH, because null differs from both constants.
        if(params.mTransactionTypeId != null) {
            setTransactionTypeId(params.mTransactionTypeId);
        }

        if(params.mPropertySearchType != null) {
            // The default search type carries an empty ID from the constructor, so it is skipped
            // unless the caller supplies one with a non-empty ID.
            if(!TextUtils.equals(params.mPropertySearchType.ID, "") ){
                setPropertySearchTypeId(params.mPropertySearchType);
            }
        }

        // Always sent; the constructor defaults it to 1.
        setPropertyTypeGroupId(params.propertyTypeGroupID);

        if(params.OrganizationId != null)
        {
            setOrganizationId(params.OrganizationId);
        }

        if(params.RealtorId != null){
            setRealtorId(params.RealtorId);
        }

        // Sale prices go out unless the type is FOR_RENT, and rent prices go out unless it is
        // FOR_SALE, so the default FOR_BOTH sends both pairs. Each pair is sent only when both its
        // min and max are non-null; a lone min or max is dropped.
        if(params.mTransactionTypeId != TransactionTypeId.FOR_RENT) {
            if (params.MinPrice != null && params.MaxPrice != null) {
                setMinPrice(params.MinPrice);
                setMaxPrice(params.MaxPrice);
            }
        }

        if(params.mTransactionTypeId != TransactionTypeId.FOR_SALE) {
            if (params.MinRentPrice != null && params.MaxRentPrice != null) {
                setMinRentPrice(params.MinRentPrice);
                setMaxRentPrice(params.MaxRentPrice);
            }
        }

        // landSize and landSizeRange both write the key LandSizeRange, and landSizeRange is
        // written later in this method.
        if(params.landSize != null){
            setLandSize(params.landSize);
        }

        if(params.farmType != null){
            setFarmType(params.farmType);
        }


        if(params.parkingSpot != null){
            setParkingSpot(params.parkingSpot);
        }

        if(params.parkingType != null){
            // An ID of "0" counts as no selection and is skipped; the same check guards
            // ownershipTitle, views, buildingType, amenityType, buildingAmenityType,
            // utilitiesGroupId and zoningTypeGroupId.
            if(!"0".equals(params.parkingType.ID)) {
                setParkingType(params.parkingType);
            }
        }

        if(params.bedroomCount != null) {
            setBedroomCount(params.bedroomCount);
        }

        if(params.bathroomCount != null) {
            setbathroomCount(params.bathroomCount);
        }

        // stories is written under the lowercase key storeyRange, which is a different key from
        // StoreyRange, written from storeyRange further down.
        if(params.stories != null) {
            setStories(params.stories);
        }

        if(params.cropType != null) {
            setCropType(params.cropType);
        }

        if(params.livestockType != null) {
            setLivestockType(params.livestockType);
        }

        if(params.ownershipTitle != null){
            if(!"0".equals(params.ownershipTitle.ID)) {
                setOwnershipTitle(params.ownershipTitle);
            }
        }

        if(params.views != null){
            if(!"0".equals(params.views.ID)) {
                setViews(params.views);
            }
        }

        if(params.buildingType != null){
            if(!"0".equals(params.buildingType.ID)) {
                setBuildingType(params.buildingType);
            }
        }

        // TextUtils.isEmpty rejects both a null keyword and a zero-length one.
        if(!TextUtils.isEmpty(params.keyword)){
            setKeyword(params.keyword);
        }

        // Feature flags are sent only when true, so this method never writes false for them; an
        // unchecked flag just leaves its key out.
        if(params.airConditioning){
            setAirConditionin(params.airConditioning);
        }

        if(params.waterfront){
            setWaterfront(params.waterfront);
        }

        if(params.fireplace){
            setFireplace(params.fireplace);
        }

        if(params.acreage){
            setAcreage(params.acreage);
        }

        if(params.pool){
            setPool(params.pool);
        }

        if(params.garage){
            setGarage(params.garage);
        }

        if(params.ListingIds != null){
            setReferenceNumber(params.ListingIds);
        }

        // CultureId is a string key, separate from the int Culture that is always written below.
        if(params.CultureId != null){
            setCultureId(params.CultureId);
        }

        if(params.GroupKey != null){
            setGroupKey(params.GroupKey);
        }

        if(params.SortBy != null){
            setSortBy(params.SortBy);
        }

        if(params.SortOrder != null){
            setSortOrder(params.SortOrder);
        }

        if(params.amenityType != null){
            if(!"0".equals(params.amenityType.ID))
            {
                setAmenityType(params.amenityType);
            }
        }

        if(params.buildingAmenityType != null){
            if(!"0".equals(params.buildingAmenityType.ID))
            {
                setBuildingAmenityType(params.buildingAmenityType);
            }
        }

        if(params.buildingSizeRange != null){
            // A range ID of "0-0" counts as no selection; storeyRange uses the same check.
            if(!"0-0".equals(params.buildingSizeRange.ID))
            {
                setBuildingSizeRange(params.buildingSizeRange);
            }
        }

        // Always sent; 0 when the caller never set it.
        setCulture(params.culture);

        if(params.floorSpaceRange != null){
            setFloorSpaceRange(params.floorSpaceRange);
        }

        if(params.landSizeRange != null){
            setLandSizeRange(params.landSizeRange);
        }

        if(params.landUse != null){
            setLandUse(params.landUse);
        }

        if(params.storeyRange != null){
            if(!"0-0".equals(params.storeyRange.ID))
            {
                setStoreyRange(params.storeyRange);
            }
        }

        if(params.unitRange != null){
            setUnitRange(params.unitRange);
        }

        if(params.businessType != null){
            setBusinessType(params.businessType);
        }

        if(params.businessSubType != null){
            setBusinessSubType(params.businessSubType);
        }

        // Sent only when true, like the feature flags above.
        if(params.includesProperty){
            setIncludesProperty(params.includesProperty);
        }

        if(params.utilitiesGroupId != null){
            if(!"0".equals(params.utilitiesGroupId.ID)){
                setUtilitiesGroupId(params.utilitiesGroupId);
            }
        }

        if(params.siteFeatureId != null){
            setSiteFeatureId(params.siteFeatureId);
        }

        if(params.zoningTypeGroupId != null){
            if(!"0".equals(params.zoningTypeGroupId.ID)) {
                setZoningTypeGroupId(params.zoningTypeGroupId);
            }
        }

        if(params.attachmentStyle != null){
            setAttachmentStyle(params.attachmentStyle);
        }

    }

    /**
     * The attachment style goes out under the key ConstructionStyleId.
     */
    private void setAttachmentStyle(LookupItem item) {
        mParams.setParam("ConstructionStyleId", item.ID);
    }

    private void setLongitudeMin(String longitudeMin)
    {
        mParams.setParam("LongitudeMin", longitudeMin);
    }

    private void setLongitudeMax(String longitudeMax)
    {
        mParams.setParam("LongitudeMax", longitudeMax);
    }

    private void setLatitudeMin(String latitudeMin)
    {
        mParams.setParam("LatitudeMin", latitudeMin);
    }

    private void setLatitudeMax(String latitudeMax)
    {
        mParams.setParam("LatitudeMax", latitudeMax);
    }

    private void setRecordsPerPage(int value)
    {
        mParams.setParam("RecordsPerPage", Integer.toString(value));
    }

    private void setCurrentPage(int value)
    {
        mParams.setParam("CurrentPage", Integer.toString(value));
    }

    private void setHasOpenHouse(boolean value)
    {
        // Writes the same OpenHouse key as the public setOpenHouse.
        mParams.setParam("OpenHouse", Boolean.toString(value));
    }

    /**
     * A null date writes nothing, so an open-house search with true but no dates sends only
     * OpenHouse=true.
     */
    private void setOpenHouseStartDate(Date date)
    {
        if(date != null){
            mParams.setParam("OpenHouseStartDate", formatDate(date));
        }
    }

    private void setOpenHouseEndDate(Date date)
    {
        if(date != null){
            mParams.setParam("OpenHouseEndDate", formatDate(date));
        }
    }

    private void setNumberOfDays(int numberOfDays)
    {
        mParams.setParam("NumberOfDays", Integer.toString(numberOfDays));
    }

    /**
     * Calls getValue on the argument, so it must be non-null; setListingSearchParameters checks
     * that before calling.
     */
    public void setTransactionTypeId(TransactionTypeId transactionTypeId)
    {
        mParams.setParam("TransactionTypeId", transactionTypeId.getValue());
    }

    public void setPropertySearchTypeId(LookupItem propertySearchTypeId)
    {
        mParams.setParam("PropertySearchTypeId", propertySearchTypeId.ID);
    }

    private void setPropertyTypeGroupId(int propertyTypeGroupId)
    {
        mParams.setParam("PropertyTypeGroupId", String.valueOf(propertyTypeGroupId));
    }

    public void setOrganizationId(String organizationId)
    {
        mParams.setParam("OrganizationId", organizationId);
    }

    public void setRealtorId(String individualId)
    {
        // The key written is individualId, not RealtorId.
        mParams.setParam("individualId", individualId);
    }

    /**
     * Creates a fresh SimpleDateFormat on each call, using the default locale and time zone. Month
     * and day are zero-padded, so the ninth day of the third month prints as 03/09 followed by the
     * four-digit year.
     */
    private String formatDate(Date date) {
        String format = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }


    /**
     * Reads minPrice.ID with no null check; the caller guards the pair before calling.
     */
    public void setMinPrice(LookupItem minPrice)
    {
        mParams.setParam("PriceMin", minPrice.ID);
    }

    public void setMaxPrice(LookupItem maxPrice)
    {
        // A maximum whose ID is exactly "99999999" is not written, which leaves PriceMax out of
        // the request; setMaxRentPrice applies the same rule to RentMax.
        if(!maxPrice.ID.equals("99999999")){
            mParams.setParam("PriceMax", maxPrice.ID);
        }
    }

    public void setMinRentPrice(LookupItem minRentPrice)
    {
        mParams.setParam("RentMin", minRentPrice.ID);
    }

    public void setMaxRentPrice(LookupItem maxRentPrice)
    {
        if(!maxRentPrice.ID.equals("99999999")){
            mParams.setParam("RentMax", maxRentPrice.ID);
        }
    }

    public void setLandSize(LookupItem landSize)
    {
        mParams.setParam("LandSizeRange", landSize.ID);
    }

    public void setFarmType(LookupItem farmType) {
        mParams.setParam("FarmTypeId", farmType.ID);
    }

    public void setParkingSpot(LookupItem parkingSpot){
        mParams.setParam("ParkingSpaceRange", parkingSpot.ID);
    }

    public void setParkingType(LookupItem parkingType){
        mParams.setParam("ParkingTypeId", parkingType.ID);
    }

    public void setBedroomCount(LookupItem bedroomCount) {
        mParams.setParam("BedRange", bedroomCount.ID);
    }

    public void setbathroomCount(LookupItem bathroomCount) {
        mParams.setParam("BathRange", bathroomCount.ID);
    }

    public void setStories(LookupItem stories) {
        // A null or empty ID writes nothing; the cropType, livestockType, ownershipTitle, views
        // and buildingType setters apply the same check.
        if(!TextUtils.isEmpty(stories.ID)) {
            mParams.setParam("storeyRange", stories.ID);
        }
    }

    public void setCropType(LookupItem cropType){
        if(!TextUtils.isEmpty(cropType.ID)) {
            mParams.setParam("CropTypeID", cropType.ID);
        }
    }

    public void setLivestockType(LookupItem livestockType){
        if(!TextUtils.isEmpty(livestockType.ID)) {
            mParams.setParam("LivestockTypeID", livestockType.ID);
        }
    }

    public void setOwnershipTitle(LookupItem ownershipTitle){
        if(!TextUtils.isEmpty(ownershipTitle.ID)) {
            mParams.setParam("OwnershipTypeGroupId", ownershipTitle.ID);
        }
    }

    public void setViews(LookupItem views) {
        if(!TextUtils.isEmpty(views.ID)) {
            mParams.setParam("ViewTypeGroupId", views.ID);
        }
    }

    public void setBuildingType(LookupItem buildingType) {
        if(!TextUtils.isEmpty(buildingType.ID)) {
            mParams.setParam("BuildingTypeId", buildingType.ID);
        }
    }

    public void setKeyword(String keyword) {
        mParams.setParam("Keywords", keyword);
    }

    /**
     * The public setters here can be called directly on the request, outside
     * setListingSearchParameters; called that way, passing false writes the key with the value
     * false.
     */
    public void setAirConditionin(boolean airConditioning) {
        mParams.setParam("AirCondition", Boolean.toString(airConditioning));
    }

    public void setWaterfront(boolean waterfront) {
        mParams.setParam("Waterfront", Boolean.toString(waterfront));
    }

    public void setFireplace(boolean fireplace) {
        mParams.setParam("Fireplace", Boolean.toString(fireplace));
    }
    public void setAcreage(boolean acreage) {
        mParams.setParam("Acreage", Boolean.toString(acreage));
    }
    public void setPool(boolean pool) {
        mParams.setParam("Pool", Boolean.toString(pool));
    }
    public void setGarage(boolean garage) {
        mParams.setParam("Garage", Boolean.toString(garage));
    }

    public void setReferenceNumber(String referenceNumber){
        mParams.setParam("ListingIds", referenceNumber);
    }

    public void setCultureId(String cultureId){
        mParams.setParam("CultureId", cultureId);
    }

    public void setGroupKey(String groupKey){
        mParams.setParam("GroupKey", groupKey);
    }

    public void setSortBy(String sortBy){
        mParams.setParam("SortBy", sortBy);
    }

    public void setSortOrder(String sortOrder){
        mParams.setParam("SortOrder", sortOrder);
    }

    public void setAmenityType(LookupItem amenityType){
        mParams.setParam("AmenityTypeId", amenityType.ID);
    }

    public void setBuildingAmenityType(LookupItem buildingAmenityType){
        mParams.setParam("BuildingAmenityTypeId", buildingAmenityType.ID);
    }

    public void setBuildingSizeRange(LookupItem buildingSizeRange){
        mParams.setParam("BuildingSizeRange", buildingSizeRange.ID);
    }

    public void setCulture(int culture){
        mParams.setParam("Culture", String.valueOf(culture));
    }

    public void setFloorSpaceRange(LookupItem floorSpaceRange){
        mParams.setParam("FloorSpaceRange", floorSpaceRange.ID);
    }

    public void setLandSizeRange(LookupItem landSizeRange){
        // Shares the key LandSizeRange with setLandSize.
        mParams.setParam("LandSizeRange", landSizeRange.ID);
    }

    public void setLandUse(LookupItem landUse){
        mParams.setParam("LandUse", landUse.ID);
    }

    public void setMaxRecords(int value){
        mParams.setParam("MaxRecords", String.valueOf(value));
    }

    public void setStoreyRange(LookupItem storeyRange){
        // The key StoreyRange is capitalised, so it is distinct from the storeyRange key written
        // by setStories.
        mParams.setParam("StoreyRange", storeyRange.ID);
    }

    public void setUnitRange(LookupItem unitRange){
        mParams.setParam("UnitRange", unitRange.ID);
    }

    public void setBusinessType(LookupItem businessType){
        mParams.setParam("BusinessType", businessType.ID);
    }

    public void setBusinessSubType(LookupItem businessSubType){
        mParams.setParam("BusinessSubType", businessSubType.ID);
    }

    public void setIncludesProperty(boolean includesProperty){
        mParams.setParam("IncludesProperty", String.valueOf(includesProperty));
    }

    /**
     * Same OpenHouse key as the private setHasOpenHouse.
     */
    public void setOpenHouse(boolean openHouse){
        mParams.setParam("OpenHouse", String.valueOf(openHouse));
    }

    public void setUtilitiesGroupId(LookupItem utilitiesGroupId){
        mParams.setParam("UtilitiesGroupId", utilitiesGroupId.ID);
    }

    public void setSiteFeatureId(LookupItem siteFeatureId){
        mParams.setParam("SiteFeatureId", siteFeatureId.ID);
    }

    public void setZoningTypeGroupId(LookupItem zoningTypeGroupId){
        mParams.setParam("ZoningTypeGroupId", zoningTypeGroupId.ID);
    }

    /**
     * A non-static inner class, so instances are created through a request object, as in
     * request.new ListingSearchParameters(). Its fields are private and are reached through
     * setters, plus two getters. The enclosing class reads them directly when building parameters,
     * and the defaults here decide which keys are omitted.
     */
    public class ListingSearchParameters {

        // Listing Properties

        private String LongitudeMin;
        private String LongitudeMax;
        private String LatitudeMin;
        private String LatitudeMax;
        /**
         * Stays 0 unless set, which leaves RecordsPerPage out.
         */
        private int RecordsPerPage;
        private int CurrentPage;
        /**
         * Boxed so that null, meaning not chosen, differs from false.
         */
        private Boolean OpenHouse;
        private Date OpenHouseStartDate;
        private Date OpenHouseEndDate;
        private int NumberOfDays = 0;
        /**
         * The default FOR_BOTH lets both the sale and the rent price pairs through.
         */
        private TransactionTypeId mTransactionTypeId = TransactionTypeId.FOR_BOTH;
        private LookupItem mPropertySearchType = new LookupItem();
        private int propertyTypeGroupID;
        private String OrganizationId;
        private String RealtorId;

        /**
         * Min and max are used only in pairs; see the transaction-type guard in
         * setListingSearchParameters.
         */
        private LookupItem MinPrice;
        private LookupItem MaxPrice;
        private LookupItem MinRentPrice;
        private LookupItem MaxRentPrice;
        private LookupItem landSize;
        private LookupItem farmType;
        private LookupItem bathroomCount;
        private LookupItem bedroomCount;
        private LookupItem stories;
        private LookupItem cropType;
        private LookupItem livestockType;
        private LookupItem ownershipTitle;
        private LookupItem views;
        private LookupItem buildingType;
        private String keyword;
        /**
         * Primitive flags default to false and are sent only once they are set to true.
         */
        private boolean airConditioning;
        private boolean waterfront;
        private boolean fireplace;
        private boolean acreage;
        private boolean pool;
        private boolean garage;
        private String ListingIds;
        private String CultureId;

        private LookupItem amenityType;
        private LookupItem buildingAmenityType;
        private LookupItem buildingSizeRange;
        private int culture;
        private LookupItem floorSpaceRange;
        private LookupItem landSizeRange;
        private LookupItem landUse;
        private int maxRecords;
        private LookupItem storeyRange;
        private LookupItem unitRange;
        private LookupItem businessType;
        private LookupItem businessSubType;
        private boolean includesProperty;
        private String GroupKey;
        private String SortBy;
        private String SortOrder;

        private LookupItem utilitiesGroupId;
        private LookupItem siteFeatureId;
        private LookupItem zoningTypeGroupId;
        private LookupItem attachmentStyle;

        // More Options

        private LookupItem parkingType;
        private LookupItem parkingSpot;

        // Flags

        private boolean isMoreOptions;


        /**
         * Blanks the default search type's ID so it is skipped, sets propertyTypeGroupID to 1 so
         * PropertyTypeGroupId=1 is sent unless changed, and sets maxRecords to 500.
         */
        public ListingSearchParameters()
        {
            mPropertySearchType.ID = "";
            propertyTypeGroupID = 1;
            maxRecords = 500;
        }

        public void setOpenHouseEndDate(Date openHouseEndDate) {
            this.OpenHouseEndDate = openHouseEndDate;
        }

        public void setLongitudeMin(String longitude) {
            this.LongitudeMin = longitude;
        }

        public void setLongitudeMax(String longitude) {
            this.LongitudeMax = longitude;
        }

        public void setLatitudeMin(String latitude) {
            this.LatitudeMin = latitude;
        }

        public void setLatitudeMax(String latitude) {
            this.LatitudeMax = latitude;
        }

        public void setRecordsPerPage(int recordsPerPage) {
            this.RecordsPerPage = recordsPerPage;
        }

        /**
         * Once this is called, OpenHouse can no longer be null, so the key is always sent
         * afterwards, as either false or true.
         */
        public void setHasOpenHouse(boolean hasOpenHouse) {
            this.OpenHouse = hasOpenHouse;
        }

        public void setCurrentPage(int currentPage) {
            this.CurrentPage = currentPage;
        }

        public int getCurrentPage() {
            return CurrentPage;
        }

        public void setOpenHouseStartDate(Date openHouseStartDate) {
            this.OpenHouseStartDate = openHouseStartDate;
        }

        public void setNumberOfDays(int numberOfDays) {
            this.NumberOfDays = numberOfDays;
        }

        /**
         * Passing null omits TransactionTypeId but still lets both price pairs through, since null
         * is neither FOR_RENT nor FOR_SALE.
         */
        public void setmTransactionTypeId(TransactionTypeId transactionTypeId){
            mTransactionTypeId = transactionTypeId;
        }

        /**
         * Null, or an item with an empty ID, leaves PropertySearchTypeId out.
         */
        public void setPropertySearchType(LookupItem propertySearchType)
        {
            mPropertySearchType = propertySearchType;
        }

        public void setOrganizationId(String organizationId) {
            OrganizationId = organizationId;
        }

        public void setRealtorId(String realtorId) {
            RealtorId = realtorId;
        }

        public void setMinPrice(LookupItem minPrice) {
            this.MinPrice = minPrice;
        }

        public void setMaxPrice(LookupItem maxPrice) {
            this.MaxPrice = maxPrice;
        }

        public void setMinRentPrice(LookupItem minRentPrice) {
            this.MinRentPrice = minRentPrice;
        }

        public void setMaxRentPrice(LookupItem maxRentPrice) {
            this.MaxRentPrice = maxRentPrice;
        }

        public void setLandSize(LookupItem landSize){
            this.landSize = landSize;
        }

        public void setFarmType(LookupItem farmType){
            this.farmType = farmType;
        }

        public void setBathroomCount(LookupItem bathroomCount){
            this.bathroomCount = bathroomCount;
        }

        public void setBedroomCount(LookupItem bedroomCount){
            this.bedroomCount = bedroomCount;
        }

        public void setStories(LookupItem stories){
            this.stories = stories;
        }

        public void setCropType(LookupItem cropType){
            this.cropType = cropType;
        }

        public void setLivestockType(LookupItem livestockType){ this.livestockType = livestockType;}

        public void setOwnershipTitle(LookupItem ownershipTitle){
            this.ownershipTitle = ownershipTitle;
        }

        public void setViews(LookupItem views) {
            this.views = views;
        }

        public void setBuildingType(LookupItem buildingType) {
            this.buildingType = buildingType;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setAirConditioning(boolean airConditioning) {
            this.airConditioning = airConditioning;
        }

        public void setWaterfront(boolean waterfront) {
            this.waterfront = waterfront;
        }

        public void setFireplace(boolean fireplace) {
            this.fireplace = fireplace;
        }

        public void setAcreage(boolean acreage) {
            this.acreage = acreage;
        }

        public void setPool(boolean pool) {
            this.pool = pool;
        }

        public void setGarage(boolean garage) {
            this.garage = garage;
        }

        /**
         * The value is passed through unchanged as one string under the ListingIds key.
         */
        public void setListingIds(String listingIds) {
            this.ListingIds = listingIds;
        }

        public String getListingIds()
        {
            return ListingIds;
        }

        public void setCultureId(String cultureId) {
            this.CultureId = cultureId;
        }

        public void setGroupKey(String groupKey) {
            this.GroupKey = groupKey;
        }

        public void setSortBy(String sortBy) {
            this.SortBy = sortBy;
        }

        public void setSortOrder(String sortOrder) {
            this.SortOrder = sortOrder;
        }

        public void setParkingSpot(LookupItem parkingSpot) {
            this.parkingSpot = parkingSpot;
        }

        /**
         * An item whose ID is "0" is stored here but not sent.
         */
        public void setParkingType(LookupItem parkingType) {
            this.parkingType = parkingType;
        }

        public void setPropertyTypeGroupID(int propertyTypeGroupID) {
            this.propertyTypeGroupID = propertyTypeGroupID;
        }

        public void setAmenityType(LookupItem amenityType) {
            this.amenityType = amenityType;
        }

        public void setBuildingAmenityType(LookupItem buildingAmenityType) {
            this.buildingAmenityType = buildingAmenityType;
        }

        public void setBuildingSizeRange(LookupItem buildingSizeRange) {
            this.buildingSizeRange = buildingSizeRange;
        }

        public void setCulture(int culture) {
            this.culture = culture;
        }

        public void setFloorSpaceRange(LookupItem floorSpaceRange) {
            this.floorSpaceRange = floorSpaceRange;
        }

        public void setLandSizeRange(LookupItem landSizeRange) {
            this.landSizeRange = landSizeRange;
        }

        public void setLandUse(LookupItem landUse) {
            this.landUse = landUse;
        }

        public void setMaxRecords(int maxRecords) {
            this.maxRecords = maxRecords;
        }

        public void setStoreyRange(LookupItem storeyRange) {
            this.storeyRange = storeyRange;
        }

        public void setUnitRange(LookupItem unitRange) {
            this.unitRange = unitRange;
        }

        public void setBusinessType(LookupItem businessType) {
            this.businessType = businessType;
        }

        public void setBusinessSubType(LookupItem businessSubType) {
            this.businessSubType = businessSubType;
        }

        public void setIncludesProperty(boolean includesProperty) {
            this.includesProperty = includesProperty;
        }

        public void setUtilitiesGroupId(LookupItem utilitiesGroupId) {
            this.utilitiesGroupId = utilitiesGroupId;
        }

        public void setSiteFeatureId(LookupItem siteFeatureId) {
            this.siteFeatureId = siteFeatureId;
        }

        public void setZoningTypeGroupId(LookupItem zoningTypeGroupId) {
            this.zoningTypeGroupId = zoningTypeGroupId;
        }

        public void setAttachmentStyle(LookupItem attachmentStyle) {
            this.attachmentStyle = attachmentStyle;
        }

        protected boolean validate()
        {
            return true ;
        }
    }
}
