package server;

/**
 * Server v kombinaci s třídou ClientHanlder server slouží ke správě připojených(přijatých handlerů) handlerů a jejich clientů.<br>
 * <br> Prvky budou typu IClientHandler
 * @see IClientHandler
 *
 */
public interface IManazerClientHandlers {
	
	/**
	 * Metoda, která svým způsobem slouží jako dvouúrovňový seznam připojených a přhlášených klietů. Nejprve se handler zaeviduje jako nový klient, který se ještě nepřihlásil případně nezaložil účet. 
	 * Pokud se uživatel úspěšně přihlásí, tak se převede do seznamu handlerů (públně přihlášených)
	 * @param iClientHandler
	 */
	void addClientHandler(IClientHandler iClientHandler);
	
	/**
	 * Metoda která slouží ke převedení handleru z listu běrajících handlerů na přihlášené klienty.
	 * @param iClientHandler
	 */
	void switchClientHandlerActiveToOnline(IClientHandler iClientHandler);
	
	/**
	 * Metoda která slouží k převedení hadleru z listu online uživatelů na běžící handlery.
	 * @param iClientHandler
	 */
	void switchClientHandlerOnlineToActive(IClientHandler iClientHandler);
	
	
	boolean isActiveClientHandler(IClientHandler iClientHandler);
	boolean isOnlineClientHandler(IClientHandler iClientHandler);
	
	
	void removeClientHandlerActive(IClientHandler iClientHandler);
	
	void removeAll();
	
	void destroyIManazerClientHandlerSingleton();

	//získaní seznamu online uživatelů 
	String getListOnlineHost(int id); 
	//získaní seznamu offline uživatelů
	String getListOfflineHost();
	
	/**
	 * Metoda vrací handler přihlášeného uživatele podle jeho id.
	 * @param idUser (represtentuje id clienta kterého hledám)
	 * @return
	 * @throws NullPointerException
	 */
	IClientHandler getOnlineHostHandler(int idUser);
	
	void updateAll(int id, UPDATE_STATUS updateStatus, String content);
}
