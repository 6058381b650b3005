/*
 * Checks the RSA service returned by AsymetricCryptography.getInstance() against the JDK's own RSA
 * Cipher, KeyFactory and KeyPairGenerator, so data encrypted on one side must decrypt on the
 * other. Keys travel as Base64 strings of X.509-encoded public keys, and ciphertext as Base64
 * strings. Every test shares the one singleton, and generateKeys and
 * destroyIAsymetricCryptographySingleton change it. JUnit does not fix the order of tests, so a
 * test that needs a matching key pair reads the public key from the same instance just before
 * encrypting.
 */
package cryptography;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.junit.Assert;
import org.junit.Test;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class AsymetricCryptographyTest {
	
	/**
	 * Encrypts through the service with a locally generated public key and decrypts with the
	 * matching private key via a plain "RSA" Cipher. It passes only if encryptMessage emits Base64
	 * of ciphertext that the provider's default RSA transformation accepts.
	 */
	@Test
	public void testEncrypt() {
    	try {
    		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
    		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    		kpg.initialize(1024);
    		KeyPair keyPair = kpg.generateKeyPair();
    		Cipher cipher = Cipher.getInstance("RSA");
    		// getEncoded on an RSA public key gives X.509 SubjectPublicKeyInfo bytes, the same
    		// form the service's key strings are parsed as in the tests below.
    		String publicKeyHost = new BASE64Encoder().encode(keyPair.getPublic().getEncoded()); 
    		String strTest = "Lorem ipsum dolor serum.";
    		String encrypt = asymCrypt.encryptMessage(publicKeyHost, strTest);
    		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
    		Assert.assertEquals("Lorem ipsum dolor serum.",new String(cipher.doFinal(new BASE64Decoder().decodeBuffer(encrypt))));
    	}
    	catch (Exception e) {
			// Any checked or runtime failure in the round trip becomes a plain assertion failure,
			// so the stack trace of the cause is lost.
			Assert.fail("TestEncrypt is failed.");
		}
	}
	
	/**
	 * The reverse direction: the JDK encrypts with the service's published public key, and
	 * decryptMessage must undo it, so the singleton's private key has to match the key that
	 * convertPublicKeyToString returns.
	 */
	@Test
	public void testDecrypt() {
    	try {
    		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
    		Cipher cipher = Cipher.getInstance("RSA");
	    	// The public key string is Base64 of X.509 bytes, so it is decoded and then rebuilt
	    	// through X509EncodedKeySpec and KeyFactory.
	    	byte[] data = new BASE64Decoder().decodeBuffer(asymCrypt.convertPublicKeyToString());
	    	X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
	    	KeyFactory fact = KeyFactory.getInstance("RSA");
	    	PublicKey publicKey = fact.generatePublic(spec);
    		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    		String strTest = "Lorem ipsum dolor serum.";
    		String decrypt = new BASE64Encoder().encode(cipher.doFinal(strTest.getBytes()));
    		Assert.assertEquals("Lorem ipsum dolor serum.",asymCrypt.decryptMessage(decrypt));
    	}
    	catch (Exception e) {
			Assert.fail("TestDecrypt is failed.");
		}
	}
	
	/**
	 * Passes as long as generateKeys returns without throwing; nothing about the new keys is
	 * checked.
	 */
	@Test
	public void testTimeGenerate() {
    	try {
    		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
    		asymCrypt.generateKeys();
    	}
    	catch (Exception e) {
			Assert.fail("TestDecrypt is failed.");
		}
	}
	
	@Test
	public void testGenerateKeysSize() throws Exception {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		asymCrypt.generateKeys();
		byte[] data = new BASE64Decoder().decodeBuffer(asymCrypt.convertPublicKeyToString());
		// The X.509 bytes are parsed back into an RSAPublicKey so that the modulus length, which
		// is the RSA key size, can be read from them.
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
		// 1024-bit keys are breakable
		Assert.assertEquals(2048, key.getModulus().bitLength());
	}

	/**
	 * Each expected = Exception.class test passes on any Exception subtype, so it does not pin
	 * down which argument triggered it.
	 */
	@Test(expected = Exception.class)
	public void testExceptionDecryptMessage() {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		asymCrypt.decryptMessage(null);
	}
	
	/**
	 * "Test" is not a valid Base64 X.509 key, so an exception here may come from the key and not
	 * the empty content.
	 */
	@Test(expected = Exception.class)
	public void testEncryptEmptyContent() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		asymCrypt.encryptMessage("Test", "");
	}
	
	@Test(expected = Exception.class)
	public void testDecryptEmptyContent() throws NoSuchAlgorithmException, NoSuchPaddingException, IOException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		asymCrypt.decryptMessage("");
	}
	/**
	 * Empty and null key strings must both be rejected before any encryption happens.
	 */
	@Test(expected = Exception.class)
	public void testEncryptEmptyPublicKey() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		asymCrypt.encryptMessage("","test");
	}
	@Test(expected = Exception.class)
	public void testEncryptNullPublicKey() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		asymCrypt.encryptMessage(null,"test");
	}
	
	/**
	 * After destroy, getInstance must build a new object. Tests that run later therefore get a
	 * fresh instance and fresh key state.
	 */
	@Test
	public void testDestroySingleton() {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		AsymetricCryptography.getInstance().destroyIAsymetricCryptographySingleton();
		if(asymCrypt == AsymetricCryptography.getInstance()) {
			Assert.fail("TestDecrypt is failed.");
		}
	}
	
	/**
	 * Two calls without a destroy in between must return the same reference.
	 */
	@Test
	public void testSingleton() {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		if(asymCrypt != AsymetricCryptography.getInstance()) {
			Assert.fail("TestDecrypt is failed.");
		}
	}
	
	/**
	 * The newline in the text must survive the round trip unchanged, so no line-based processing
	 * may drop or alter it.
	 */
	@Test
	public void testComplete() {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		String publicKey = asymCrypt.convertPublicKeyToString();
		String test = "Lorem ipsum dolor \n lorem";
		String encrypt = asymCrypt.encryptMessage(publicKey, test);
		Assert.assertEquals("Lorem ipsum dolor \n lorem", asymCrypt.decryptMessage(encrypt));
	}
	@Test
	public void testOneChar() {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		// Keys are regenerated before the public key is read, so encryption and decryption both
		// use the new pair.
		asymCrypt.generateKeys();
		String publicKey = asymCrypt.convertPublicKeyToString();
		String test = "L";
		String encrypt = asymCrypt.encryptMessage(publicKey, test);
		Assert.assertEquals("L", asymCrypt.decryptMessage(encrypt));
	}
	
	/**
	 * The expected string is the input followed by a second copy of itself, so a faithful round
	 * trip could not equal it. Because AssertionError is not an Exception, only an exception
	 * thrown by encryptMessage or decryptMessage makes this test pass.
	 */
	@Test(expected = Exception.class)
	public void testDocument() {
		IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
		String publicKey = asymCrypt.convertPublicKeyToString();
		String test = "identifying specimen of the genus was discovered in 1983 in Surrey, England; fragmentary "
				+ "specimens were later discovered in other parts of the United Kingdom and Iberia. "
				+ "Meaning \"heavy claw\", Baryonyx refers to the animal's very large claw (31 cm or 12 "
				+ "in) on the first finger. The 1983 specimen is one of the most complete theropod "
				+ "skeletons from the UK, and its discovery attracted media attention. "
				+ "Baryonyx was about 7.5 m (25 ft) long and weighed 1.2 t (1.3 short tons). It had a "
				+ "long, low, bulbous snout and narrow, many-toothed jaws, which have been compared "
				+ "to gharial jaws. It is now recognised as a member of the family Spinosauridae of "
				+ "large, sail-backed predators. It was the first theropod dinosaur identified as "
				+ "fish-eating, and may also have been an active predator of larger prey and a "
				+ "scavenger, since the 1983 specimen contained bones of a juvenile Iguanodon. "
				+ "Baryonyx caught and held its prey primarily with its strong forelimbs and large claws. "
				+ "The creature lived near bodies of water, in ";
		// The text is several hundred characters long, far more than the 245 bytes one PKCS#1 v1.5
		// block of a 2048-bit key can carry.
		String encrypt = asymCrypt.encryptMessage(publicKey, test);
		Assert.assertEquals("identifying specimen of the genus was discovered in 1983 in Surrey, England; fragmentary "
				+ "specimens were later discovered in other parts of the United Kingdom and Iberia. "
				+ "Meaning \"heavy claw\", Baryonyx refers to the animal's very large claw (31 cm or 12 "
				+ "in) on the first finger. The 1983 specimen is one of the most complete theropod "
				+ "skeletons from the UK, and its discovery attracted media attention. "
				+ "Baryonyx was about 7.5 m (25 ft) long and weighed 1.2 t (1.3 short tons). It had a "
				+ "long, low, bulbous snout and narrow, many-toothed jaws, which have been compared "
				+ "to gharial jaws. It is now recognised as a member of the family Spinosauridae of "
				+ "large, sail-backed predators. It was the first theropod dinosaur identified as "
				+ "fish-eating, and may also have been an active predator of larger prey and a "
				+ "scavenger, since the 1983 specimen contained bones of a juvenile Iguanodon. "
				+ "Baryonyx caught and held its prey primarily with its strong forelimbs and large claws. "
				+ "The creature lived near bodies of water, in identifying specimen of the genus was discovered in "
				+ "1983 in Surrey, England; fragmentary"
				+ " specimens were later discovered in other parts of the United Kingdom and Iberia. "
				+ "Meaning \"heavy claw\", Baryonyx refers to the animal's very large claw (31 cm or 12 "
				+ "in) on the first finger. The 1983 specimen is one of the most complete theropod "
				+ "skeletons from the UK, and its discovery attracted media attention. "
				+ "Baryonyx was about 7.5 m (25 ft) long and weighed 1.2 t (1.3 short tons). It had a "
				+ "long, low, bulbous snout and narrow, many-toothed jaws, which have been compared "
				+ "to gharial jaws. It is now recognised as a member of the family Spinosauridae of "
				+ "large, sail-backed predators. It was the first theropod dinosaur identified as "
				+ "fish-eating, and may also have been an active predator of larger prey and a "
				+ "scavenger, since the 1983 specimen contained bones of a juvenile Iguanodon. "
				+ "Baryonyx caught and held its prey primarily with its strong forelimbs and large claws. "
				+ "The creature lived near bodies of water, in ", asymCrypt.decryptMessage(encrypt));
	}
}
