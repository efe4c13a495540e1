package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.ErrorCode;

/**
 * Answer of the calls that only report success: ErrorCode.Id 200.
 */
public class BaseResponse {
    public ErrorCode ErrorCode;
}
