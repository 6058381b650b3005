/*
 * Entry point that starts a server listening on port 4848.
 */
package server;

public class Main {
	public static void main(String[] args) {
		IServer server = new Server(4848);
		server.onServer();
	}

}
