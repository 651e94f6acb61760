/*
 * Runs a request through a DefaultTellevikClient built from this instance's settings. The Builder
 * fills those settings, then each requestApi call builds a client in createClient, executes the
 * request and records the raw request and response bodies of that call. The key fields decide
 * which client constructor runs, and authToken decides which execute overload runs. The recorded
 * bodies stay null until the first successful call.
 */
package com.tellevik.openapi.internal;

import com.tellevik.api.DefaultTellevikClient;
import com.tellevik.api.TellevikApiException;
import com.tellevik.api.TellevikSignatureAlgorithm;
import com.tellevik.api.internal.util.TellevikStringUtils;
import com.tellevik.openapi.internal.request.DefaultOpenApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Holds the connection and key settings and builds a new DefaultTellevikClient for every request. The
 * last request and response bodies are stored on this instance, so concurrent calls on one
 * instance overwrite each other's.
 */
public class DefaultOpenApiRequestClient<R, P extends DefaultOpenApiRequest> {
	private String serverUrl;
	private String appId;
	private String algType;
	private String hexPrivateKey;
	private String hexPublicKey;
	/**
	 * Raw MAC key bytes; createClient signs with them only when hexPrivateKey is blank.
	 */
	private byte[] macKey;
	/**
	 * When not blank, the one-argument requestApi passes it to execute; the isSend overload passes
	 * it as it is.
	 */
	private String authToken;
	private String privateKeyPassword;
	//请求参数
	private String requestBody;
	//返回报文
	private String responseBody;
	
	public DefaultOpenApiRequestClient(String serverUrl, String appId, String algType){
		this.serverUrl = serverUrl;
		this.appId = appId;
		this.algType = algType;
	}
	
	public static Builder builder(String serverUrl, String appId, String algType){
		return new Builder(serverUrl, appId, algType);
	}
	
	/**
	 * 向服务器请求
	 * @param request
	 * @return 返回报文对象
	 */
	public R requestApi(P request){
		try{
			// A fresh client is built for each call, so setter changes made between calls apply to
			// the next request.
			DefaultTellevikClient client = createClient();
			R r;
			if(TellevikStringUtils.isNotBlank(authToken)){
				// The cast to R is unchecked, so a mismatched type only fails where the caller
				// uses the result.
				r = (R) client.execute(request, authToken);
			}else{
				r = (R) client.execute(request);
			}
			//记录请求报文和返回报文
			requestBody = client.getRequestBody();
			responseBody = client.getResponseBody();
			return r;
		}catch(TellevikApiException e){
			// The checked exception is wrapped with the target's serverUrl and appId and keeps it
			// as the cause.
			throw new RuntimeException("request api fail,serverUrl="+serverUrl+",appId="+appId, e);
		}
	}
	
	/**
	 * 向服务器请求
	 * @param request
	 * @param isSend
	 * @return
	 */
	public R requestApi(P request,boolean isSend){
		try{
			DefaultTellevikClient client = createClient();
			// Unlike the other overload, authToken is not checked for blank here, so null or blank
			// reaches execute.
			R r = (R) client.execute(request, authToken, isSend);
			//记录请求报文和返回报文
			requestBody = client.getRequestBody();
			responseBody = client.getResponseBody();
			return r;
		}catch(TellevikApiException e){
			throw new RuntimeException("request api fail,serverUrl="+serverUrl+",appId="+appId, e);
		}
	}
	/**
	 * 创建请求客户端
	 * @return
	 */
	private DefaultTellevikClient createClient(){
		DefaultTellevikClient client = null;
		TellevikSignatureAlgorithm signatureAlgorithm = TellevikSignatureAlgorithm.getAlgorithm(algType);
		// An unknown algType gives null from getAlgorithm and is rejected before any key is looked
		// at.
		if(signatureAlgorithm == null){
			throw new RuntimeException("unsupported algType:"+algType);
		}
		// Key precedence: a non-blank hexPrivateKey replaces the MAC client because its check runs
		// second, and with neither key the fallback gets only the UTF-8 charset and the algorithm.
		if(macKey != null){
			client = new DefaultTellevikClient(serverUrl, appId, signatureAlgorithm, macKey);
		}
		if(TellevikStringUtils.isNotBlank(hexPrivateKey)){
			client = new DefaultTellevikClient(serverUrl, appId, signatureAlgorithm,  hexPrivateKey, privateKeyPassword, hexPublicKey );
		}
		if(client == null){
			client = new DefaultTellevikClient(serverUrl, appId,"UTF-8", signatureAlgorithm );
		}
		return client;
	}
	
	public static class Builder{
		/**
		 * The one instance is built in the constructor and returned by build, so repeated builds
		 * share it and later setter calls still change it.
		 */
		DefaultOpenApiRequestClient client = null;
		public Builder(String serverUrl, String appId, String algType){
			client = new DefaultOpenApiRequestClient(serverUrl, appId, algType);
		}
		public Builder setAlgType(String algType){
			client.setAlgType(algType);
			return this;
		}
		public Builder setMacKey(byte[] macKey){
			client.setMacKey(macKey);
			return this;
		}
		public Builder setHexPrivateKey(String hexPrivateKey){
			client.setHexPrivateKey(hexPrivateKey);
			return this;
		}
		public Builder setHexPublicKey(String hexPublicKey){
			client.setHexPublicKey(hexPublicKey);
			return this;
		}
		public Builder setAuthToken(String authToken){
			client.setAuthToken(authToken);
			return this;
		}
		public Builder setPrivateKeyPassword(String privateKeyPassword){
			client.setPrivateKeyPassword(privateKeyPassword);
			return this;
		}
		/**
		 * R and P are picked at the call site; the raw instance is returned without a check.
		 */
		public <R,P extends DefaultOpenApiRequest> DefaultOpenApiRequestClient<R, P> build(){
			return client;
		}
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAlgType() {
		return algType;
	}
	public void setAlgType(String algType) {
		this.algType = algType;
	}
	public String getHexPrivateKey() {
		return hexPrivateKey;
	}
	public void setHexPrivateKey(String hexPrivateKey) {
		this.hexPrivateKey = hexPrivateKey;
	}
	public String getHexPublicKey() {
		return hexPublicKey;
	}
	public void setHexPublicKey(String hexPublicKey) {
		this.hexPublicKey = hexPublicKey;
	}
	public byte[] getMacKey() {
		return macKey;
	}
	public void setMacKey(byte[] macKey) {
		this.macKey = macKey;
	}
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public String getPrivateKeyPassword() {
		return privateKeyPassword;
	}
	public void setPrivateKeyPassword(String privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
	}
	/**
	 * 返回Url解码后的请求参数
	 * @return
	 */
	public String getRequestBody() {
		// Null or blank bodies come back unchanged, and an UnsupportedEncodingException returns
		// the raw body; a%20b decodes to a b, and a malformed escape makes URLDecoder throw
		// IllegalArgumentException.
		String decodedBody = requestBody;
		if(TellevikStringUtils.isNotBlank(requestBody)){
			try {
				decodedBody = URLDecoder.decode(requestBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return decodedBody;
	}
	/**
	 * 返回实际的请求参数
	 * @return
	 */
	public String getRealRequestBody(){
		// The body as the client recorded it, without URL decoding.
		return requestBody;
	}
	public String getResponseBody() {
		return responseBody;
	}
	
	
	
}
