/*
 * Keeps one saved set of listing search criteria as an ORMLite table row that can also move
 * between Android components as a Parcel. Most criteria are LookupItem values stored as serialized
 * blobs, next to boolean flags, dates, a keyword and a few ints. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because the parcel carries no field
 * names. setSearchFilter copies criteria from another filter into this one, and
 * getAsListingSearchParams turns the criteria into ListingSearchParameters for a
 * ListingSearchRequest. equals and hashCode cover the same set of fields, Id included.
 */
package ca.solredor.creaservice.core.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.enums.TransactionTypeId;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.requests.ListingSearchRequest.ListingSearchParameters;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import static com.j256.ormlite.field.DataType.SERIALIZABLE;

/**
 *
 * This model object is used to save a set of search parameters used to query listing records
 */

@DatabaseTable
public class SearchFilter implements Parcelable {

  /**
   * ORMLite assigns this key when the row is first created, and until then it stays 0. It is
   * parceled and compared in equals, but setSearchFilter never overwrites it.
   */
  @DatabaseField(generatedId = true)
  public int Id;

  /**
   * Stored in the table as a serialized blob, but in a Parcel it travels as its ordinal, with -1
   * standing for null.
   */
  @DatabaseField(dataType = SERIALIZABLE)
  public TransactionTypeId transactionTypeId;

  /**
   * Like every LookupItem criterion here, this is persisted through Java serialization, so
   * LookupItem must stay Serializable for rows to save and load. A null value stays null in the
   * parcel, in equals and in the request parameters.
   */
  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem propertyType;

  /**
   * minPrice and maxPrice go to separate request setters, and nothing here checks that the minimum
   * is below the maximum.
   */
  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem minPrice;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem maxPrice;

  /**
   * Rent bounds are kept apart from the sale price bounds and are sent through their own setters.
   */
  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem minRentPrice;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem maxRentPrice;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem landSize;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem farmType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem parkingSpot;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem parkingType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem bedroomCount;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem bathroomCount;

  /**
   * Decides whether NewListingsSinceDate is used when request parameters are built.
   */
  @DatabaseField
  public boolean NewListings; //Newer than

  /**
   * Only read when NewListings is true. getAsListingSearchParams turns it into a day count instead
   * of sending the date.
   */
  @DatabaseField
  public Date NewListingsSinceDate;

  @DatabaseField
  public boolean OpenHouse;

  /**
   * Sent to the request as is, whether or not OpenHouse is set.
   */
  @DatabaseField
  public Date OpenHouseStartDate;

  @DatabaseField
  public Date OpenHouseEndDate;

  /**
   * Persisted, parceled, copied and compared, but never handed to the request parameters.
   */
  @DatabaseField
  public boolean isMoreOptions = false;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem stories;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem cropType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem livestockType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem ownershipTitle;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem views;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem buildingType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem attachmentStyle;

  /**
   * Sent to the request unchanged. A null keyword survives the parcel because writeString and
   * readString carry null.
   */
  @DatabaseField
  public String keyword;

  @DatabaseField
  public boolean airConditioning;

  @DatabaseField
  public boolean waterfront;

  @DatabaseField
  public boolean fireplace;

  @DatabaseField
  public boolean acreage;

  @DatabaseField
  public boolean pool;

  @DatabaseField
  public boolean garage;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem amenityType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem buildingAmenityType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem buildingSizeRange;

  /**
   * Stored and forwarded as a plain int. The code applies no range to it.
   */
  @DatabaseField
  public int culture;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem floorSpaceRange;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem landSizeRange;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem landUse;

  /**
   * Forwarded to the request as is, so 0 is passed on like any other value.
   */
  @DatabaseField
  public int maxRecords;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem storeyRange;

  public int propertyTypeGroupID;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem unitRange;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem businessType;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem businessSubType;

  @DatabaseField
  public boolean includesProperty;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem utilitiesGroupId;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem siteFeatureId;

  @DatabaseField(dataType = SERIALIZABLE)
  public LookupItem zoningTypeGroupId;

//CONSTRUCTORS


  public SearchFilter() {}

