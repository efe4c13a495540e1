/*
 * Handle returned by APIManager; cancelRequest cancels the request and stops later callbacks.
 */
package com.lanneto.joomo.api;

public interface CancelableAPIRequest {
	void cancelRequest();
}
