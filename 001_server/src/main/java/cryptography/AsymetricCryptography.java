package cryptography;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Klasa služit k asymetrickemu šifrování a k dešifrování do String.<br>
 * Zároveň tato třída slouží k vygenerování klíčů pro komunikaci, kdy každá strana má svůj privátní klíč 
 * a veřejný klíč sdílí skrz funci convertPublicKeyToString() a ten poté
 * používá této třídy k šifrování zpráv. Šifruje pomocí RSA alogirmu o velikosti klíče 2048.<br>
 * Tato třída používá návrh návrhového vzoru singleton, takže singletona lze pouze získat pomocí meotdy getInstance()<br>
 * @see ISymetricCryptography
 *
 */
public class AsymetricCryptography implements IAsymetricCryptography {
	
	//transformace typu "slgoritmus/mod/padding".
	private final String TYP_TRANSFORMATION = "RSA";
	//objekt reprezentující klíč pro asymetrcické šifrování(privátní a publický)
	private KeyPair keyPair;
	
	private Cipher cipher;
	
	private static IAsymetricCryptography instance;
	
	/**
	 * Pomocí této metody získáme objekt (singleton) pro asymetricke šifrování
	 * @return
	 */
	public static IAsymetricCryptography getInstance() {
		if(instance == null)
			instance = new AsymetricCryptography();
		return instance;
	}
	
	/**
	 * privátní konstruktor, aby se vynulovalo použití new
	 */
	private AsymetricCryptography() {
		try {
			cipher = Cipher.getInstance(TYP_TRANSFORMATION);
		}
		catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
			throw new NullPointerException("AsymetricCryptography constructor failed.");
		}
	}
	
	
	/**
	 * Metoda ma na starost vygenerování klíče pro asymetrické šifrování.
	 */
	@Override
	public void generateKeys() {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(TYP_TRANSFORMATION);
			kpg.initialize(2048);
			keyPair = kpg.generateKeyPair();
		} catch (NoSuchAlgorithmException ex) {
			throw new NullPointerException("Generate asymetric keys failed.");
		}
	}
	
	/**
	 * Metoda slouží k  převedení plane textu na přísušný objekt publickeyHost, ten slouží ju ke klíči pro šifrování
	 * @param publicKey (reprezetnuje publickey jako plnatext.)
	 * @return
	 */
	private PublicKey stringToConvertToPublicKey(String publicKey) {
		if(publicKey == null || publicKey == "")
			throw new NullPointerException("PublicKeyHost is not valid.");
		try {
			byte[] data = Base64.getMimeDecoder().decode(publicKey.getBytes("UTF-8"));
			X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
			KeyFactory fact = KeyFactory.getInstance(TYP_TRANSFORMATION);
			return fact.generatePublic(spec);
		}
		catch (InvalidKeySpecException | NoSuchAlgorithmException | UnsupportedEncodingException ex) {
			throw new NullPointerException("Convert string to PublicKey failed.");
		}
	}
	
	
	/**
	 * Metoda s koná konverzní úlohu ,jejím úkolem je převedení metody getPublic() získáváme publickey na plaintext
	 * @return vrací klíč v podobě plnatextu.
	 */
	@Override
	public String convertPublicKeyToString() {
		try {
			if(keyPair == null)
				throw new NullPointerException("Asymetric keyPair is null.");
			return new String(Base64.getMimeEncoder().encode(keyPair.getPublic().getEncoded()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new NullPointerException("Asymetric unsupported encode is null.");
		}
	}
	
	/**
	 * Metoda slouží k dešifrování
	 * @param content (reprezetuje obsah jako plaintext, kdy jmsou osaženy metaznaky posledni řádek se zkíráceným TAGem)
	 * @return
	 */
	@Override
	public String decryptMessage(String content) {
		try {
			if(content == null)
				throw new NullPointerException("Asymetric content is null.");
			if(content == "")
				throw new IllegalStateException("String for decrypt is empty");
			
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content.getBytes("UTF-8"))), "UTF-8");
		} catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException ex) {
			throw new NullPointerException("Asymetric decrypt is failed.");
		}	
	}
	
	
	/**
	 * Metoda slouží k šifrování
	 * @param publicKeyHost (reprezetnuje publickey jako plnatext.)
	 * @param content (reprezetuje obsah jako plaintext, kdy jmsou osaženy metaznaky posledni řádek se zkíráceným TAGem)
	 * @return
	 */
	@Override
	public String encryptMessage(String publicKeyHost, String content) {
		try {
			if(content == null || publicKeyHost == null)
				throw new NullPointerException("Content or publicKeyHost is null.");
			if(content == "")
				throw new IllegalStateException("String for encrypt is empty");
			if(publicKeyHost == "")
				throw new IllegalStateException("Publickey is empty.");
			
			PublicKey publicKey = stringToConvertToPublicKey(publicKeyHost);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return new String(Base64.getMimeEncoder().encode(cipher.doFinal(content.getBytes("UTF-8"))));
		} 
		catch( IllegalBlockSizeException | BadPaddingException | InvalidKeyException | UnsupportedEncodingException ex){
			throw new NullPointerException("Asymetric encrypt is failed.");
		}
	}


	@Override
	public void destroyIAsymetricCryptographySingleton() {
		instance = null;
		cipher = null;
		keyPair = null;
	}
}
