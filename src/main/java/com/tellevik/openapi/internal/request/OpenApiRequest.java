/*
 * Supplies the shared request fields and builds the parameter map for each call. The map holds the
 * method name, made from the interface id and the method name, and the biz content that subclasses
 * supply as JSON or as text.
 */
package com.tellevik.openapi.internal.request;

import com.tellevik.api.Converter;
import com.tellevik.api.internal.TellevikApiRequest;
import com.tellevik.openapi.internal.JsonConverter;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OpenApiRequest<T> implements TellevikApiRequest<T> {
  
	private String apiVersion = "1.0";
	/**
	 * This interface provided method.
	 */
	private String apiMethodName;
	
	/**
	 * Defaults to true, so a request is signed unless this is switched off.
	 */
	private boolean needSign = true;

	private String apiInterfaceId;

	
	public Map<String, String> getBizParams() {
		// LinkedHashMap keeps method before biz_content; an interface id of order and a method
		// name of create give order.create, and a null part shows up as the text null.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("method",
				this.getApiInterfaceId() + "." + this.getApiMethodName());
		map.put("biz_content", this.getBizContent());
		return map;
	}

	protected abstract String getBizContent();
	
	/**
	 * Null until set. JsonConverter parses only TellevikApiResponse subclasses and Map types.
	 */
	private Class<T> responseClass;

	@Override
	public Class<T> getResponseClass() {
		return responseClass;
	}

	public void setResponseClass(Class<T> responseClass) {
		this.responseClass = responseClass;
	}

	public Converter getConverter() {
		// A new converter on each call; JsonConverter holds no fields.
		return new JsonConverter();
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	
	public String getApiMethodName() {
		return apiMethodName;
	}

	public void setApiMethodName(String apiMethodName) {
		this.apiMethodName = apiMethodName;
	}

	public boolean isNeedSign() {
		return needSign;
	}

	public void setNeedSign(boolean needSign) {
		this.needSign = needSign;
	}

	public String getApiInterfaceId() {
		return apiInterfaceId;
	}

	public void setApiInterfaceId(String apiInterfaceId) {
		this.apiInterfaceId = apiInterfaceId;
	}
}
