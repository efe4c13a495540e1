/*
 * States LocationManager moves through while starting, requesting, delivering or failing to
 * deliver a location.
 */
package com.lanneto.joomo.location;

public enum LocationStatus {
    SERVICE_INITIAL ,
    SERVICE_STARTING ,
    SERVICE_STARTED ,
    SERVICE_STOPPED ,
    SERVICE_DISABLE,
    NETWORK_NOT_AVAILABLE,
    LOCATION_SERVICE_NOT_AVAILABLE,
    LOCATION_NOT_FOUND,
    LOCATION_UPDATING,
    LOCATION_UPDATED,
    UNKNOWN
}
