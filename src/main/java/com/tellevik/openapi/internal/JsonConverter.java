/*
 * Parses JSON responses with Gson and cuts the signature and the signed text out of the raw body
 * by string search, not by JSON parsing. getSignItem joins the two for signature checks.
 */
package com.tellevik.openapi.internal;

import com.tellevik.api.Converter;
import com.tellevik.api.TellevikApiException;
import com.tellevik.api.TellevikApiResponse;
import com.tellevik.api.SignItem;
import com.tellevik.api.internal.TellevikApiRequest;
import com.tellevik.api.internal.util.TellevikStringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonConverter implements Converter {
	public <T> T toResponse(String rsp, Class<T> clazz)throws TellevikApiException {
		Gson gson = new GsonBuilder().create();
		// Only TellevikApiResponse subclasses and Map types are accepted; any other class throws.
		// Maps are read as Map<String, Object>.
		if(TellevikApiResponse.class.isAssignableFrom(clazz)){
			return gson.fromJson(rsp, clazz);
		}else if (Map.class.isAssignableFrom(clazz)) {
			return gson.fromJson(rsp, new TypeToken<Map<String, Object>>() {}.getType());
		}
		throw new RuntimeException("unsupported response type: "+clazz);
	}

	@Override
	public SignItem getSignItem(TellevikApiRequest<?> request, String responseBody) throws TellevikApiException {
		// A blank body yields no SignItem at all rather than one with null fields.
		if(TellevikStringUtils.isBlank(responseBody)){
			return null;
		}
		SignItem signItem = new SignItem();
		String sign = getSign(responseBody, request.getResponseClass());
		signItem.setSign(sign);
		String signSourceData = getSignSourceData(request, responseBody);
		signItem.setSignSourceData(signSourceData);
		return signItem;
	}
	
	private String getSignSourceData(TellevikApiRequest<?> request, String responseBody){
		// The signed text is everything before the last ,"sign" plus a closing brace:
		// {"a":1,"sign":"xyz"} gives {"a":1}.
		int indexOfSign = responseBody.lastIndexOf(",\"sign\"");
		if(indexOfSign < 0){
			return null;
		}
		return responseBody.substring(0, indexOfSign).concat("}");
	}
	
	/**
	 * 获取签名串
	 * @param body
	 * @param clazz
	 * @return
	 */
	private String getSign(String body,Class<?> clazz){
		int indexOfSign = body.lastIndexOf("sign\":");
		if(indexOfSign < 0){
			return null;
		}
		// Skips the key, its colon and one more character (the opening quote), then cuts up to the
		// last brace and strips quotes: for {"a":1,"sign":"xyz"} the start is 8+6+1=15, the end is
		// 19, and the result is xyz.
		indexOfSign = indexOfSign + "sign\":".length()+1;
		int end = body.lastIndexOf("}");
		return body.substring(indexOfSign, end).replaceAll("\"", "");
	}
	
}
