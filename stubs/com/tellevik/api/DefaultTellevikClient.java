// Stand-in for the Tellevik SDK's DefaultTellevikClient: signs a request, posts it as a form to
// the gateway, checks the answer's sign and parses the answer.
package com.tellevik.api;

import com.tellevik.api.internal.TellevikApiRequest;
import com.tellevik.api.internal.util.TellevikStringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class DefaultTellevikClient {
	private String serverUrl;
	private String appId;
	private String charset;
	private TellevikSignatureAlgorithm algorithm;
	private byte[] macKey;
	private String hexPrivateKey;
	private String privateKeyPassword;
	private String hexPublicKey;
	private String requestBody;
	private String responseBody;

	public DefaultTellevikClient(String serverUrl, String appId, TellevikSignatureAlgorithm algorithm, byte[] macKey) {
		this(serverUrl, appId, "UTF-8", algorithm);
		this.macKey = macKey;
	}

	public DefaultTellevikClient(String serverUrl, String appId, TellevikSignatureAlgorithm algorithm,
			String hexPrivateKey, String privateKeyPassword, String hexPublicKey) {
		this(serverUrl, appId, "UTF-8", algorithm);
		this.hexPrivateKey = hexPrivateKey;
		this.privateKeyPassword = privateKeyPassword;
		this.hexPublicKey = hexPublicKey;
	}

	public DefaultTellevikClient(String serverUrl, String appId, String charset, TellevikSignatureAlgorithm algorithm) {
		this.serverUrl = serverUrl;
		this.appId = appId;
		this.charset = charset;
		this.algorithm = algorithm;
	}

	public <T> T execute(TellevikApiRequest<T> request) throws TellevikApiException {
		return execute(request, null, true);
	}

	public <T> T execute(TellevikApiRequest<T> request, String authToken) throws TellevikApiException {
		return execute(request, authToken, true);
	}

	/** With isSend false only the signed requestBody is made, and null is returned. */
	public <T> T execute(TellevikApiRequest<T> request, String authToken, boolean isSend) throws TellevikApiException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("app_id", appId);
		params.put("version", request.getApiVersion());
		params.put("charset", charset);
		params.put("sign_type", algorithm.getName());
		params.putAll(request.getBizParams());
		if (TellevikStringUtils.isNotBlank(authToken)) {
			params.put("auth_token", authToken);
		}
		if (request.isNeedSign() && (macKey != null || TellevikStringUtils.isNotBlank(hexPrivateKey))) {
			params.put("sign", algorithm.sign(TellevikSignatureAlgorithm.getSignContent(params), charset, macKey, hexPrivateKey, privateKeyPassword));
		}
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.append(form.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), charset));
			}
			requestBody = form.toString();
			if (!isSend) {
				return null;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
			OutputStream out = connection.getOutputStream();
			out.write(requestBody.getBytes(charset));
			out.close();
			// an HTTP error status throws here
			Scanner scanner = new Scanner(connection.getInputStream(), charset).useDelimiter("\\A");
			responseBody = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
		} catch (IOException e) {
			throw new TellevikApiException("request fail: " + serverUrl, e);
		}
		if (request.isNeedSign() && (macKey != null || TellevikStringUtils.isNotBlank(hexPublicKey))) {
			SignItem signItem = request.getConverter().getSignItem(request, responseBody);
			if (signItem == null || signItem.getSignSourceData() == null
					|| !algorithm.verify(signItem.getSignSourceData(), charset, signItem.getSign(), macKey, hexPublicKey)) {
				throw new TellevikApiException("invalid sign in response: " + responseBody);
			}
		}
		return request.getConverter().toResponse(responseBody, request.getResponseClass());
	}

	/** The request body, URL-encoded */
	public String getRequestBody() {
		return requestBody;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
