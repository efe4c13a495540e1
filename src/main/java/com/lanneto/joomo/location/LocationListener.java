/*
 * Extends the map location callback with timeout and failure notifications that carry an error
 * code.
 */
package com.lanneto.joomo.location;

import com.google.android.gms.maps.LocationSource;

public interface LocationListener extends LocationSource.OnLocationChangedListener {
    void OnTimeout();
    void OnGetLocationFailed(int errorCode);
}
