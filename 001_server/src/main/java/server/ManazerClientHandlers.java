package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.database.Databse;

/**
 * Třída slouží k tomu aby se udržovaly jednoúrovňové seznamy online hosti, online hosti ale ne kteří ještě nejsou přihlášení, offline hosti (kteří se někdy přihlásili a existují)<br>
 * Používá návhru návhrového vzoru singleton.<br>
 * Nepodléhá komunikaci s daným uživatelem mimo daných listů.
 * Komunikatí přes seznamy včetně správy po na serveru.<br>
 * Podporuje vícevláknový přístup
 * @see IManazerClientHandlers
 */
public class ManazerClientHandlers implements IManazerClientHandlers {

	//seznamy klientů, jeden je rozpracován (USER se ještě nepřihlásil)
	//druhý už jsou USER uživatelé, kteří jsou přihlášení tzn. plnohodnotně využívají aplikaci.
	private Map<Integer, IClientHandler> listClientHandlerOnline;
	private List<IClientHandler> listClientHandlerActive = new ArrayList<>();
	private  static IManazerClientHandlers instance;
	
	/**
	 * Konstruktor vytvoří list rpzidjáných handlerů (v rámci singleton logiky)
	 */
	private ManazerClientHandlers () {
		listClientHandlerOnline = new HashMap<>();
	}
	
	public static IManazerClientHandlers getInstance() {
		if(instance == null)
			instance = new ManazerClientHandlers();
		return instance;
	}
	
	@Override
	public void addClientHandler(IClientHandler clientHandler) {
		if(clientHandler == null)
			throw new NullPointerException("Add IClientHandler is null");
		synchronized (listClientHandlerActive) {
			listClientHandlerActive.add(clientHandler);
		}
	}

	@Override
	public void switchClientHandlerActiveToOnline(IClientHandler clientHandler) {
		if(clientHandler == null)
			throw new NullPointerException("IClientHandler is null");
		synchronized (listClientHandlerActive) {
			int index = listClientHandlerActive.indexOf(clientHandler);
			if(index < 0)
				throw new NullPointerException("Index not found.");
			listClientHandlerActive.remove(index);
		}
		synchronized (listClientHandlerOnline) {
			listClientHandlerOnline.put(clientHandler.getUser().getID(), clientHandler);
		}
	}

	@Override
	public void switchClientHandlerOnlineToActive(IClientHandler clientHandler) {
		if(clientHandler == null)
			throw new NullPointerException("IClientHandler is null");
		synchronized (listClientHandlerOnline) {
			if(listClientHandlerOnline.remove(clientHandler.getUser().getID(), clientHandler)  == false)
				throw new NullPointerException("Handler not found.");
		}
		synchronized (listClientHandlerActive) {
			listClientHandlerActive.add(clientHandler);
		}
	}
	
	@Override
	public void removeClientHandlerActive(IClientHandler clientHandler) {
		if(clientHandler == null)
			throw new NullPointerException("IClientHandler is null");
		boolean result;
		
		synchronized (listClientHandlerActive) {
			result = listClientHandlerActive.remove(clientHandler);
		}
		if(result == false)
			throw new NullPointerException("Handler is not found.");
	}

	@Override
	public void removeAll() {
		if(listClientHandlerActive == null || listClientHandlerOnline == null)
			throw new NullPointerException("List online or offline is null");
		synchronized (listClientHandlerActive) {
			listClientHandlerActive.clear();
		}
		synchronized (listClientHandlerOnline) {
			listClientHandlerOnline.clear();
		}
	}

	@Override
	public void destroyIManazerClientHandlerSingleton() {
		removeAll();
		listClientHandlerActive = null;
		listClientHandlerOnline = null;
		instance = null;
	}

	@Override
	public boolean isActiveClientHandler(IClientHandler clientHandler) {
		if(clientHandler == null)
			throw new NullPointerException("IClientHandler is null");
		if(listClientHandlerOnline == null)
			throw new NullPointerException("ListClientHandlerActive is null");
		synchronized (listClientHandlerActive) {
			return listClientHandlerActive.contains(clientHandler);
		}
	}

	@Override
	public synchronized boolean isOnlineClientHandler(IClientHandler clientHandler) {
		if(clientHandler == null)
			throw new NullPointerException("IClientHandler is null");
		if(listClientHandlerOnline == null)
			throw new NullPointerException("ListClientHandlerOnline is null");
	
		synchronized (listClientHandlerOnline) {
			//zkontroluji zda seznam obsahuje id uživatele handleru
			return listClientHandlerOnline.containsKey(clientHandler.getUser().getID());
		}
	}

	/**
	 * Metoda slouží ke získání řetězce ze seznamu přihlášených handlerů, mimo uživatele s daným id.
	 * @return
	 */
	@Override
	public String getListOnlineHost(int id) {
		StringBuilder builder = new StringBuilder();
		synchronized (listClientHandlerOnline) {
			if(listClientHandlerOnline.isEmpty())
				return "EMPTY";
			for(Map.Entry<Integer, IClientHandler> entry : listClientHandlerOnline.entrySet()) {
				if(entry.getValue().getUser().getID() == id)
					continue;
				builder.append("USER" + System.lineSeparator());
				builder.append(entry.getValue().getUser().toString());
			}
			return builder.toString();
		}
	}

	@Override
	public String getListOfflineHost() {
		StringBuilder builder = new StringBuilder();
		synchronized (listClientHandlerOnline) {
			Map<Integer, User> map = Databse.getListHost();
			for(Map.Entry<Integer, User> entry : map.entrySet()) {
				//pokud online seznam obsahuje dané userválídní id tak je tento user already online
				if(listClientHandlerOnline.containsKey(entry.getKey()))
					continue;
				else {
					//vkládá do message user a jeho data
					builder.append("USER" + System.lineSeparator());
					builder.append(entry.getValue().toString());
				}
			}
			return builder.toString();
		}
	}

	@Override
	public IClientHandler getOnlineHostHandler(int idUser) {
		if(idUser < 1)
			throw new NullPointerException("ID bad range.");
		synchronized (listClientHandlerOnline) {
			return listClientHandlerOnline.get(idUser);
		}	
	}
	
	@Override
	public void updateAll(int id, UPDATE_STATUS status, String content) {
		if(content == "" || content == null)
			throw new NullPointerException("Content is null or empty");
		synchronized (listClientHandlerOnline) {
			for(Map.Entry<Integer, IClientHandler> entry : listClientHandlerOnline.entrySet()) {
				//samotnému uživateli s daným id se zpráva neposílá
				if(entry.getKey().intValue() == id)
					continue;
				//pošle změny daného uživatele k ostatní hostům
				entry.getValue().sendMessages(2, TYPE_REQUEST.UPDATE_HOST_STATUS, content);
			}
		}
	}
}
