/*
 * Checks the AES service SymetricCryptography against the JDK "AES" Cipher with 128-bit keys. Keys
 * move through setSecretKey and convertSecretKeyToString as basic Base64 strings, and ciphertext
 * moves as Base64 text. Each test builds its own instance, so no state is shared between tests.
 */
package cryptography;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.junit.Assert;
import org.junit.Test;

public class SymetricCryptographyTest {
	 @Test
	  public void testDecryptMessage() throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		 ISymetricCryptography symCrypt = new SymetricCryptography();
	    KeyGenerator generator = KeyGenerator.getInstance("AES");
	    generator.init(128);
	    SecretKey key = generator.generateKey();
	    
	    Cipher cipher = Cipher.getInstance("AES");
	    
	    String testString = "Lorem ipsum dolor amer.";
	    
	    cipher.init(Cipher.ENCRYPT_MODE,key);
	    // A 128-bit key is 16 bytes, which encodes to 24 Base64 characters ending in "==".
	    String stringKey = Base64.getEncoder().encodeToString(key.getEncoded());
	    symCrypt.setSecretKey(stringKey);
	    // With the provider's default padding, the 23-byte text pads to two 16-byte blocks, giving
	    // 32 bytes of ciphertext and 44 MIME Base64 characters. That is under the 76-character
	    // MIME line length, so no line break is inserted.
	    String encryptText = new String(Base64.getMimeEncoder().encode(cipher.doFinal(testString.getBytes())));
	    String decryptText = symCrypt.decryptMessage(encryptText);
	    
	    Assert.assertEquals("Lorem ipsum dolor amer.", decryptText);
	  }
	 
	 /**
	  * Passes as long as generateSecretKey returns without throwing.
	  */
	 @Test
	  public void testTimeGenerateSymCryptography(){
		 ISymetricCryptography symCrypt = new SymetricCryptography();
	    symCrypt.generateSecretKey();
	  }
	 
	 @Test
	  public void testEncryptMessage() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
	    ISymetricCryptography symCrypt = new SymetricCryptography();
	    KeyGenerator generator = KeyGenerator.getInstance("AES");
	    generator.init(128);
	    SecretKey key = generator.generateKey();
	    
	    Cipher cipher = Cipher.getInstance("AES");
	    
	    String testString = "Lorem ipsum dolor amer.";
	    
	    cipher.init(Cipher.DECRYPT_MODE,key);
	    String stringKey = Base64.getEncoder().encodeToString(key.getEncoded());
	    symCrypt.setSecretKey(stringKey);
	    String encryptText = symCrypt.encryptMessage(testString);
	    // The MIME decoder skips line separators, so the service may return either plain or
	    // line-wrapped Base64.
	    String decryptText = new String(cipher.doFinal(Base64.getMimeDecoder().decode(encryptText.getBytes())));
	    
	    Assert.assertEquals("Lorem ipsum dolor amer.", decryptText);
	  }
	 
	 @Test
	  public void testSecretKeyConvertAndBack() throws NoSuchAlgorithmException{
	    KeyGenerator generator = KeyGenerator.getInstance("AES");
	    generator.init(128);
	    SecretKey key = generator.generateKey();
	    
	    ISymetricCryptography symCrypt = new SymetricCryptography();
	    String keyStr = Base64.getEncoder().encodeToString(key.getEncoded());
	    symCrypt.setSecretKey(keyStr);
	    String keyBackStr = symCrypt.convertSecretKeyToString();
	    // The strings must match exactly, so convertSecretKeyToString has to emit basic Base64
	    // with padding and without line breaks.
	    Assert.assertEquals(keyStr,keyBackStr);
	  }
	 
	 @Test(expected = Exception.class)
	  public void testExceptionDecryptMessage() {
	    ISymetricCryptography symCrypt = new SymetricCryptography();
	    symCrypt.decryptMessage(null);
	  }
	 
	@Test(expected = Exception.class)
	public void testExceptionEncryptMessage() {
		ISymetricCryptography symCrypt = new SymetricCryptography();
	    symCrypt.encryptMessage(null);
	}

	@Test(expected = Exception.class)
	public void testNullSecretKey() {
		ISymetricCryptography symCrypt = new SymetricCryptography();
	    symCrypt.setSecretKey(null);
	}

	/**
	 * Converting before any key is set or generated must throw.
	 */
	@Test(expected = Exception.class)
	public void testNoSetKey() {
		ISymetricCryptography symCrypt = new SymetricCryptography();
	    symCrypt.convertSecretKeyToString();
	}
}
