/*
 * Builds a GET query for the individual search endpoint from a RealtorsSearchParameters object
 * created through an instance of this request. setRealtorsSearchParameters copies each filter into
 * the inherited mParams only when it has been set, so an untouched parameters object yields just
 * the sort order and paging values. Unlike the other search requests here, SortBy has no default
 * and is sent only when given a nonzero value. The membership flag is a nullable Boolean with
 * three states.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class RealtorsSearchRequest extends BaseRequest {

    public RealtorsSearchRequest() {
        super("Individual.svc/IndividualSearch?", APIManager.Method.GET);
    }

    /**
     * Each key is a separate string literal written exactly as its field is named, including
     * AddessLine1 and isCccMember. Renaming a field therefore does not change the key sent.
     */
    public void setRealtorsSearchParameters(RealtorsSearchParameters params) {

        if (params.FirstName != null) {
            mParams.setParam("FirstName", params.FirstName);
        }

        if (params.LastName != null) {
            mParams.setParam("LastName", params.LastName);
        }

        if (params.AddessLine1 != null) {
            mParams.setParam("AddessLine1", params.AddessLine1);
        }

        if (params.BoardIndividualId != null) {
            mParams.setParam("BoardIndividualId", params.BoardIndividualId);
        }

        if (params.City != null) {
            mParams.setParam("City", params.City);
        }

        if (params.CompanyName != null) {
            mParams.setParam("CompanyName", params.CompanyName);
        }

        if (params.Designations != null) {
            mParams.setParam("Designations", params.Designations);
        }

        // Null means the caller never set the flag, so it is left out; true is sent as "1" and
        // false as "0".
        if (params.isCccMember != null) {
            mParams.setParam("isCccMember", params.isCccMember == true ? "1" : "0");
        }

        if (params.Languages != null) {
            mParams.setParam("Languages", params.Languages);
        }

        if (params.OrganizationId != null) {
            mParams.setParam("OrganizationId", params.OrganizationId);
        }

        if (params.PostalCode != null) {
            mParams.setParam("PostalCode", params.PostalCode);
        }

        if (params.ProvinceIDs != null) {
            mParams.setParam("ProvinceIDs", params.ProvinceIDs);
        }

        if (params.Specialities != null) {
            mParams.setParam("Specialities", params.Specialities);
        }

        if (params.TradingArea != null) {
            mParams.setParam("TradingArea", params.TradingArea);
        }

        if (params.CultureId != null) {
            mParams.setParam("CultureId", params.CultureId);
        }

        // Zero, the int default, stands for no sort, so the key is omitted; any other value,
        // including a negative one, is sent as is. For example, setSortBy(3) adds SortBy=3.
        if (params.SortBy != 0) {
            mParams.setParam("SortBy", Integer.toString(params.SortBy));
        }

        // These four are always sent; with no setters called, the query holds only SortOrder=A,
        // RecordsPerPage=200, MaxRecords=200 and CurrentPage=1.
        mParams.setParam("SortOrder", Character.toString(params.SortOrder));
        mParams.setParam("RecordsPerPage", Integer.toString(params.RecordsPerPage));
        mParams.setParam("MaxRecords", Integer.toString(params.MaxRecords));
        mParams.setParam("CurrentPage", Integer.toString(params.CurrentPage));

    }

    /**
     * A non-static inner class, created as request.new RealtorsSearchParameters(); the outer
     * request reads its private fields directly.
     */
    public class RealtorsSearchParameters {

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setAddessLine1(String addessLine1) {
            AddessLine1 = addessLine1;
        }

        public void setBoardIndividualId(String boardIndividualId) {
            BoardIndividualId = boardIndividualId;
        }

        public void setCity(String city) {
            City = city;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setDesignations(String designations) {
            Designations = designations;
        }

        /**
         * The primitive argument is boxed, so once this is called the flag cannot return to null
         * through this setter.
         */
        public void setCccMember(boolean cccMember) {
            isCccMember = cccMember;
        }

        public void setLanguages(String languages) {
            Languages = languages;
        }

        public void setOrganizationId(String organizationId) {
            OrganizationId = organizationId;
        }

        public void setPostalCode(String postalCode) {
            PostalCode = postalCode;
        }

        public void setProvinceIDs(String provinceIDs) {
            ProvinceIDs = provinceIDs;
        }

        public void setSpecialities(String specialities) {
            Specialities = specialities;
        }

        public void setTradingArea(String tradingArea) {
            TradingArea = tradingArea;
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

        private String FirstName;
        private String LastName;
        private String AddessLine1;
        private String BoardIndividualId;
        private String City;
        private String CompanyName;
        private String Designations;
        /**
         * Boxed so that null can mean no filter, which is separate from an explicit false.
         */
        private Boolean isCccMember;
        private String Languages;
        private String OrganizationId;
        private String PostalCode;
        private String ProvinceIDs;
        private String Specialities;
        private String TradingArea;
        private String CultureId;

        /**
         * Left at 0, which setRealtorsSearchParameters treats as no sort and omits.
         */
        private int SortBy;
        private char SortOrder = 'A';
        private int RecordsPerPage = 200;
        private int MaxRecords = 200;
        private int CurrentPage = 1;
    }

}
