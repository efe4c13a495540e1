/*
 * Maps five permission-request constants to distinct power-of-two int codes and back. The static
 * block fills a code-to-constant map once, and from looks codes up there: from(4) gives
 * PERMISSION_REQUEST_CALL_PHONE, while an unlisted code such as 3 gives null.
 */
package ca.solredor.realtor.model;

import java.util.HashMap;
import java.util.Map;

public enum PermissionRequest {
    PERMISSION_REQUEST_FINE_LOCATION(1),
    PERMISSION_REQUEST_WRITE_CALENDAR(2),
    PERMISSION_REQUEST_CALL_PHONE(4),
    PERMISSION_REQUEST_WRITE_CONTACT(8),
    PERMISSION_REQUEST_READ_CALENDAR(16);
    public final int Value;
    private static final Map<Integer,PermissionRequest> _map = new HashMap<Integer,PermissionRequest>();

    static {
        for (PermissionRequest permissionRequest : PermissionRequest.values())
            _map.put(permissionRequest.Value, permissionRequest);
    }

    private PermissionRequest(final int value) { Value = value; }
    public static PermissionRequest from(int value) {
        return _map.get(value);
    }
}
