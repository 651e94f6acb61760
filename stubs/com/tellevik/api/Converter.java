// Stand-in for the Tellevik SDK's Converter: parses an answer and finds its sign.
package com.tellevik.api;

import com.tellevik.api.internal.TellevikApiRequest;

public interface Converter {

	<T> T toResponse(String rsp, Class<T> clazz) throws TellevikApiException;

	SignItem getSignItem(TellevikApiRequest<?> request, String responseBody) throws TellevikApiException;
}
