package server;

/**
 * Definuje objekt, který je reprezentantem klienta na staně serveru.<br>
 * Třída by měla obslouhovat každého klienta vesrtvem listenToCliens().
 * Při poslouchání požadavků by vákno mělo poslouchat danému uživateli a řešit požadavky.
 *
 */
public interface IClientHandler {

	/**
	 * Metoda, která slouží k odeslání zpráv k druhé straně. Podle číslo(ID) typu kryptografie zprávu obsloužíme.<br>
	 * @param type_cryptography (volíme z rozmezí 0-2 para. NO_CRYPT, ASYM_CRYPT, SYM_CRYPT) číslo kryptografie které použít
	 * @param type_request (volíme z typů, tedy klíčů v enum třídě TYPE_REQUEST)
	 * @param content (řětězec znaků, které se přidají za TYP)
	 */
	void sendMessages(int type_cryptography, TYPE_REQUEST type_request, String content);
	
	void startListenToClient();
	
	void closeClientHandler();
	
	User getUser();
	
	void setUser(User user);
	
	void setPublicKeyHost(String keyHost);
	
	String getSecretKey();
	
	void generateSecretKey();
}