  /**
   * Rebuilds a filter from a Parcel written by writeToParcel. Each read must match the matching
   * write in order and type, or every later field is misread.
   */
  protected SearchFilter(Parcel in) {
    Id = in.readInt();
    int tmpTransactionTypeId = in.readInt();
    // -1 marks a null transaction type; any other value is used as an ordinal. The enum order must
    // therefore match the order used when writing, and an out-of-range value throws
    // ArrayIndexOutOfBoundsException.
    transactionTypeId = tmpTransactionTypeId == -1 ? null : TransactionTypeId.values()[tmpTransactionTypeId];
    // readParcelable returns null where writeParcelable wrote null. The LookupItem class loader is
    // passed so the item class can be found while unmarshalling.
    propertyType = in.readParcelable(LookupItem.class.getClassLoader());
    minPrice = in.readParcelable(LookupItem.class.getClassLoader());
    maxPrice = in.readParcelable(LookupItem.class.getClassLoader());
    minRentPrice = in.readParcelable(LookupItem.class.getClassLoader());
    maxRentPrice = in.readParcelable(LookupItem.class.getClassLoader());
    landSize = in.readParcelable(LookupItem.class.getClassLoader());
    farmType = in.readParcelable(LookupItem.class.getClassLoader());
    parkingSpot = in.readParcelable(LookupItem.class.getClassLoader());
    parkingType = in.readParcelable(LookupItem.class.getClassLoader());
    bedroomCount = in.readParcelable(LookupItem.class.getClassLoader());
    bathroomCount = in.readParcelable(LookupItem.class.getClassLoader());
    // Booleans travel as a single byte, and any non-zero byte reads back as true.
    NewListings = in.readByte() != 0;
    long tmpNewListingsSinceDate = in.readLong();
    // Dates travel as epoch milliseconds, and -1 is read back as a null date.
    NewListingsSinceDate = tmpNewListingsSinceDate == -1 ? null : new Date(tmpNewListingsSinceDate);
    OpenHouse = in.readByte() != 0;
    long tmpOpenHouseStartDate = in.readLong();
    OpenHouseStartDate = tmpOpenHouseStartDate == -1 ? null : new Date(tmpOpenHouseStartDate);
    long tmpOpenHouseEndDate = in.readLong();
    OpenHouseEndDate = tmpOpenHouseEndDate == -1 ? null : new Date(tmpOpenHouseEndDate);
    isMoreOptions = in.readByte() != 0;
    stories = in.readParcelable(LookupItem.class.getClassLoader());
    cropType = in.readParcelable(LookupItem.class.getClassLoader());
    livestockType = in.readParcelable(LookupItem.class.getClassLoader());
    ownershipTitle = in.readParcelable(LookupItem.class.getClassLoader());
    views = in.readParcelable(LookupItem.class.getClassLoader());
    buildingType = in.readParcelable(LookupItem.class.getClassLoader());
    attachmentStyle = in.readParcelable(LookupItem.class.getClassLoader());
    keyword = in.readString();
    // Each amenity flag takes one byte, in the same order as in writeToParcel.
    airConditioning = in.readByte() != 0;
    waterfront = in.readByte() != 0;
    fireplace = in.readByte() != 0;
    acreage = in.readByte() != 0;
    pool = in.readByte() != 0;
    garage = in.readByte() != 0;
    amenityType = in.readParcelable(LookupItem.class.getClassLoader());
    buildingAmenityType = in.readParcelable(LookupItem.class.getClassLoader());
    buildingSizeRange = in.readParcelable(LookupItem.class.getClassLoader());
    // Ints are read directly, so they need no null marker.
    culture = in.readInt();
    floorSpaceRange = in.readParcelable(LookupItem.class.getClassLoader());
    landSizeRange = in.readParcelable(LookupItem.class.getClassLoader());
    landUse = in.readParcelable(LookupItem.class.getClassLoader());
    maxRecords = in.readInt();
    storeyRange = in.readParcelable(LookupItem.class.getClassLoader());
    propertyTypeGroupID = in.readInt();
    unitRange = in.readParcelable(LookupItem.class.getClassLoader());
    businessType = in.readParcelable(LookupItem.class.getClassLoader());
    businessSubType = in.readParcelable(LookupItem.class.getClassLoader());
    includesProperty = in.readByte() != 0;
    utilitiesGroupId = in.readParcelable(LookupItem.class.getClassLoader());
    siteFeatureId = in.readParcelable(LookupItem.class.getClassLoader());
    zoningTypeGroupId = in.readParcelable(LookupItem.class.getClassLoader());
  }

