/*
 * Runs DefaultOpenApiRequestClient end to end against a StubGateway, which is started on a local
 * port before each test and stopped after it. Each test builds a client through the builder and
 * sends an EchoRequest carrying BIZ. It then checks the returned code and echoed data, and the
 * request and response bodies the client keeps after a call. The cases are HMAC-SHA256 signing,
 * RSA and SM2 key pairs, an unsigned setup against a keyless gateway, auth tokens, signing without
 * sending, and the messages of failures.
 */
package com.tellevik.openapi;

import com.tellevik.api.TellevikApiException;
import com.tellevik.gateway.StubGateway;
import com.tellevik.openapi.Example.EchoRequest;
import com.tellevik.openapi.internal.DefaultOpenApiRequestClient;
import com.tellevik.openapi.internal.response.OpenApiResponse;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DefaultOpenApiRequestClientTest {
	/**
	 * The business JSON sent by every test. Its space, ampersand and quotes must survive form
	 * encoding, so tests can find it raw in getRequestBody and percent-encoded in
	 * getRealRequestBody.
	 */
	private static final String BIZ = "{\"amount\":12,\"note\":\"a b&c\"}";
	private StubGateway gateway;
	private String url;
	/**
	 * Holds the client of the last call so tests can read its bodies after send returns. Each send
	 * replaces it.
	 */
	private DefaultOpenApiRequestClient<OpenApiResponse<?>, EchoRequest> client;

	@Before
	public void startMacGateway() throws IOException {
		start("HMAC-SHA256", "secret");
	}

	private void start(String algType, String... keys) throws IOException {
		if (gateway != null) {
			gateway.stop();
		}
		// Port 0 lets the server pick one, so url is built from the port the gateway reports.
		gateway = new StubGateway(0, algType, keys);
		url = "http://127.0.0.1:" + gateway.getPort();
	}

	@After
	public void stop() {
		gateway.stop();
	}

	private DefaultOpenApiRequestClient.Builder macClient(String serverUrl, String macKey) {
		return DefaultOpenApiRequestClient.builder(serverUrl, "app1", "HMAC-SHA256").setMacKey(macKey.getBytes());
	}

	/**
	 * Builds a fresh client on each call, so one builder can be sent again with changed settings,
	 * as authTokenIsSentUnlessBlank does.
	 */
	private OpenApiResponse<?> send(DefaultOpenApiRequestClient.Builder builder) {
		client = builder.build();
		return client.requestApi(new EchoRequest(BIZ));
	}

	@Test
	public void macSignedRequestComesBackVerified() {
		OpenApiResponse<?> response = send(macClient(url, "secret"));
		// The echoed data is biz_content parsed as a map, so the note comes back decoded as "a
		// b&c".
		assertEquals("00000", response.getCode());
		assertEquals("a b&c", ((Map<?, ?>) response.getData()).get("note"));
		// getRequestBody shows biz_content unencoded, with method before it and sign after it.
		assertTrue(client.getRequestBody().contains("method=demo.echo&biz_content=" + BIZ + "&sign="));
		// The answer carries a sign field because this gateway was started with a key.
		assertTrue(client.getResponseBody().contains(",\"sign\":\""));
	}

	@Test
	public void privateKeysSignAndPublicKeysVerify() throws Exception {
		// Each pass restarts the gateway with its own private key and the app's public key, while
		// the client gets the app's private key and the server's public key, so each side checks
		// the other's sign.
		for (String algType : new String[] {"SHA256withRSA", "SM3withSM2"}) {
			boolean rsa = algType.endsWith("RSA");
			KeyPair app = keyPair(rsa);
			KeyPair server = keyPair(rsa);
			start(algType, Hex.toHexString(server.getPrivate().getEncoded()), Hex.toHexString(app.getPublic().getEncoded()));
			// the RSA key is a password-protected PKCS#8
			String password = rsa ? "pass" : null;
			byte[] privateKey = app.getPrivate().getEncoded();
			if (rsa) {
				// Wraps the app key as an encrypted PKCS#8 under the password. The cipher's
				// parameters carry the salt and iteration count, which are needed to decrypt it.
				Cipher cipher = Cipher.getInstance("PBEWithSHA1AndDESede");
				cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
						.generateSecret(new PBEKeySpec(password.toCharArray())), new PBEParameterSpec(new byte[8], 1000));
				privateKey = new EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(privateKey)).getEncoded();
			}
			// For SM2 the password is null, so the private key is passed unencrypted.
			assertEquals("00000", send(DefaultOpenApiRequestClient.builder(url, "app1", algType).setHexPrivateKey(Hex.toHexString(privateKey))
					.setPrivateKeyPassword(password).setHexPublicKey(Hex.toHexString(server.getPublic().getEncoded()))).getCode());
		}
	}

	private static KeyPair keyPair(boolean rsa) throws Exception {
		// The BouncyCastle provider supplies the sm2p256v1 curve. RSA keeps the provider's default
		// key size.
		KeyPairGenerator generator = KeyPairGenerator.getInstance(rsa ? "RSA" : "EC", new BouncyCastleProvider());
		if (!rsa) {
			generator.initialize(new ECGenParameterSpec("sm2p256v1"));
		}
		return generator.generateKeyPair();
	}

	@Test
	public void unsignedRequestToKeylessGateway() throws IOException {
		// start(null) binds null to algType and leaves keys empty, so the gateway gets no key.
		start(null);
		// The builder has neither a MAC key nor a private key, and the test expects no sign
		// parameter.
		assertEquals("00000", send(DefaultOpenApiRequestClient.builder(url, "app1", "MD5")).getCode());
		assertFalse(client.getRequestBody().contains("sign="));
	}

	@Test
	public void authTokenIsSentUnlessBlank() {
		DefaultOpenApiRequestClient.Builder builder = macClient(url, "secret").setAuthToken("tok1");
		assertEquals("00000", send(builder).getCode());
		assertTrue(client.getRequestBody().contains("&auth_token=tok1&"));
		// The same builder, now with a blank token, must leave auth_token out of the body
		// entirely.
		send(builder.setAuthToken(" "));
		assertFalse(client.getRequestBody().contains("auth_token"));
	}

	@Test
	public void unsentRequestIsSignedOnly() {
		// nothing listens on port 1: a send would fail
		client = macClient("http://127.0.0.1:1", "secret").build();
		// With false the call returns null without connecting, which is why the unreachable port 1
		// does not fail here.
		assertNull(client.requestApi(new EchoRequest(BIZ), false));
		// getRealRequestBody is the percent-encoded form text, unlike getRequestBody.
		assertTrue(client.getRealRequestBody().contains("biz_content=%7B%22amount%22%3A12") && client.getRealRequestBody().contains("&sign="));
		assertTrue(client.getRequestBody().contains(BIZ));
		// The same client, pointed at the live gateway, must then send successfully.
		client.setServerUrl(url);
		assertEquals("00000", client.requestApi(new EchoRequest(BIZ), true).getCode());
	}

	@Test
	public void failuresNameServerAndApp() {
		try {
			// An unknown algType must fail with a message that names it.
			send(DefaultOpenApiRequestClient.builder(url, "app1", "SHA512"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("unsupported algType:SHA512", e.getMessage());
		}
		// A wrong MAC key against the live gateway and an unreachable port must both give the same
		// message naming serverUrl and appId, with a TellevikApiException as cause.
		for (String serverUrl : new String[] {url, "http://127.0.0.1:1"}) {
			try {
				send(macClient(serverUrl, "wrong"));
				fail();
			} catch (RuntimeException e) {
				assertEquals("request api fail,serverUrl=" + serverUrl + ",appId=app1", e.getMessage());
				assertTrue(e.getCause() instanceof TellevikApiException);
			}
		}
	}
}
