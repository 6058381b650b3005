package cryptography;

/**
 * Definuje objekt, který slouží k šifrování pomocí symetrického šifrování a k dešifrování
 *
 */
public interface ISymetricCryptography {
	
	String decryptMessage(String content);
	
	String encryptMessage(String content);

	String convertSecretKeyToString();
	
	void generateSecretKey();
	
	void setSecretKey(String secretKey);
}
