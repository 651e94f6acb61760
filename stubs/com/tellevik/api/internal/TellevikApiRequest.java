// Stand-in for the Tellevik SDK's TellevikApiRequest: what the client reads of a request.
package com.tellevik.api.internal;

import com.tellevik.api.Converter;

import java.util.Map;

public interface TellevikApiRequest<T> {

	Class<T> getResponseClass();

	Map<String, String> getBizParams();

	String getApiVersion();

	boolean isNeedSign();

	Converter getConverter();
}
