package server;

import cryptography.AsymetricCryptography;
import cryptography.IAsymetricCryptography;
import cryptography.ISymetricCryptography;
import cryptography.SymetricCryptography;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Tato třída je založena na protokolu.
 * Vždy když chce stranak akci a odesílá větu tak ma tuto větu zabalit mezi znaky <C> a </C>.<br>
 * Třída reprezentuje obsluhovač jedného klienta.
 * Tento objekt vytvoří každý přijatý klinet a slouží ke komunikaci s klientem.<br>
 * Se sestavení připojení klienta je zároveň vygenerován asymetrický klíč, ten je useru poslán a umožnuj ti hosutupsuje komunitkaci pomocý symetrického klíče.<br>
 * Každá strana tyhne společný klíč (při komunikaci je existuje obousměrná komunikace (obě strany šifrují))<br>
 * Běží samostatné vlákno, které čeká na příchozí požadavky a ty nahlašuje serveru.<br>
 * Pomocí této třídy může server komunnikovat s danou jednu stranou.
 * @see IClientHandler
 */
class ClientHandler implements IClientHandler {
	private final String CONTENT = "<C>";
	private final String END_CONTENT = "</C>";
	private final int NO_CRYPT = 0;
	private final int ASYM_CRYPT = 1;
	private final int SYM_CRYPT = 2;
	
	//příznak běhu vlákna naslouchajícího klientovi
	private boolean clientHandlerAlive = true;
	private String publicKeyHost;
	//držák user clienta připojeného přes tuto instanci tohoto objketu (null pokud není přihlášen)
	private User userHost;
	
	//datové proudy pro komunikaci s klientem
	private BufferedReader inputStream;
	private BufferedWriter outputStream;
	//objekty k šifrování
	private IAsymetricCryptography asymCrypt;
	private ISymetricCryptography symCrypt;
	
	//vlákno které slouží k listování při interaci s klientem
	private Thread threadForListenToClient;

	/**
	 * Konstruktor pro vytvoření obulhovače klienta.
	 * @param input
	 * @param output
	 */
	public ClientHandler(InputStream input, OutputStream output) {
		if(input != null && output != null) {
			inputStream =  new BufferedReader(new InputStreamReader(input));
			outputStream = new BufferedWriter(new OutputStreamWriter(output));
			asymCrypt = AsymetricCryptography.getInstance();
			symCrypt = new SymetricCryptography();
			ManazerClientHandlers.getInstance().addClientHandler(this);
		}
		else
			throw new NullPointerException("Input or outpu stream is null.");
	}
	
	/**
	 * Metoda, která slouží k odeslání zpráv k druhé straně. Podle číslo(ID) typu kryptografie zprávu obsloužíme.<br>
	 * Zpráva má řádky: číslo kryptografie, TYPE, <C>, obsah, </C>.
	 * @param type_cryptography (volíme z rozmezí 0-2 para. NO_CRYPT, ASYM_CRYPT, SYM_CRYPT) číslo kryptografie které použít
	 * @param type_request (volíme z typů, tedy klíčů v enum třídě TYPE_REQUEST)
	 * @param content (řětězec znaků, které se přidají za TYP)
	 */
	@Override
	public void sendMessages(int type_cryptography, TYPE_REQUEST type_request, String content) {
		 String endLine = System.lineSeparator();
		 if(type_request == null)
			 throw new NullPointerException("TYPE_REQUEST is null.");
		 if(content == null || content.equals(""))
			 throw new NullPointerException("Content is null or empty.");
		 switch(type_cryptography) {
			 case NO_CRYPT:
				 try {
					 outputStream.append(NO_CRYPT + endLine);
					 outputStream.append(type_request.toString() + endLine);
					 outputStream.append(CONTENT + endLine);
					 outputStream.append(content.trim() + endLine);
					 outputStream.append(END_CONTENT + endLine);
					 outputStream.flush();
				 }
				 catch (IOException ex) {
					 throw new NullPointerException("SendMessage(without cipher) is failed.");
				 }
				 break;
			 case ASYM_CRYPT:
				 try {
					 //zašifruji první řádek s Typem a obsahem a odesílám
					 outputStream.append(ASYM_CRYPT + endLine);
					 outputStream.append(asymCrypt.encryptMessage(publicKeyHost, type_request.toString()) + endLine);
					 outputStream.append(CONTENT + endLine);
					 outputStream.append(asymCrypt.encryptMessage(publicKeyHost, content.trim()) + endLine);
					 outputStream.append(END_CONTENT + endLine);
					 outputStream.flush();
				 }
				 catch (IOException ex) {
					 throw new NullPointerException("SendMessage(with asymetric cipher) is failed.");
				 }
				 break;
			 case SYM_CRYPT:
				 try {
					 //zašifruji první řádek s Typem a obsahem a odesílám
					 outputStream.append(SYM_CRYPT + endLine);
					 outputStream.append(symCrypt.encryptMessage(type_request.toString()) + endLine);
					 outputStream.append(CONTENT + endLine);
					 outputStream.append(symCrypt.encryptMessage(content.trim()) + endLine);
					 outputStream.append(END_CONTENT + endLine);
					 outputStream.flush();
				 }
				 catch (IOException ex) {
					 throw new NullPointerException("SendMessage(with symetric cipher) is failed.");
				 }
				 break;
			 default:
				 throw new IllegalArgumentException("Out range cryptography.");
					 
		 }
	}
	
