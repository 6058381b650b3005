/*
 * Encrypts and decrypts text with a single AES key held by the instance. A key must exist first,
 * either randomly generated as 128 bits or set from Base64 text such as another instance's
 * convertSecretKeyToString output. Each call re-initialises the shared Cipher. Ciphertext travels
 * as MIME Base64 text, and plaintext is UTF-8.
 */
package cryptography;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symetricke sifrovani a desifrovani zprav pomoci AES s klicem o velikosti 128 bitu.
 *
 */
public class SymetricCryptography implements ISymetricCryptography {
	private SecretKey secretKey;
	private Cipher cipher;
	
	public SymetricCryptography() {
		try {
			// Plain "AES" leaves the mode and padding to the provider default, so both peers must
			// resolve the same transformation for their ciphertexts to match.
			cipher = Cipher.getInstance("AES");			
		} 
		catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
			throw new NullPointerException("SymetricCryptography constructor failed.");
		}
	}
	
	@Override
	public String decryptMessage(String content) {
		if(secretKey == null)
			throw new NullPointerException("SecretKey is null.");
		
		if(content == null)
			throw new NullPointerException("Content is null.");
		if(content == "")
			throw new NullPointerException("Content is empty.");
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// The MIME decoder skips the line separators that the MIME encoder inserts every 76
			// characters, so multi-line ciphertext still decodes. A wrong key or altered data
			// surfaces as a NullPointerException.
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8);
		} catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
			throw new NullPointerException("SymetricCryptography decrypt failed.");
		}		
	}

	@Override
	public String encryptMessage(String content) {
		if(secretKey == null)
			throw new NullPointerException("SecretKey is null.");
		
		if(content == null)
			throw new NullPointerException("Content is null.");
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return new String(Base64.getMimeEncoder().encode(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8))));
		} catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
			throw new NullPointerException("SymetricCryptography encrypt failed.");
		}		
	}

	@Override
	public String convertSecretKeyToString() {
		if(secretKey == null)
			throw new NullPointerException("SecretKey is null.");	
		// A 16-byte key encodes to 24 Base64 characters, which is under the 76-character MIME line
		// limit, so the text has no line breaks and setSecretKey's basic decoder accepts it.
		return new String(Base64.getMimeEncoder().encode(secretKey.getEncoded()));
	}

	@Override
	public void setSecretKey(String secretKey) {
		if(secretKey == null)
			throw new NullPointerException("SecretKey is null.");
		byte[] decodedKey = Base64.getDecoder().decode(secretKey);
        // The key length comes from the decoded bytes, so 16 bytes yields AES-128.
        this.secretKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
	}

	@Override
	public void generateSecretKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
		    generator.init(128);
		    secretKey = generator.generateKey();
		} catch(NoSuchAlgorithmException ex){
			throw new NullPointerException("Generate key is failed.");
		}
	}
}
