/*
 * Carries a request's business payload either as ready text or as an object that Gson turns into
 * JSON on demand.
 */
package com.tellevik.openapi.internal.request;

import com.tellevik.api.TellevikObject;
import com.tellevik.api.internal.util.TellevikStringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class DefaultOpenApiRequest<T> extends OpenApiRequest<T>{

	private Gson gson = new GsonBuilder().create();
	
	protected DefaultOpenApiRequest(String bizContent) {
		this.bizContent = bizContent;
	}
	
	private Object bizObj;
		
	private String bizContent;

	/**
	 * @param object is Java Object.
	 */
	protected DefaultOpenApiRequest(Object object) {
		this.bizObj = object;
	}
	
	/**
	 * @param bizObj is Java Object.
	 */
	protected DefaultOpenApiRequest(TellevikObject bizObj) {
		this.bizObj = bizObj;
	}
	
	@Override
	public String getBizContent() {
		// A non-blank bizContent wins; otherwise bizObj is serialized on every call, and Gson
		// writes a null bizObj as the text null.
		if(TellevikStringUtils.isNotBlank(bizContent)){
			return bizContent;
		}else{
			return gson.toJson(bizObj);
		}
	}
	
	public Object getBizModel() {
		return bizObj;
	}

	public void setBizContent(String bizContent) {
		this.bizContent = bizContent;
	}
	
	
}