	/**
	 * Metoda na získání heče z inputstreamu, každý řádek kromě posledního, tedy s obsahem, se ukládá a ve vysledku vráti konečne skládaný STring
	 * @param tag (reprezetnuje tag obalující obsah zprávy)
	 * @return
	 */
	private String readStringFromInputStream(String tag) {
		try {
			StringBuilder contentBuilder = new StringBuilder();
			String breakString;									
			while((breakString = inputStream.readLine()).contains(tag) == false) 
				//vytváří řádek s obsahem
				contentBuilder.append(breakString).append(System.lineSeparator());
			//delete last line
			contentBuilder.delete(contentBuilder.lastIndexOf(System.lineSeparator()), contentBuilder.length());
			String content = contentBuilder.toString();
			
			if(content == null || content == "")
				throw new NullPointerException("Content is null or empty");
			
			return content;
		}
		catch (IOException ex) {
			throw new NullPointerException("Failed redLine().");
		}
	}
	
	/**
	 * Metoda převezme data z input stremu převede zprávu na klíčové slovo(typ) a budete zpracovra.
	 * Přiklad jak přichází data bez šifrování (posílá se pulickey od klients)
	 * 0
	 * ASYM_CRYPT
	 * <C>
	 * knasakofiofkoiSpfSkpok
	 * </C>
	 */
	private void parserRequest() {
		try {
			String firstLine = inputStream.readLine();
			if(firstLine == null)
				throw new NullPointerException("Null pointer exception");
			
			int typeCryptography = Character.getNumericValue(firstLine.charAt(0));
			if(typeCryptography < NO_CRYPT || typeCryptography > SYM_CRYPT)
				throw new NullPointerException("Bad typecryptography.");
			String typeR =  readStringFromInputStream(CONTENT);
			String content = readStringFromInputStream(END_CONTENT);
			
			switch(typeCryptography) {
				case NO_CRYPT:
					TYPE_REQUEST typeRequest = TYPE_REQUEST.valueOf(typeR);				
					switch(typeRequest) {
						case ASYM_CRYPT:
							typeRequest.process(content, this);
							break;
						default:
							throw new IllegalArgumentException("Unsupported TYPE_REQUEST.");
					}
					break;
				case SYM_CRYPT:
					String typeRdecrypt =  symCrypt.decryptMessage(typeR);
					String contentDecrypt = symCrypt.decryptMessage(content);
					TYPE_REQUEST typeRequest2 = TYPE_REQUEST.valueOf(typeRdecrypt);				
					switch(typeRequest2) {
						case SYM_CRYPT:
							typeRequest2.process(contentDecrypt, this);
							break;
						case LOGIN:
							typeRequest2.process(contentDecrypt, this);
							break;
						case LOGOUT:
							typeRequest2.process(contentDecrypt, this);
							break;
						case CLOSE_CONNECTION:
							typeRequest2.process(contentDecrypt, this);
							break;
						case LIST_ONLINEHOST:
							typeRequest2.process(contentDecrypt, this);
							break;
						case LIST_OFFLINEHOST:
							typeRequest2.process(contentDecrypt, this);
							break;
						case UPDATE_HOST_STATUS:
							typeRequest2.process(contentDecrypt, this);
							break;
						case MESSAGE:
							typeRequest2.process(contentDecrypt, this);
							break;
						default:
							throw new IllegalArgumentException("Unsupported TYPE_REQUEST.");
					}
					break;
				default:
					throw new IllegalArgumentException("Out range cryptography.");
			}
		}
		catch (IOException ex) {
			throw new NullPointerException("Parser request failed.");
		}
	}
	
	
	/**
	 * Metoda pro ukončení handleru.
	 * Handler zastaví průchod a poté změní Boolean hodnotu proto aby se ukončil s vláknem v metodě startListenToCliens().
	 * Dále by měl handler z mánazeru <i>ManazerCLientHandlers</i> odstranit daného klienta a zavřít komunikaci s klientem.
	 */
	@Override
	public void closeClientHandler() {
		try {
			clientHandlerAlive = false;
			if(inputStream != null)
				inputStream.close();
			if(outputStream!= null)
				outputStream.close();
			if(userHost != null)
				throw new NullPointerException("User is not logout.");
			ManazerClientHandlers.getInstance().removeClientHandlerActive(this);
		}
		catch(IOException ex) {
			throw new NullPointerException("Close client handler failed.");
		}
	}

	
	@Override
	public User getUser() {
		return userHost;
	}

	@Override
	public void setPublicKeyHost(String keyHost) {
		if(keyHost == null)
			throw new NullPointerException("Public key host is null.");
		publicKeyHost = keyHost;
	}

	
	@Override
	public void startListenToClient() {
		//vytvoření vlákna v rámci anonymní vnitřní třídy, nikolio zbytečně do dalšího souboru vlákno
		threadForListenToClient = new Thread () {
			@Override
			public void run() {
				try {
					while(clientHandlerAlive == true)
						parserRequest();
				}
				catch(RuntimeException ex) {
					//klient se odpojil nebo poslal chybný požadavek: uživatel se odhlásí a handler se uzavře
					try {
						if(userHost != null)
							TYPE_REQUEST.LOGOUT.process("EMPTY", ClientHandler.this);
					}
					finally {
						closeClientHandler();
					}
				}
			}
		};
		threadForListenToClient.start();
	}

	
	@Override
	public String getSecretKey() {
		return symCrypt.convertSecretKeyToString();
	}

	
	@Override
	public void generateSecretKey() {
		symCrypt.generateSecretKey();
	}

	@Override
	public void setUser(User user) {
		userHost = user;
	}

}
