// Stand-in for the Tellevik SDK's TellevikSignatureAlgorithm: the sign rule that the client
// stand-in and the gateway stand-in share.
package com.tellevik.api;

import com.tellevik.api.internal.util.TellevikStringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public enum TellevikSignatureAlgorithm {
	SHA1withRSA("SHA1withRSA"),
	SHA256withRSA("SHA256withRSA"),
	SM3withSM2("SM3withSM2"),
	HMAC_MD5("HMAC-MD5"),
	HMAC_SHA256("HMAC-SHA256"),
	MD5("MD5");

	private static final Provider BC = new BouncyCastleProvider();

	private final String name;

	private TellevikSignatureAlgorithm(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** null for a name that is not known */
	public static TellevikSignatureAlgorithm getAlgorithm(String algType) {
		for (TellevikSignatureAlgorithm algorithm : values()) {
			if (algorithm.name.equals(algType)) {
				return algorithm;
			}
		}
		return null;
	}

	/** The parameters sorted by name as k=v&k=v, sign left out. */
	public static String getSignContent(Map<String, String> params) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				content.append(content.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return content.toString();
	}

	public boolean isMac() {
		return this == HMAC_MD5 || this == HMAC_SHA256 || this == MD5;
	}

	/** Hex sign of content with the MAC key, or with the hex PKCS#8 private key (encrypted when a password is given). */
	public String sign(String content, String charset, byte[] macKey, String hexPrivateKey, String password) throws TellevikApiException {
		try {
			byte[] data = content.getBytes(charset);
			if (this == MD5) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(data);
				return Hex.toHexString(md5.digest(macKey));
			}
			if (isMac()) {
				Mac mac = Mac.getInstance(this == HMAC_MD5 ? "HmacMD5" : "HmacSHA256");
				mac.init(new SecretKeySpec(macKey, mac.getAlgorithm()));
				return Hex.toHexString(mac.doFinal(data));
			}
			byte[] der = Hex.decode(hexPrivateKey);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(der);
			if (TellevikStringUtils.isNotBlank(password)) {
				EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
				keySpec = info.getKeySpec(SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec(password.toCharArray())));
			}
			Signature signature = Signature.getInstance(name, BC);
			signature.initSign(keyFactory().generatePrivate(keySpec));
			signature.update(data);
			return Hex.toHexString(signature.sign());
		} catch (Exception e) {
			throw new TellevikApiException("sign failed: " + name, e);
		}
	}

	/** Checks a hex sign with the MAC key, or with the hex X.509 public key. */
	public boolean verify(String content, String charset, String sign, byte[] macKey, String hexPublicKey) throws TellevikApiException {
		if (isMac()) {
			return sign(content, charset, macKey, null, null).equalsIgnoreCase(sign);
		}
		try {
			Signature signature = Signature.getInstance(name, BC);
			signature.initVerify(keyFactory().generatePublic(new X509EncodedKeySpec(Hex.decode(hexPublicKey))));
			signature.update(content.getBytes(charset));
			return signature.verify(Hex.decode(sign));
		} catch (Exception e) {
			throw new TellevikApiException("verify failed: " + name, e);
		}
	}

	private KeyFactory keyFactory() throws Exception {
		return KeyFactory.getInstance(this == SM3withSM2 ? "EC" : "RSA", BC);
	}
}
