// Stand-in for the Tellevik OpenAPI gateway: checks a form request's sign and echoes its
// biz_content as data, signed when it holds a key. Listens on 127.0.0.1 only.
package com.tellevik.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellevik.api.TellevikApiException;
import com.tellevik.api.TellevikSignatureAlgorithm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class StubGateway {
	private final HttpServer server;
	private final TellevikSignatureAlgorithm algorithm;
	private byte[] macKey;
	private String hexPrivateKey;
	private String appHexPublicKey;

	/**
	 * keys: the MAC key's text, or the gateway's hex PKCS#8 private key and the app's hex X.509
	 * public key; none: no check and no sign. Port 0 takes a free one.
	 */
	public StubGateway(int port, String algType, String... keys) throws IOException {
		algorithm = TellevikSignatureAlgorithm.getAlgorithm(algType);
		if (keys.length == 1) {
			macKey = keys[0].getBytes("UTF-8");
		} else if (keys.length == 2) {
			hexPrivateKey = keys[0];
			appHexPublicKey = keys[1];
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
		while (scanner.hasNext()) {
			String[] pair = scanner.next().split("=", 2);
			params.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		boolean keyed = macKey != null || hexPrivateKey != null;
		boolean valid;
		try {
			valid = !keyed || algorithm.verify(TellevikSignatureAlgorithm.getSignContent(params), "UTF-8", params.get("sign"), macKey, appHexPublicKey);
		} catch (TellevikApiException e) {
			valid = false;
		}
		String answer = valid ? "{\"code\":\"00000\",\"msg\":\"success\",\"data\":" + params.get("biz_content") + "}"
				: "{\"code\":\"40002\",\"msg\":\"invalid sign\"}";
		if (keyed) {
			try {
				answer = answer.substring(0, answer.length() - 1) + ",\"sign\":\"" + algorithm.sign(answer, "UTF-8", macKey, hexPrivateKey, null) + "\"}";
			} catch (TellevikApiException e) {
				throw new IOException(e);
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** args: port [algType [macKey | hexPrivateKey appHexPublicKey]] */
	public static void main(String[] args) throws IOException {
		String[] keys = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[0];
		StubGateway gateway = new StubGateway(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null, keys);
		System.out.println("gateway stand-in listening on http://127.0.0.1:" + gateway.getPort());
	}
}
