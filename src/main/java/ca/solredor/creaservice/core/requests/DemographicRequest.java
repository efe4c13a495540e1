/*
 * GET request for demographic data: a DemographicParameters holder is filled through setters, then
 * setDemographicParameters copies it into the query parameters before request().
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class DemographicRequest extends BaseRequest {

    public DemographicRequest() {
        super("Demographic.svc/GetDemographics?", APIManager.Method.GET);
    }


    /**
     * Copies only fields that were set; a given CultureId uses the same key the base constructor
     * filled with its default.
     */
    public void setDemographicParameters(DemographicParameters parameters){
        if(parameters.Longitude != null)
            mParams.setParam("Longitude", parameters.Longitude);
        if(parameters.Latitude != null)
            mParams.setParam("Latitude", parameters.Latitude);
        if(parameters.ProvinceCode != null)
            mParams.setParam("ProvinceCode", parameters.ProvinceCode);
        if(parameters.CultureId != null)
            mParams.setParam("CultureId", parameters.CultureId);
    }

    /**
     * Inner, non-static class, so instances must be created from a request, e.g. request.new
     * DemographicParameters(); fields left unset are omitted.
     */
    public class DemographicParameters {
        private String Longitude;
        private String Latitude;
        private String CultureId;
        private String ProvinceCode;

        public void setLongitude(final String longitude) {
            Longitude = longitude;
        }

        public void setLatitude(final String latitude) {
            Latitude = latitude;
        }

        public void setCultureId(final String cultureId) {
            CultureId = cultureId;
        }

        public void setProvinceCode(final String provinceCode) {
            ProvinceCode = provinceCode;
        }
    }
}
