package server;

public interface IServer {

	/**
	 * Spustí metodu listenToClients()
	 */
	void onServer();
	
	/**
	 * Metoda restartuje server.
	 */
	void restartServer();
	
	/**
	 * Vypne server a odstraní objekty ManazerCLientHandlers((protože má by ch=t objekt singleton,
	 *  ten se ukončí, poslouchá se handlery a je u každého singletona pro asymetrické šifrování).
	 *  Hlavně handlery jsou socket pripojení.
	 */
	void offServer();
	
	/**
	 * Metoda o kterou se dotážeme serveru a zda je opravdu server spušen.
	 * @return
	 */
	boolean isAliveServer();
}
