/*
 * Sends one demo.echo request from the command line and prints the request body, response body,
 * code and data; EchoRequest is also reused by the tests.
 */
package com.tellevik.openapi;

import com.tellevik.openapi.internal.DefaultOpenApiRequestClient;
import com.tellevik.openapi.internal.request.DefaultOpenApiRequest;
import com.tellevik.openapi.internal.response.OpenApiResponse;

import java.nio.charset.StandardCharsets;

/**
 * Sends one request and prints what went and came back.
 * args: serverUrl appId algType [macKey] bizContentJson
 */
public class Example {

	/** Calls "demo.echo", answered as an OpenApiResponse. */
	static class EchoRequest extends DefaultOpenApiRequest<OpenApiResponse> {
		EchoRequest(String bizContent) {
			super(bizContent);
			setApiInterfaceId("demo");
			setApiMethodName("echo");
			setResponseClass(OpenApiResponse.class);
		}
	}

	public static void main(String[] args) {
		DefaultOpenApiRequestClient.Builder builder = DefaultOpenApiRequestClient.builder(args[0], args[1], args[2]);
		// The MAC key is taken only when five or more arguments are given; with exactly four,
		// args[3] is the JSON.
		if (args.length > 4) {
			builder.setMacKey(args[3].getBytes(StandardCharsets.UTF_8));
		}
		DefaultOpenApiRequestClient<OpenApiResponse<?>, EchoRequest> client = builder.build();
		// The last argument is always the business JSON, whichever form was used.
		OpenApiResponse<?> response = client.requestApi(new EchoRequest(args[args.length - 1]));
		System.out.println("request:  " + client.getRequestBody());
		System.out.println("response: " + client.getResponseBody());
		System.out.println("code: " + response.getCode() + ", data: " + response.getData());
	}
}
