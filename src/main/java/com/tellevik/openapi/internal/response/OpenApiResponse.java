/*
 * Adds nothing to TellevikApiResponse except a fixed serialization version.
 */
package com.tellevik.openapi.internal.response;

import com.tellevik.api.TellevikApiResponse;

public class OpenApiResponse<T> extends TellevikApiResponse<T> {
	
	private static final long serialVersionUID = 8793283867289695900L;
	 
}
