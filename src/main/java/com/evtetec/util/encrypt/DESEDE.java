package com.evtetec.util.encrypt;

import com.evtetec.config.ConfigurationInfoFactory;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Triple-DES (ECB, PKCS5 padding) decryption of Base64 text with the key configured as
 * desede.key (24 characters), shared with the SSO partner.
 */
public class DESEDE {
	private static final Logger LOGGER = Logger.getLogger(DESEDE.class);

	/** The plain text, or null when the text cannot be decrypted with the key. */
	public static String decryptIt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			String key = ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("desede").get("key");
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), "UTF-8");
		} catch (Exception e) {
			LOGGER.error("cannot decrypt: " + e.getMessage());
			return null;
		}
	}
}