  /**
   * Copies every criterion from searchInfo into this filter. Id is not copied, so this object
   * keeps its own row identity. The copy is shallow: the LookupItem and Date objects end up shared
   * by both filters, so changing a Date in place shows in both. A null searchInfo throws
   * NullPointerException at the first line.
   */
  public void setSearchFilter(SearchFilter searchInfo){
    this.transactionTypeId = searchInfo.transactionTypeId;
    this.propertyType = searchInfo.propertyType;
    this.minPrice = searchInfo.minPrice;
    this.maxPrice = searchInfo.maxPrice;
    this.minRentPrice = searchInfo.minRentPrice;
    this.maxRentPrice = searchInfo.maxRentPrice;
    this.landSize = searchInfo.landSize;
    this.farmType = searchInfo.farmType;
    this.parkingSpot = searchInfo.parkingSpot;
    this.parkingType = searchInfo.parkingType;
    this.bedroomCount = searchInfo.bedroomCount;
    this.bathroomCount = searchInfo.bathroomCount;
    this.NewListings = searchInfo.NewListings;
    this.NewListingsSinceDate = searchInfo.NewListingsSinceDate;
    this.OpenHouse = searchInfo.OpenHouse;
    this.OpenHouseStartDate = searchInfo.OpenHouseStartDate;
    this.OpenHouseEndDate = searchInfo.OpenHouseEndDate;
    this.isMoreOptions = searchInfo.isMoreOptions;

    this.stories = searchInfo.stories;
    this.cropType = searchInfo.cropType;
    this.livestockType = searchInfo.livestockType;
    this.ownershipTitle = searchInfo.ownershipTitle;
    this.views = searchInfo.views;
    this.buildingType = searchInfo.buildingType;
    this.attachmentStyle = searchInfo.attachmentStyle;

    this.keyword = searchInfo.keyword;
    this.airConditioning = searchInfo.airConditioning;
    this.waterfront = searchInfo.waterfront;
    this.fireplace = searchInfo.fireplace;
    this.acreage = searchInfo.acreage;
    this.pool = searchInfo.pool;
    this.garage = searchInfo.garage;

    this.amenityType = searchInfo.amenityType;
    this.buildingAmenityType = searchInfo.buildingAmenityType;
    this.buildingSizeRange = searchInfo.buildingSizeRange;
    this.culture = searchInfo.culture;
    this.floorSpaceRange = searchInfo.floorSpaceRange;
    this.landSizeRange = searchInfo.landSizeRange;
    this.landUse = searchInfo.landUse;
    this.maxRecords = searchInfo.maxRecords;
    this.storeyRange = searchInfo.storeyRange;
    this.propertyTypeGroupID = searchInfo.propertyTypeGroupID;
    this.unitRange = searchInfo.unitRange;
    this.businessType = searchInfo.businessType;
    this.businessSubType =searchInfo.businessSubType;
    this.includesProperty = searchInfo.includesProperty;
    this.utilitiesGroupId =searchInfo.utilitiesGroupId;
    this.siteFeatureId = searchInfo.siteFeatureId;
    this.zoningTypeGroupId = searchInfo.zoningTypeGroupId;
  }

  /**
   * Builds a new parameters object and fills it from this filter. ListingSearchParameters is an
   * inner class, so it has to be created through an enclosing ListingSearchRequest. That request
   * is not returned, but the parameters keep it as their enclosing instance.
   */
  public ListingSearchParameters getAsListingSearchParams(){
    ListingSearchRequest rqst =new ListingSearchRequest();

    ListingSearchParameters params = rqst.new ListingSearchParameters();

    return getAsListingSearchParams(params);
  }

