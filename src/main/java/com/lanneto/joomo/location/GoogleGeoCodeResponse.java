/*
 * Mirrors a geocoding reply as nested inner classes with public fields named like its snake_case
 * keys. status holds the reply status, and results holds zero or more matches, each with address
 * parts and geometry.
 */
package com.lanneto.joomo.location;

public class GoogleGeoCodeResponse {
    public String status;

    public results[] results;

    public class results {
        public String formatted_address;
        public String[] types;
        public address_component[] address_components;
        public geometry geometry;
    }

    public class address_component {

        public String long_name;
        public String short_name;
        public String[] types;
    }

    public class geometry {
        public String location_type;
        public location location;
        public bounds bounds;
        public bounds viewport;
    }

    public class bounds {
        public location northeast;
        public location southwest;
    }

    public class location {
        /**
         * Coordinates are kept as strings, so callers must parse them before doing any arithmetic.
         */
        public String lat;
        public String lng;
    }


}
