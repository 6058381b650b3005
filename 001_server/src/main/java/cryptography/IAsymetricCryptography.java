package cryptography;

/**
 * Definuje objekt, který slouží k šifrování pomocí asymetrického šifrování a k dešifrování
 *
 */
public interface IAsymetricCryptography {
	void generateKeys();
	
	String convertPublicKeyToString();
	
	String decryptMessage(String content);
	
	String encryptMessage(String publicKeyHost, String content);
	
	void destroyIAsymetricCryptographySingleton();

}