  /**
   * Writes this filter's criteria into the given params and returns that same object, so a caller
   * can pass in an existing instance and chain the call. Id and isMoreOptions are not sent. A null
   * params throws NullPointerException at the first setter.
   */
  public ListingSearchParameters getAsListingSearchParams(ListingSearchParameters params) {

    params.setmTransactionTypeId(this.transactionTypeId);
    params.setPropertySearchType(this.propertyType);
    params.setPropertyTypeGroupID(this.propertyTypeGroupID);
    params.setMinPrice(this.minPrice);
    params.setMaxPrice(this.maxPrice);
    params.setMinRentPrice(this.minRentPrice);
    params.setMaxRentPrice(this.maxRentPrice);
    params.setBedroomCount(this.bedroomCount);
    params.setBathroomCount(this.bathroomCount);
    params.setLandSize(this.landSize);
    params.setFarmType(this.farmType);
    params.setParkingSpot(this.parkingSpot);
    params.setParkingType(this.parkingType);
    params.setStories(this.stories);
    params.setCropType(this.cropType);
    params.setLivestockType(this.livestockType);
    params.setOwnershipTitle(this.ownershipTitle);
    params.setViews(this.views);
    params.setBuildingType(this.buildingType);
    params.setKeyword(keyword);
    params.setAirConditioning(this.airConditioning);
    params.setWaterfront(this.waterfront);
    params.setFireplace(this.fireplace);
    params.setAcreage(this.acreage);
    params.setPool(this.pool);
    params.setGarage(this.garage);

    // The request takes a day count rather than a date. When NewListings is set, the count comes
    // from CreaServiceUtils.getDaysBetweenDates applied to NewListingsSinceDate; otherwise 0 is
    // sent, so a stale day count from an earlier use of params cannot remain.
    if (this.NewListings) {
      params.setNumberOfDays(CreaServiceUtils.getDaysBetweenDates(this.NewListingsSinceDate));
    }else{
      params.setNumberOfDays(0);
    }
    params.setHasOpenHouse(this.OpenHouse);
    params.setOpenHouseStartDate(this.OpenHouseStartDate);
    params.setOpenHouseEndDate(this.OpenHouseEndDate);
    params.setAmenityType(this.amenityType);
    params.setBuildingAmenityType(this.buildingAmenityType);
    params.setBuildingType(this.buildingType);
    params.setBuildingSizeRange(this.buildingSizeRange);
    params.setCulture(this.culture);
    params.setFloorSpaceRange(this.floorSpaceRange);
    params.setLandSizeRange(this.landSizeRange);
    params.setLandUse(this.landUse);
    params.setMaxRecords(this.maxRecords);
    params.setStoreyRange(this.storeyRange);
    params.setUnitRange(this.unitRange);
    params.setBusinessType(this.businessType);
    params.setBusinessSubType(this.businessSubType);
    params.setIncludesProperty(this.includesProperty);
    params.setUtilitiesGroupId(this.utilitiesGroupId);
    params.setSiteFeatureId(this.siteFeatureId);
    params.setZoningTypeGroupId(this.zoningTypeGroupId);
    params.setAttachmentStyle(this.attachmentStyle);

    return params;}

  /**
   * Factory that Android looks up by name to unparcel this type. createFromParcel delegates to the
   * Parcel constructor, and newArray returns an array of nulls of the requested size.
   */
  public static final Creator<SearchFilter> CREATOR = new Creator<SearchFilter>() {
    @Override
    public SearchFilter createFromParcel(Parcel in) {
      return new SearchFilter(in);
    }

    @Override
    public SearchFilter[] newArray(int size) {
      return new SearchFilter[size];
    }
  };

