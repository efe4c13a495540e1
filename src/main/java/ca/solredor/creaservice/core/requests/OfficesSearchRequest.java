/*
 * Builds a GET query for the organization search endpoint from a parameters object. The caller
 * creates an OfficesSearchParameters through an instance of this request, fills it with setters,
 * then passes it to setOfficesSearchParameters, which copies each value into the inherited mParams
 * under the matching key. Text filters are sent only when set, while the type, sort and paging
 * values are always sent, falling back to their field defaults.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class OfficesSearchRequest extends BaseRequest {

    public OfficesSearchRequest() {
        super("Organization.svc/OrganizationSearch?", APIManager.Method.GET);
    }

    /**
     * A null params throws NullPointerException at the first field read. With no setter called,
     * only the six numeric values go out: OrganizationTypeIDs=2, SortBy=2, SortOrder=A,
     * RecordsPerPage=200, MaxRecords=200, CurrentPage=1.
     */
    public void setOfficesSearchParameters(OfficesSearchParameters params) {

        // A null string field means no filter, so its key is left out rather than sent empty.
        if (params.Name != null) {
            mParams.setParam("Name", params.Name);
        }

        if (params.Address != null) {
            mParams.setParam("Address", params.Address);
        }

        if (params.City != null) {
            mParams.setParam("City", params.City);
        }

        if (params.PostalCode != null) {
            mParams.setParam("PostalCode", params.PostalCode);
        }

        if (params.ProvinceIDs != null) {
            mParams.setParam("ProvinceIDs", params.ProvinceIDs);
        }

        if (params.CultureId != null) {
            mParams.setParam("CultureId", params.CultureId);
        }

        mParams.setParam("OrganizationTypeIDs", Integer.toString(params.OrganizationTypeIDs));
        mParams.setParam("SortBy", Integer.toString(params.SortBy));
        mParams.setParam("SortOrder", Character.toString(params.SortOrder));
        mParams.setParam("RecordsPerPage", Integer.toString(params.RecordsPerPage));
        mParams.setParam("MaxRecords", Integer.toString(params.MaxRecords));
        mParams.setParam("CurrentPage", Integer.toString(params.CurrentPage));

    }

    /**
     * Being a non-static inner class, it can only be created from a request instance, as
     * request.new OfficesSearchParameters(), and the outer class reads its private fields
     * directly.
     */
    public class OfficesSearchParameters {

        public void setName(String name) {
            Name = name;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public void setCity(String city) {
            City = city;
        }

        public void setPostalCode(String postalCode) {
            PostalCode = postalCode;
        }

        public void setProvinceIDs(String provinceIDs) {
            ProvinceIDs = provinceIDs;
        }

        public void setOrganizationTypeIDs(int organizationTypeIDs) {
            OrganizationTypeIDs = organizationTypeIDs;
        }

        public void setSortBy(int sortBy) {
            SortBy = sortBy;
        }

        public void setSortOrder(char sortOrder) {
            SortOrder = sortOrder;
        }

        public void setRecordsPerPage(int recordsPerPage) {
            RecordsPerPage = recordsPerPage;
        }

        public void setMaxRecords(int maxRecords) {
            MaxRecords = maxRecords;
        }

        public void setCurrentPage(int currentPage) {
            CurrentPage = currentPage;
        }

        public void setCultureId(String cultureId) {
            CultureId = cultureId;
        }

        private String Name;
        private String Address;
        private String City;
        private String PostalCode;
        private String ProvinceIDs;
        private String CultureId;

        /**
         * Primitive fields have no unset state, so these defaults are what the query carries when
         * a setter is not called.
         */
        private int OrganizationTypeIDs = 2;
        private int SortBy = 2;
        private char SortOrder = 'A';
        private int RecordsPerPage = 200;
        private int MaxRecords = 200;
        private int CurrentPage = 1;
    }

}
