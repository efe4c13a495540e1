/*
 * Builds a GET query for the individual details endpoint from a RealtorsSearchParameters object
 * made through an instance of this request. The id and culture are optional, while the sort and
 * paging values are always sent with their defaults.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class RealtorSearchByIdRequest extends BaseRequest {

    public RealtorSearchByIdRequest() {
        super("Individual.svc/IndividualDetails?", APIManager.Method.GET);
    }

    /**
     * The id is stored under the key "Id", not "IndividualId". With only an id of 42 set, the
     * query carries Id=42, SortBy=2, SortOrder=A, RecordsPerPage=200, MaxRecords=200 and
     * CurrentPage=1.
     */
    public void setRealtorsSearchParameters(RealtorsSearchParameters params) {

        if (params.IndividualId != null) {
            mParams.setParam("Id", params.IndividualId);
        }

        if (params.CultureId != null) {
            mParams.setParam("CultureId", params.CultureId);
        }

        mParams.setParam("SortBy", Integer.toString(params.SortBy));
        mParams.setParam("SortOrder", Character.toString(params.SortOrder));
        mParams.setParam("RecordsPerPage", Integer.toString(params.RecordsPerPage));
        mParams.setParam("MaxRecords", Integer.toString(params.MaxRecords));
        mParams.setParam("CurrentPage", Integer.toString(params.CurrentPage));

    }

    /**
     * Distinct from the class of the same name inside RealtorsSearchRequest; as a non-static inner
     * class it needs an enclosing request to be created.
     */
    public class RealtorsSearchParameters {

        public void setIndividualId(String individualId) {
            IndividualId = individualId;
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

        private String IndividualId;
        private String CultureId;

        private int SortBy = 2;
        private char SortOrder = 'A';
        private int RecordsPerPage = 200;
        private int MaxRecords = 200;
        private int CurrentPage = 1;
    }

}