  /**
   * Returns 0 because the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Flattens every field, Id and propertyTypeGroupID included, in the fixed order that the Parcel
   * constructor reads back. Adding or moving a field means changing both methods in step. The
   * flags argument is not used, and nested LookupItems are written with flags 0.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(Id);
    // A null enum is written as -1, otherwise as its ordinal. For example, the first declared
    // constant is written as 0.
    dest.writeInt(transactionTypeId == null ? -1 : transactionTypeId.ordinal());
    dest.writeParcelable(propertyType, 0);
    dest.writeParcelable(minPrice, 0);
    dest.writeParcelable(maxPrice, 0);
    dest.writeParcelable(minRentPrice, 0);
    dest.writeParcelable(maxRentPrice, 0);
    dest.writeParcelable(landSize, 0);
    dest.writeParcelable(farmType, 0);
    dest.writeParcelable(parkingSpot, 0);
    dest.writeParcelable(parkingType, 0);
    dest.writeParcelable(bedroomCount, 0);
    dest.writeParcelable(bathroomCount, 0);
    dest.writeByte((byte) (NewListings ? 1 : 0));
    // A null date is written as -1L, and a set date as its getTime() milliseconds.
    dest.writeLong(NewListingsSinceDate != null ? NewListingsSinceDate.getTime() : -1L);
    dest.writeByte((byte) (OpenHouse ? 1 : 0));
    dest.writeLong(OpenHouseStartDate != null ? OpenHouseStartDate.getTime() : -1L);
    dest.writeLong(OpenHouseEndDate != null ? OpenHouseEndDate.getTime() : -1L);
    dest.writeByte((byte) (isMoreOptions ? 1 : 0));
    dest.writeParcelable(stories, 0);
    dest.writeParcelable(cropType, 0);
    dest.writeParcelable(livestockType, 0);
    dest.writeParcelable(ownershipTitle, 0);
    dest.writeParcelable(views, 0);
    dest.writeParcelable(buildingType, 0);
    dest.writeParcelable(attachmentStyle, 0);
    dest.writeString(keyword);
    dest.writeByte((byte) (airConditioning ? 1 : 0));
    dest.writeByte((byte) (waterfront ? 1 : 0));
    dest.writeByte((byte) (fireplace ? 1 : 0));
    dest.writeByte((byte) (acreage ? 1 : 0));
    dest.writeByte((byte) (pool ? 1 : 0));
    dest.writeByte((byte) (garage ? 1 : 0));
    dest.writeParcelable(amenityType, 0);
    dest.writeParcelable(buildingAmenityType, 0);
    dest.writeParcelable(buildingSizeRange, 0);
    dest.writeInt(culture);
    dest.writeParcelable(floorSpaceRange, 0);
    dest.writeParcelable(landSizeRange, 0);
    dest.writeParcelable(landUse, 0);
    dest.writeInt(maxRecords);
    dest.writeParcelable(storeyRange, 0);
    // Carried in the parcel even though ORMLite does not store it.
    dest.writeInt(propertyTypeGroupID);
    dest.writeParcelable(unitRange, 0);
    dest.writeParcelable(businessType, 0);
    dest.writeParcelable(businessSubType, 0);
    dest.writeByte((byte) (includesProperty ? 1 : 0));
    dest.writeParcelable(utilitiesGroupId, 0);
    dest.writeParcelable(siteFeatureId, 0);
    dest.writeParcelable(zoningTypeGroupId, 0);
  }

  /**
   * Compares every field, Id included, so two filters with identical criteria but different row
   * ids are not equal. Primitives and the enum are checked first as cheap early exits. Object
   * fields then use equals, treating two nulls as equal and null against non-null as different.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // SearchFilter.
    if (o == null || getClass() != o.getClass()) return false;

    SearchFilter that = (SearchFilter) o;

    if (Id != that.Id) return false;
    if (NewListings != that.NewListings) return false;
    if (OpenHouse != that.OpenHouse) return false;
    if (isMoreOptions != that.isMoreOptions) return false;
    if (airConditioning != that.airConditioning) return false;
    if (waterfront != that.waterfront) return false;
    if (fireplace != that.fireplace) return false;
    if (acreage != that.acreage) return false;
    if (pool != that.pool) return false;
    if (garage != that.garage) return false;
    if (culture != that.culture) return false;
    if (maxRecords != that.maxRecords) return false;
    if (propertyTypeGroupID != that.propertyTypeGroupID) return false;
    if (includesProperty != that.includesProperty) return false;
    // Enum constants are singletons, so an identity comparison is enough.
    if (transactionTypeId != that.transactionTypeId) return false;
    // This is the null-safe pattern repeated for each object field below: call equals when this
    // side is set, otherwise require the other side to be null too.
    if (propertyType != null ? !propertyType.equals(that.propertyType) : that.propertyType != null)
      return false;
    if (minPrice != null ? !minPrice.equals(that.minPrice) : that.minPrice != null) return false;
    if (maxPrice != null ? !maxPrice.equals(that.maxPrice) : that.maxPrice != null) return false;
    if (minRentPrice != null ? !minRentPrice.equals(that.minRentPrice) : that.minRentPrice != null)
      return false;
    if (maxRentPrice != null ? !maxRentPrice.equals(that.maxRentPrice) : that.maxRentPrice != null)
      return false;
    if (landSize != null ? !landSize.equals(that.landSize) : that.landSize != null) return false;
    if (farmType != null ? !farmType.equals(that.farmType) : that.farmType != null) return false;
    if (parkingSpot != null ? !parkingSpot.equals(that.parkingSpot) : that.parkingSpot != null)
      return false;
    if (parkingType != null ? !parkingType.equals(that.parkingType) : that.parkingType != null)
      return false;
    if (bedroomCount != null ? !bedroomCount.equals(that.bedroomCount) : that.bedroomCount != null)
      return false;
    if (bathroomCount != null ? !bathroomCount.equals(that.bathroomCount) : that.bathroomCount != null)
      return false;
    if (NewListingsSinceDate != null ? !NewListingsSinceDate.equals(that.NewListingsSinceDate) : that.NewListingsSinceDate != null)
      return false;
    if (OpenHouseStartDate != null ? !OpenHouseStartDate.equals(that.OpenHouseStartDate) : that.OpenHouseStartDate != null)
      return false;
    if (OpenHouseEndDate != null ? !OpenHouseEndDate.equals(that.OpenHouseEndDate) : that.OpenHouseEndDate != null)
      return false;
    if (stories != null ? !stories.equals(that.stories) : that.stories != null) return false;
    if (cropType != null ? !cropType.equals(that.cropType) : that.cropType != null) return false;
    if (livestockType != null ? !livestockType.equals(that.livestockType) : that.livestockType != null)
      return false;
    if (ownershipTitle != null ? !ownershipTitle.equals(that.ownershipTitle) : that.ownershipTitle != null)
      return false;
    if (views != null ? !views.equals(that.views) : that.views != null) return false;
    if (buildingType != null ? !buildingType.equals(that.buildingType) : that.buildingType != null)
      return false;
    if (attachmentStyle != null ? !attachmentStyle.equals(that.attachmentStyle) : that.attachmentStyle != null)
      return false;
    if (keyword != null ? !keyword.equals(that.keyword) : that.keyword != null) return false;
    if (amenityType != null ? !amenityType.equals(that.amenityType) : that.amenityType != null)
      return false;
    if (buildingAmenityType != null ? !buildingAmenityType.equals(that.buildingAmenityType) : that.buildingAmenityType != null)
      return false;
    if (buildingSizeRange != null ? !buildingSizeRange.equals(that.buildingSizeRange) : that.buildingSizeRange != null)
      return false;
    if (floorSpaceRange != null ? !floorSpaceRange.equals(that.floorSpaceRange) : that.floorSpaceRange != null)
      return false;
    if (landSizeRange != null ? !landSizeRange.equals(that.landSizeRange) : that.landSizeRange != null)
      return false;
    if (landUse != null ? !landUse.equals(that.landUse) : that.landUse != null) return false;
    if (storeyRange != null ? !storeyRange.equals(that.storeyRange) : that.storeyRange != null)
      return false;
    if (unitRange != null ? !unitRange.equals(that.unitRange) : that.unitRange != null) return false;
    if (businessType != null ? !businessType.equals(that.businessType) : that.businessType != null)
      return false;
    if (businessSubType != null ? !businessSubType.equals(that.businessSubType) : that.businessSubType != null)
      return false;
    if (utilitiesGroupId != null ? !utilitiesGroupId.equals(that.utilitiesGroupId) : that.utilitiesGroupId != null)
      return false;
    if (siteFeatureId != null ? !siteFeatureId.equals(that.siteFeatureId) : that.siteFeatureId != null)
      return false;
    // The last field returns its comparison result directly instead of testing it and falling
    // through.
    return zoningTypeGroupId != null ? zoningTypeGroupId.equals(that.zoningTypeGroupId) : that.zoningTypeGroupId == null;

  }

  /**
   * Combines the same fields as equals, in declaration order, by multiplying by 31 at each step,
   * so equal filters give equal hashes. Null objects and false add 0, true adds 1, and int
   * overflow simply wraps.
   */
  @Override
  public int hashCode() {
    // Starts from Id. A new filter with nothing set hashes to 0, since every later term adds 0.
    // With Id 1 and a null transactionTypeId, the second step gives 1*31+0 = 31.
    int result = Id;
    result = 31 * result + (transactionTypeId != null ? transactionTypeId.hashCode() : 0);
    result = 31 * result + (propertyType != null ? propertyType.hashCode() : 0);
    result = 31 * result + (minPrice != null ? minPrice.hashCode() : 0);
    result = 31 * result + (maxPrice != null ? maxPrice.hashCode() : 0);
    result = 31 * result + (minRentPrice != null ? minRentPrice.hashCode() : 0);
    result = 31 * result + (maxRentPrice != null ? maxRentPrice.hashCode() : 0);
    result = 31 * result + (landSize != null ? landSize.hashCode() : 0);
    result = 31 * result + (farmType != null ? farmType.hashCode() : 0);
    result = 31 * result + (parkingSpot != null ? parkingSpot.hashCode() : 0);
    result = 31 * result + (parkingType != null ? parkingType.hashCode() : 0);
    result = 31 * result + (bedroomCount != null ? bedroomCount.hashCode() : 0);
    result = 31 * result + (bathroomCount != null ? bathroomCount.hashCode() : 0);
    result = 31 * result + (NewListings ? 1 : 0);
    result = 31 * result + (NewListingsSinceDate != null ? NewListingsSinceDate.hashCode() : 0);
    result = 31 * result + (OpenHouse ? 1 : 0);
    result = 31 * result + (OpenHouseStartDate != null ? OpenHouseStartDate.hashCode() : 0);
    result = 31 * result + (OpenHouseEndDate != null ? OpenHouseEndDate.hashCode() : 0);
    result = 31 * result + (isMoreOptions ? 1 : 0);
    result = 31 * result + (stories != null ? stories.hashCode() : 0);
    result = 31 * result + (cropType != null ? cropType.hashCode() : 0);
    result = 31 * result + (livestockType != null ? livestockType.hashCode() : 0);
    result = 31 * result + (ownershipTitle != null ? ownershipTitle.hashCode() : 0);
    result = 31 * result + (views != null ? views.hashCode() : 0);
    result = 31 * result + (buildingType != null ? buildingType.hashCode() : 0);
    result = 31 * result + (attachmentStyle != null ? attachmentStyle.hashCode() : 0);
    result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
    result = 31 * result + (airConditioning ? 1 : 0);
    result = 31 * result + (waterfront ? 1 : 0);
    result = 31 * result + (fireplace ? 1 : 0);
    result = 31 * result + (acreage ? 1 : 0);
    result = 31 * result + (pool ? 1 : 0);
    result = 31 * result + (garage ? 1 : 0);
    result = 31 * result + (amenityType != null ? amenityType.hashCode() : 0);
    result = 31 * result + (buildingAmenityType != null ? buildingAmenityType.hashCode() : 0);
    result = 31 * result + (buildingSizeRange != null ? buildingSizeRange.hashCode() : 0);
    // Int fields are added as their own values without any mapping.
    result = 31 * result + culture;
    result = 31 * result + (floorSpaceRange != null ? floorSpaceRange.hashCode() : 0);
    result = 31 * result + (landSizeRange != null ? landSizeRange.hashCode() : 0);
    result = 31 * result + (landUse != null ? landUse.hashCode() : 0);
    result = 31 * result + maxRecords;
    result = 31 * result + (storeyRange != null ? storeyRange.hashCode() : 0);
    result = 31 * result + propertyTypeGroupID;
    result = 31 * result + (unitRange != null ? unitRange.hashCode() : 0);
    result = 31 * result + (businessType != null ? businessType.hashCode() : 0);
    result = 31 * result + (businessSubType != null ? businessSubType.hashCode() : 0);
    result = 31 * result + (includesProperty ? 1 : 0);
    result = 31 * result + (utilitiesGroupId != null ? utilitiesGroupId.hashCode() : 0);
    result = 31 * result + (siteFeatureId != null ? siteFeatureId.hashCode() : 0);
    result = 31 * result + (zoningTypeGroupId != null ? zoningTypeGroupId.hashCode() : 0);
    return result;
  }
}
