/*
 * Builds the quick-filter panel of a property search as a chain of filter nodes, each tied to a
 * lookup list and to one field of the given Search's searchFilter. The constructor loads the
 * lookup lists, then creates each node with an adapter, a change listener that writes the picked
 * value into the shared searchFilter and runs the quickFilterChanged callback, and an isVisible
 * rule that reads currentMode and the selected indexes of other nodes. getRootForAppMode sets the
 * mode and links the nodes into one chain. setFilterValues copies stored search values back into
 * the nodes as selected positions.
 */
package ca.solredor.realtor.utils;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.adapters.CreaSpinnerSimpleAdapter;
import ca.solredor.realtor.adapters.QuickFilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class QuickFiltersHelper {

    /**
     * Positions in the three-entry commercial rent/sale spinner built for comRentOrSaleNode,
     * compared against its selected index by isInSet: SALE is 0, RENT_LEASE is 1 and BOTH is 2.
     */
    private static final int RENT_LEASE = 1;
    private static final int SALE = 0;
    private static final int BOTH = 2;

    //Residential IDs
    private static final int RES_NO_PREF = 0;
    /**
     * Positions in the resPropertyTypes spinner, not lookup values; the visibility rules compare
     * them against resPropertyTypeNode's selected index, so they only stay right while that lookup
     * list keeps this order.
     */
    private static final int RES_RES = 1;
    private static final int RES_REC = 2;
    private static final int RES_CONDO = 3;
    private static final int RES_MULTI = 4;
    private static final int RES_AGR = 5;
    private static final int RES_PARKING = 6;
    private static final int RES_LAND = 7;

    //Commercial IDs
    private static final int COM_ALL = 0;
    /**
     * Positions in the comPropertyTypes spinner, matched against comPropertyTypeNode's selected
     * index; like the residential constants they depend on the order of the loaded lookup list.
     */
    private static final int COM_BUS = 1;
    private static final int COM_MULTI = 2;
    private static final int COM_RETAIL = 3;
    private static final int COM_IND = 4;
    private static final int COM_OFFICE = 5;
    private static final int COM_LAND = 6;
    private static final int COM_AGR = 7;
    private static final int COM_HOSP = 8;
    private static final int COM_INST = 9;
    /**
     * Lookup lists loaded once in the constructor; each backs one spinner, and setFilterValues
     * turns stored LookupItems back into positions in these same lists. buildingStyle is the one
     * list replaced later, when the building type changes.
     */
    private ArrayList<LookupItem> buildingAmenities = null, amenititesNearby = null, parkingTypes = null, parkingSpaces = null, numberOfUnits = null,
            viewTypes = null, storeysTypes = null, buildingTypes = null, buildingStyle = null, ownershipTypes = null, bathsCount = null, bedCount = null, minRentPrices = null,
            maxRentPrices = null, rentOrSaleOptions = null, resPropertyTypes = null, landUses = null, landSizes = null, utilities = null, zoning = null, comPropertyTypes = null, majorBusinessType = null,
            minorBusinessType = null, minPrices = null, maxPrices = null, buildingSizes = null, spaceSizes = null, farmTypes = null;
    /**
     * Read by every isVisible rule at call time; it stays RESIDENTIAL until getRootForAppMode sets
     * the caller's mode.
     */
    private CREAPreference.MODE currentMode = CREAPreference.MODE.RESIDENTIAL;
    /**
     * One node per quick filter; all are created in the constructor and chained in
     * getRootForAppMode, where isVisible decides which of them show.
     */
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem amenititesNearbyNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem buildingAmenitiesNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem parkingTypeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem parkingSpacesNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem spaceNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem buildingSizeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem landSizeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem landUseNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem numberOfUnitsNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem viewNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem storeysNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem ownershipTypeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem buildingTypeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem buildingStyleNode;
    /**
     * Min/max pair for rent, fed by two spinners over minRentPrices and maxRentPrices.
     */
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItemPair rentPriceNode;
    /**
     * Check box with a start and end date; its listener receives a Pair of dates, or null when
     * cleared.
     */
    private QuickFilterAdapter.ItemTypeBooleanReturnsDateRange openHousesNode;
    private QuickFilterAdapter.ItemTypeBooleanReturnsDate newListingsNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem bedsNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem resRentOrSaleNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem bathsNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItemPair priceNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem resPropertyTypeNode;
    /**
     * Unlike the other spinner nodes this one yields a plain Integer position, later turned into a
     * transaction type.
     */
    private QuickFilterAdapter.ItemTypeSpinnerReturnsInteger comRentOrSaleNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem comPropertyTypeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem majorBusinessTypeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem minorBusinessTypeNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem utilitiesNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem zoningNode;
    private QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem farmTypeNode;

    /**
     * The listeners below capture currentSearch and write into its searchFilter in place, so the
     * caller's Search object holds the live filter state. quickFilterChanged runs after a search
     * field changes; notifyDatasetInternalChange runs when a change also alters other nodes'
     * visibility or adapters; onPropertyValueChangeListener hears about property type changes.
     */
    public QuickFiltersHelper(final Context context,
                              final Search currentSearch,
                              final Runnable quickFilterChanged,
                              final PropertyTypeFilterChangeListener onPropertyValueChangeListener,
                              final Runnable notifyDatasetInternalChange) {
        // Lookups are read either by a numeric ID string or by a type name, with an optional
        // parent value as the third argument; all go through the application context rather than
        // the passed context.
        buildingAmenities = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "43");
        amenititesNearby = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "44");
        spaceSizes = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "45");
        parkingTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPParkingType");
        parkingSpaces = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPParkingSpaces");
        buildingSizes = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "40");
        buildingTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPBuildingType");
        // The attachment style list starts filtered by the parent value "0"; the building type
        // listener reloads it with the chosen type's Value.
        buildingStyle = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPAttachmentBuilding", "0");
        numberOfUnits = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "42");
        viewTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPViewTypeGroup");
        storeysTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPStories");
        ownershipTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPOwnershipTypeGroup");
        bathsCount = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "BathRooms");
        bedCount = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "BedRooms");
        minRentPrices = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "MinRentPrices");
        maxRentPrices = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "MaxRentPrices");
        minPrices = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "MinSalePrices");
        maxPrices = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "MaxSalePrices");
        rentOrSaleOptions = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "27");
        resPropertyTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPPropertySearchType");
        landUses = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "60");
        landSizes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPLotsizes");

        // Commercial lookups: property types, major business types and their sub types, utilities,
        // zoning and farm types.
        comPropertyTypes = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "39");
        majorBusinessType = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "41");
        // The sub type list is seeded from the first major business type's Value, so
        // majorBusinessType must hold at least one item or get(0) throws.
        minorBusinessType = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "BusinessTypeSubType", majorBusinessType.get(0).Value);
        utilities = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "50");
        zoning = CREAUtils.getLookupItemsFromLookupId(CreaApplication.getAppContext(), "49");
        farmTypes = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "FarmType");

        // Each spinner node takes an adapter and a listener; the anonymous subclass adds the
        // isVisible rule for that filter.
        amenititesNearbyNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, amenititesNearby, -1, R.string.amenities_nearby_prefix,"1591", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // Writing and notifying only when the item differs means that picking the
                        // same entry again does not rerun the search.
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.amenityType)) {
                            currentSearch.searchFilter.amenityType = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // The rule reads resPropertyTypeNode when called, not when built, so it can name a
                // node created further down; it shows only in residential mode with the
                // multi-family position (4) selected.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_MULTI);
            }
        };
        buildingAmenitiesNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, buildingAmenities, -1, R.string.building_amenities,"4237", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.buildingAmenityType)) {
                            currentSearch.searchFilter.buildingAmenityType = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Same rule as the nearby amenities node: residential and multi-family only.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_MULTI);
            }
        };
        parkingTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, parkingTypes, -1, R.string.parking_types_prefix,"4232", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.parkingType)) {
                            currentSearch.searchFilter.parkingType = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Shown for the parking position (6) or multi-family (4).
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_PARKING, RES_MULTI);
            }
        };
        parkingSpacesNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, parkingSpaces, -1, R.string.parking_types_prefix,"4233", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.parkingSpot)) {
                            currentSearch.searchFilter.parkingSpot = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Parking spaces only show for the parking position, a narrower rule than the
                // parking type node.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_PARKING);
            }
        };
        spaceNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, spaceSizes, -1, R.string.space_available_prefix,"2527", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // The available space choice goes into floorSpaceRange.
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.floorSpaceRange)) {
                            currentSearch.searchFilter.floorSpaceRange = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Shown in commercial mode unless the sale position is picked. With no commercial
                // selection the index is -1, isInSet returns false, and the negation makes the
                // node visible.
                return currentMode != CREAPreference.MODE.RESIDENTIAL
                        && !isInSet(comRentOrSaleNode, SALE);
            }
        };
        buildingSizeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, buildingSizes, -1, R.string.building_size_prefix,"2511", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // The building size choice goes into buildingSizeRange.
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.buildingSizeRange)) {
                            currentSearch.searchFilter.buildingSizeRange = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // In commercial mode this shows whenever the commercial rent/sale selection is not
                // RENT_LEASE, so index 0, 2 or none; in residential mode it shows only for
                // multi-family.
                return (currentMode == CREAPreference.MODE.COMMERCIAL
                        && (!isInSet(comRentOrSaleNode, RENT_LEASE) || !isInSet(comRentOrSaleNode, RENT_LEASE) && !isInSet(comPropertyTypeNode, COM_AGR))) || (currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_MULTI));
            }
        };
        landSizeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, landSizes, -1, R.string.building_size_prefix,"4236", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.landSize)) {
                            currentSearch.searchFilter.landSize = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // The mode picks which property spinner decides: residential land or agricultural,
                // or one of six commercial positions (retail, industrial, land, agricultural,
                // hospitality, institutional).
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        ? isInSet(resPropertyTypeNode, RES_LAND, RES_AGR)
                        : isInSet(comPropertyTypeNode, COM_RETAIL, COM_IND, COM_LAND, COM_AGR, COM_HOSP, COM_INST);
            }
        };
        landUseNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, landUses, -1, R.string.building_size_prefix,"2802", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // The land use choice goes into searchFilter.landUse.
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.landUse)) {
                            currentSearch.searchFilter.landUse = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Residential land position only.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_LAND);
            }
        };
        numberOfUnitsNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, numberOfUnits, -1, R.string.number_of_units_prefix,"4003", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // A null item is dropped here, so unitRange keeps its prior value instead
                        // of being cleared.
                        if (item != null && CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.unitRange)) {
                            currentSearch.searchFilter.unitRange = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // No mode check: both property spinners keep their own index, and either one
                // sitting on its multi-family position is enough to show this node.
                return isInSet(resPropertyTypeNode, RES_MULTI)
                        || isInSet(comPropertyTypeNode, COM_MULTI);
            }
        };
        viewNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, viewTypes, -1, R.string.view_prefix,"2787", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // As with units, a null view selection never reaches searchFilter.views.
                        if (item != null && CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.views)) {
                            currentSearch.searchFilter.views = item;
                            quickFilterChanged.run();

                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Views show for residential, recreational, condo, agricultural and land
                // positions.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC, RES_CONDO, RES_AGR, RES_LAND);
            }
        };
        storeysNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, storeysTypes, -1, R.string.storeys_prefix,"2576", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (item != null && CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.storeyRange)) {
                            currentSearch.searchFilter.storeyRange = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Storeys show for residential, recreational and condo positions.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC, RES_CONDO);
            }
        };
        ownershipTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, ownershipTypes, -1, R.string.ownership_title_prefix,"2416", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // Null ownership selections are ignored, like the other null-guarded
                        // nodes.
                        if (item != null && CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.ownershipTitle)) {
                            currentSearch.searchFilter.ownershipTitle = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Ownership title shows only for residential and recreational positions.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC);
            }
        };
        buildingTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, buildingTypes, -1, R.string.building_type_prefix, "4238", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // The type is stored before the style list is rebuilt, so the new style
                        // list always follows the chosen item's Value.
                        if (item != null && CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.buildingType)) {
                            currentSearch.searchFilter.buildingType = item;
                            if (adapter.getSelectedIndex() != 1 || adapter.getSelectedIndex() != 2) {
                                // reload the attachment styles for the chosen building type
                                buildingStyle = CREAUtils.getLookupItemsFromLookupType(CreaApplication.getAppContext(), "LKPAttachmentBuilding", item.Value);
                                // The style node gets a fresh adapter over the reloaded list;
                                // buildingStyleNode is read here at callback time, after the
                                // constructor has assigned it.
                                buildingStyleNode.setAdapter(new CreaSpinnerAdapter(context, buildingStyle, -1, R.string.building_type_prefix, "4002", new boolean[]{true}));
                                // Tells the owner the chain's contents changed, since the style
                                // node's adapter was swapped.
                                notifyDatasetInternalChange.run();
                            }

                            // Runs after the style reload, so the search update sees the new
                            // building type.
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Building type shows for residential, recreational, condo, agricultural and
                // multi-family positions.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC, RES_CONDO, RES_AGR, RES_MULTI);
            }
        };
        buildingStyleNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, buildingStyle, -1, R.string.building_type_prefix,"4002", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // The style is stored only when it is non-null and different, yet
                        // quickFilterChanged below runs on every callback, including unchanged or
                        // null picks.
                        if (item != null && CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.attachmentStyle)) {
                            currentSearch.searchFilter.attachmentStyle = item;
                        }
                        quickFilterChanged.run();
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // On top of the property type rule, the building type spinner must sit at position
                // 1 or 2 of buildingTypes for styles to show.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC, RES_CONDO, RES_AGR, RES_MULTI)
                        && isInSet(buildingTypeNode, 1, 2);
            }
        };

        // The first adapter carries the dollar sign and prefix resources; the second lists
        // maximums.
        rentPriceNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItemPair(
                new CreaSpinnerAdapter(context, minRentPrices, R.string.price_dollar_sign, R.string.price_prefix,"4031", new boolean[]{true}),
                new CreaSpinnerAdapter(context, maxRentPrices, true),
                new QuickFilterAdapter.OnItemValueChangedListener<Pair<LookupItem, LookupItem>>() {
                    @Override
                    public void onValueChanged(Pair<LookupItem, LookupItem> item, QuickFilterAdapter.ItemTypeBase<Pair<LookupItem, LookupItem>> adapter) {
                        // A change to either bound writes both, so min and max in searchFilter
                        // always come from the same callback.
                        if (CREAUtils.areLookupItemsDifferent(item.first, currentSearch.searchFilter.minRentPrice)
                                || CREAUtils.areLookupItemsDifferent(item.second, currentSearch.searchFilter.maxRentPrice)) {
                            currentSearch.searchFilter.minRentPrice = item.first;
                            currentSearch.searchFilter.maxRentPrice = item.second;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Positions 1 and 2 of the residential rent/sale lookup list show rent prices;
                // position 0 shows only the sale price node.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resRentOrSaleNode, 1, 2);
            }
        };
        // Three outcomes: a non-null pair that differs from the stored dates sets both dates and
        // sets OpenHouse only when both are present; a null pair clears the flag and both dates; a
        // non-null pair equal to the stored dates does nothing. For example, a start date with no
        // end date stores the start, clears the end and leaves OpenHouse false.
        openHousesNode = new QuickFilterAdapter.ItemTypeBooleanReturnsDateRange(
                "2142",
                new QuickFilterAdapter.OnItemValueChangedListener<Pair<Date, Date>>() {
                    @Override
                    public void onValueChanged(Pair<Date, Date> item, QuickFilterAdapter.ItemTypeBase<Pair<Date, Date>> booleanItem) {
                        if (item != null && (CREAUtils.areDifferent(item.first, currentSearch.searchFilter.OpenHouseStartDate)
                                || CREAUtils.areDifferent(item.second, currentSearch.searchFilter.OpenHouseEndDate))) {
                            currentSearch.searchFilter.OpenHouse = item != null && item.first != null && item.second != null;
                            currentSearch.searchFilter.OpenHouseStartDate = item != null && item.first != null ? item.first : null;
                            currentSearch.searchFilter.OpenHouseEndDate = item != null && item.second != null ? item.second : null;
                            quickFilterChanged.run();
                        } else if (item == null) {
                            currentSearch.searchFilter.OpenHouse = false;
                            currentSearch.searchFilter.OpenHouseStartDate = null;
                            currentSearch.searchFilter.OpenHouseEndDate = null;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Residential positions 0 to 4 (no preference through multi-family) show it; in
                // commercial mode only the multi-family position does.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        ? isInSet(resPropertyTypeNode, RES_NO_PREF, RES_RES, RES_REC, RES_CONDO, RES_MULTI)
                        : isInSet(comPropertyTypeNode, COM_MULTI);
            }
        };
        newListingsNode = new QuickFilterAdapter.ItemTypeBooleanReturnsDate(
                "2141",
                new QuickFilterAdapter.OnItemValueChangedListener<Date>() {
                    @Override
                    public void onValueChanged(Date item, QuickFilterAdapter.ItemTypeBase<Date> booleanItem) {
                        // The flag follows whether a date is given: a date turns NewListings on
                        // with that date, null turns it off and clears the date.
                        if (CREAUtils.areDifferent(item, currentSearch.searchFilter.NewListingsSinceDate)) {
                            currentSearch.searchFilter.NewListings = item != null;
                            currentSearch.searchFilter.NewListingsSinceDate = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // New listings show in both modes for every property type.
                return true;
            }
        };
        bedsNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(
                        context,
                        CREAUtils.getLookupItemsFromLookupType(context, "BedRooms"),
                        -1,
                        R.string.bedrooms_prefix,
                        "2414",
                        new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.bedroomCount)) {
                            currentSearch.searchFilter.bedroomCount = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC, RES_CONDO, RES_AGR);
            }
        };
        // The residential rent/sale spinner lists rentOrSaleOptions; its position decides which
        // price nodes show.
        resRentOrSaleNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(
                        context,
                        rentOrSaleOptions,
                        true
                ),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // transactionTypeId holds an enum value (setFilterValues calls ordinal on
                        // it), so this compares the constant from ownershipIdFromLookup with the
                        // stored one.
                        if (currentSearch.searchFilter.transactionTypeId != CREAUtils.ownershipIdFromLookup(item)) {
                            currentSearch.searchFilter.transactionTypeId = CREAUtils.ownershipIdFromLookup(item);
                            quickFilterChanged.run();
                            // Needed because priceNode and rentPriceNode read this node's index in
                            // isVisible, so the visible rows change with it.
                            notifyDatasetInternalChange.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // The residential rent/sale choice shows in residential mode for every property
                // type.
                return currentMode == CREAPreference.MODE.RESIDENTIAL;
            }
        };
        bathsNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(
                        context,
                        bathsCount,
                        -1,
                        R.string.bathrooms_prefix,
                        "2340",
                        new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // The bathroom choice goes into bathroomCount.
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.bathroomCount)) {
                            currentSearch.searchFilter.bathroomCount = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Baths and beds share one rule: residential, recreational, condo and agricultural
                // positions.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        && isInSet(resPropertyTypeNode, RES_RES, RES_REC, RES_CONDO, RES_AGR);
            }
        };
        priceNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItemPair(
                new CreaSpinnerAdapter(context, minPrices, R.string.price_dollar_sign, R.string.price_prefix,"2372", new boolean[]{true}),
                new CreaSpinnerAdapter(context, maxPrices, true),
                new QuickFilterAdapter.OnItemValueChangedListener<Pair<LookupItem, LookupItem>>() {
                    @Override
                    public void onValueChanged(Pair<LookupItem, LookupItem> item, QuickFilterAdapter.ItemTypeBase<Pair<LookupItem, LookupItem>> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item.first, currentSearch.searchFilter.minPrice)
                                || CREAUtils.areLookupItemsDifferent(item.second, currentSearch.searchFilter.maxPrice)) {
                            currentSearch.searchFilter.minPrice = item.first;
                            currentSearch.searchFilter.maxPrice = item.second;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Sale prices show for positions 0 (sale) and 2 (both) of whichever rent/sale
                // spinner belongs to the mode.
                return currentMode == CREAPreference.MODE.RESIDENTIAL
                        ? isInSet(resRentOrSaleNode, 0, 2)
                        : isInSet(comRentOrSaleNode, 0, 2);
            }
        };
        resPropertyTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, resPropertyTypes, true),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        // An update happens if the items differ or their IDs differ; the property
                        // listener is told before the search reruns.
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.propertyType)
                                || CREAUtils.areLookupIDsDifferent(item, currentSearch.searchFilter.propertyType)) {
                            // Residential and commercial property spinners both write this one
                            // field, so the last change in either wins.
                            currentSearch.searchFilter.propertyType = item;
                            onPropertyValueChangeListener.onPropertyValueChanged(item);
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                return currentMode == CREAPreference.MODE.RESIDENTIAL;
            }
        };
        // Three resource strings make up the commercial rent/sale list; the node returns the
        // picked position, which the SALE, RENT_LEASE and BOTH constants name.
        comRentOrSaleNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsInteger(
                new CreaSpinnerSimpleAdapter(
                        context,
                        Arrays.asList(
                                CREAUtils.getStringByResourceID(context, "2518"),
                                CREAUtils.getStringByResourceID(context, "2519"),
                                CREAUtils.getStringByResourceID(context, "2520")),
                        false,
                        true),
                new QuickFilterAdapter.OnItemValueChangedListener<Integer>() {
                    @Override
                    public void onValueChanged(Integer item, QuickFilterAdapter.ItemTypeBase<Integer> adapter) {
                        // ownershipFromId maps the position to a transaction type; setFilterValues
                        // maps back with ordinal, so position and enum ordinal must line up. For
                        // example, a stored type with ordinal 1 selects position 1, RENT_LEASE.
                        if (currentSearch.searchFilter.transactionTypeId != CREAUtils.ownershipFromId(item)) {
                            currentSearch.searchFilter.transactionTypeId = CREAUtils.ownershipFromId(item);
                            quickFilterChanged.run();
                            // Commercial price, size and space rows read this node's index, so the
                            // visible rows are refreshed.
                            notifyDatasetInternalChange.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                return currentMode == CREAPreference.MODE.COMMERCIAL;
            }
        };
        // The commercial property spinner shares propertyType and the property listener with the
        // residential one.
        comPropertyTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, comPropertyTypes, true),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.propertyType)
                                || CREAUtils.areLookupIDsDifferent(item, currentSearch.searchFilter.propertyType)) {
                            currentSearch.searchFilter.propertyType = item;
                            onPropertyValueChangeListener.onPropertyValueChanged(item);
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // The commercial property choice shows in commercial mode for every property type.
                return currentMode == CREAPreference.MODE.COMMERCIAL;
            }
        };
        majorBusinessTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, majorBusinessType, -1, R.string.property_type_business,"2528", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.businessType)) {
                            currentSearch.searchFilter.businessType = item;
                            // The position is read from the node and used as an index into
                            // majorBusinessType, so it must be a valid index into that list.
                            int selectedIndex = majorBusinessTypeNode.getSelectedIndex();
                            LookupItem selection = majorBusinessType.get(selectedIndex);

                            // Position 0 leaves the sub type spinner as it was; any other position
                            // rebuilds it from the sub types whose parent is the selected item's
                            // Value.
                            if (selectedIndex != 0) {
                                minorBusinessTypeNode.setAdapter(new CreaSpinnerAdapter(context, CREAUtils.getLookupItemsFromLookupType(context, "BusinessTypeSubType", selection.Value), -1, R.string.property_type_business,"2529", new boolean[]{true}));
                            }

                            quickFilterChanged.run();
                            // The sub type node's adapter and visibility depend on this choice, so
                            // the owner refreshes the chain.
                            notifyDatasetInternalChange.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Business types show only for the commercial business position.
                return currentMode == CREAPreference.MODE.COMMERCIAL
                        && isInSet(comPropertyTypeNode, COM_BUS);
            }
        };
        minorBusinessTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, minorBusinessType, -1, R.string.property_type_business,"2529", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.businessSubType)) {
                            // The sub type choice goes into businessSubType.
                            currentSearch.searchFilter.businessSubType = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Positions 1 to 20 of the major spinner show sub types; position 0, no selection,
                // or a position past 20 hides them, which matches the listener leaving position 0
                // without a sub type reload.
                return currentMode == CREAPreference.MODE.COMMERCIAL
                        && isInSet(majorBusinessTypeNode, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20);
            }
        };
        utilitiesNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, utilities, -1, R.string.property_type_business,"970", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.utilitiesGroupId)) {
                            // The utilities choice goes into utilitiesGroupId.
                            currentSearch.searchFilter.utilitiesGroupId = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Utilities show for the commercial land position only.
                return currentMode == CREAPreference.MODE.COMMERCIAL
                        && isInSet(comPropertyTypeNode, COM_LAND);
            }
        };
        zoningNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, zoning, -1, R.string.property_type_business,"4005", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.zoningTypeGroupId)) {
                            // The zoning choice goes into zoningTypeGroupId.
                            currentSearch.searchFilter.zoningTypeGroupId = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // Zoning shows for commercial land or agricultural positions.
                return currentMode == CREAPreference.MODE.COMMERCIAL
                        && isInSet(comPropertyTypeNode, COM_LAND, COM_AGR);
            }
        };
        farmTypeNode = new QuickFilterAdapter.ItemTypeSpinnerReturnsLookupItem(
                new CreaSpinnerAdapter(context, farmTypes, -1, R.string.property_type_business,"4235", new boolean[]{true}),
                new QuickFilterAdapter.OnItemValueChangedListener<LookupItem>() {
                    @Override
                    public void onValueChanged(LookupItem item, QuickFilterAdapter.ItemTypeBase<LookupItem> adapter) {
                        if (CREAUtils.areLookupItemsDifferent(item, currentSearch.searchFilter.farmType)) {
                            // The farm type choice goes into farmType.
                            currentSearch.searchFilter.farmType = item;
                            quickFilterChanged.run();
                        }
                    }
                }
        ) {
            @Override
            public boolean isVisible() {
                // No mode check: either property spinner on its agricultural position shows farm
                // types.
                return isInSet(comPropertyTypeNode, COM_AGR)
                        || isInSet(resPropertyTypeNode, RES_AGR);
            }
        };

        // Runs last because it reaches every node field, all of which are assigned above.
        setFilterValues(context, currentSearch);
    }

    /**
     * Sets the mode that all visibility rules read, then links every node into one chain and
     * returns its head. Residential and commercial nodes share the chain; isVisible decides which
     * appear. A null intentAction takes the default branch, since TextUtils.equals is only true
     * for null against null.
     */
    public QuickFilterAdapter.ItemTypeBase getRootForAppMode(CREAPreference.MODE currentMode, String intentAction) {
        QuickFilterAdapter.ItemTypeBase root = null;

        this.currentMode = currentMode;
        if (TextUtils.equals(intentAction, "NEW")) {
            // For "NEW" the new listings node leads, followed by the rest of the chain from the
            // residential property type.
            root = newListingsNode;
            newListingsNode.setChildren(resPropertyTypeNode);
        } else if (TextUtils.equals(intentAction, "OPEN_HOUSE")) {
            // For "OPEN_HOUSE" the open house node leads instead.
            root = openHousesNode;
            openHousesNode.setChildren(resPropertyTypeNode);
        } else {
            root = resPropertyTypeNode;
        }

        // From here the order is fixed: property types, rent/sale choices, prices, rooms and
        // sizes, then the date nodes.
        resPropertyTypeNode.setChildren(resRentOrSaleNode);

        resRentOrSaleNode.setChildren(comPropertyTypeNode);

        comPropertyTypeNode.setChildren(comRentOrSaleNode);

        comRentOrSaleNode.setChildren(priceNode);

        priceNode.setChildren(rentPriceNode);

        rentPriceNode.setChildren(bathsNode);

        bathsNode.setChildren(bedsNode);

        bedsNode.setChildren(buildingSizeNode);

        // Whichever date node did not lead the chain is placed after building size, so each node
        // appears in the chain exactly once in every branch.
        if (TextUtils.equals(intentAction, "NEW")) {
            buildingSizeNode.setChildren(openHousesNode);
            openHousesNode.setChildren(ownershipTypeNode);
        } else if (TextUtils.equals(intentAction, "OPEN_HOUSE")) {
            buildingSizeNode.setChildren(newListingsNode);
            newListingsNode.setChildren(ownershipTypeNode);
        } else {
            buildingSizeNode.setChildren(openHousesNode);
            openHousesNode.setChildren(newListingsNode);
            newListingsNode.setChildren(ownershipTypeNode);
        }

        // The rest of the chain is the same for all three actions.
        ownershipTypeNode.setChildren(buildingTypeNode);

        buildingTypeNode.setChildren(buildingStyleNode);

        buildingStyleNode.setChildren(storeysNode);

        storeysNode.setChildren(viewNode);

        viewNode.setChildren(numberOfUnitsNode);

        numberOfUnitsNode.setChildren(parkingTypeNode);

        parkingTypeNode.setChildren(parkingSpacesNode);

        parkingSpacesNode.setChildren(spaceNode);

        spaceNode.setChildren(buildingAmenitiesNode);

        buildingAmenitiesNode.setChildren(amenititesNearbyNode);

        amenititesNearbyNode.setChildren(landSizeNode);

        landSizeNode.setChildren(landUseNode);

        // Commercial-only nodes follow the residential ones; their isVisible rules hide them in
        // residential mode.
        landUseNode.setChildren(majorBusinessTypeNode);

        majorBusinessTypeNode.setChildren(minorBusinessTypeNode);

        minorBusinessTypeNode.setChildren(utilitiesNode);

        utilitiesNode.setChildren(zoningNode);

        // farmTypeNode is the last link; nothing is set after it.
        zoningNode.setChildren(farmTypeNode);

        return root;
    }

    /**
     * Restores each node from the stored search by finding the stored LookupItem's position in the
     * list that backs the node. Both property spinners are seeded from the same propertyType, and
     * both rent/sale spinners from the same transactionTypeId, so each mode shows the stored
     * choice.
     */
    public void setFilterValues(Context context, Search currentSearch) {
        amenititesNearbyNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(amenititesNearby, currentSearch.searchFilter.amenityType));
        buildingAmenitiesNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(buildingAmenities, currentSearch.searchFilter.buildingAmenityType));
        parkingTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(parkingTypes, currentSearch.searchFilter.parkingType));
        parkingSpacesNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(parkingSpaces, currentSearch.searchFilter.parkingSpot));
        spaceNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(spaceSizes, currentSearch.searchFilter.floorSpaceRange));
        buildingSizeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(buildingSizes, currentSearch.searchFilter.buildingSizeRange));
        landUseNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(landUses, currentSearch.searchFilter.landUse));
        landSizeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(landSizes, currentSearch.searchFilter.landSize));
        numberOfUnitsNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(numberOfUnits, currentSearch.searchFilter.unitRange));
        viewNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(viewTypes, currentSearch.searchFilter.views));
        storeysNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(storeysTypes, currentSearch.searchFilter.storeyRange));
        ownershipTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(ownershipTypes, currentSearch.searchFilter.ownershipTitle));
        buildingTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(buildingTypes, currentSearch.searchFilter.buildingType));
        // The date nodes take the flag and the dates directly rather than a position.
        openHousesNode.setChecked(currentSearch.searchFilter.OpenHouse);
        openHousesNode.setStartDate(currentSearch.searchFilter.OpenHouseStartDate);
        openHousesNode.setEndDate(currentSearch.searchFilter.OpenHouseEndDate);
        newListingsNode.setChecked(currentSearch.searchFilter.NewListings);
        newListingsNode.setStartDate(currentSearch.searchFilter.NewListingsSinceDate);
        bathsNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(bathsCount, currentSearch.searchFilter.bathroomCount));
        bedsNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(bedCount, currentSearch.searchFilter.bedroomCount));
        // Pair nodes take the minimum as the main index and the maximum as the secondary index,
        // each looked up in its own list.
        rentPriceNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(minRentPrices, currentSearch.searchFilter.minRentPrice));
        rentPriceNode.setSelectedSecondaryIndex(CREAUtils.getIndexOfLookupInLookupList(maxRentPrices, currentSearch.searchFilter.maxRentPrice));
        priceNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(minPrices, currentSearch.searchFilter.minPrice));
        priceNode.setSelectedSecondaryIndex(CREAUtils.getIndexOfLookupInLookupList(maxPrices, currentSearch.searchFilter.maxPrice));
        // The stored transaction type is first turned back into a lookup item, then into a
        // position in rentOrSaleOptions.
        resRentOrSaleNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(rentOrSaleOptions, CREAUtils.ownershipLookupFromId(context, currentSearch.searchFilter.transactionTypeId)));
        resPropertyTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(resPropertyTypes, currentSearch.searchFilter.propertyType));
        // A null transaction type selects position 0; otherwise the enum ordinal is the position,
        // mirroring ownershipFromId in the commercial listener.
        comRentOrSaleNode.setSelectedIndex(currentSearch.searchFilter.transactionTypeId == null ? 0 : currentSearch.searchFilter.transactionTypeId.ordinal());
        comPropertyTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(comPropertyTypes, currentSearch.searchFilter.propertyType));
        majorBusinessTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(majorBusinessType, currentSearch.searchFilter.businessType));
        // Sub types are matched against minorBusinessType, the list loaded in the constructor from
        // the first major business type.
        minorBusinessTypeNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(minorBusinessType, currentSearch.searchFilter.businessSubType));
        utilitiesNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(utilities, currentSearch.searchFilter.utilitiesGroupId));
        zoningNode.setSelectedIndex(CREAUtils.getIndexOfLookupInLookupList(zoning, currentSearch.searchFilter.zoningTypeGroupId));
    }

    /**
     * True only when the node has a selection (index 0 or more) and that index is among ids. For
     * example, an index of 4 with ids 6 and 4 gives true, an index of -1 gives false, and null or
     * empty ids give false. The int index is boxed, so contains compares Integer values with
     * equals.
     */
    private static boolean isInSet(QuickFilterAdapter.ItemTypeBase itemNode, Integer... ids) {
        int selectedIndex = itemNode.getSelectedIndex();
        if (selectedIndex >= 0 && ids != null && ids.length > 0) {
            return new ArrayList<>(Arrays.asList(ids)).contains(selectedIndex);
        } else {
            return false;
        }
    }

    /**
     * Called by both property type listeners with the new item, before quickFilterChanged runs.
     */
    public interface PropertyTypeFilterChangeListener {
        void onPropertyValueChanged(LookupItem item);
    }
}
