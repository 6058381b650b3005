package server;

import cryptography.AsymetricCryptography;
import cryptography.IAsymetricCryptography;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import logger.LOG_LEVEL;
import logger.LoggerServer;

/**
 * Implementation IServer.
 *
 * @see IServer
 *
 */
public class Server implements IServer {

    private ServerSocket serverSocket;
    private final int PORT;
    private boolean serverAlive = true;
    private LoggerServer logger;
    private IManazerClientHandlers manazerClientHandlers;
    private IAsymetricCryptography asymCrypt;
    private Thread mainThread;

    public Server(int port) {
        this.PORT = port;
        this.manazerClientHandlers = ManazerClientHandlers.getInstance();
    }

    /**
     * Create thread for cycly loop. When value true. If client connect then
     * generate encryption key and start listening to the client. Then send
     * first request for comuncation. Comunication is assimetric encryption.
     */
    private void waitForConnectClient() {
        try {
            mainThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        while (serverAlive) {
                            Socket clientSocket = serverSocket.accept();
                            Thread acceptThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (clientSocket != null) {
                                            IClientHandler clientHandler = new ClientHandler(clientSocket.getInputStream(), clientSocket.getOutputStream());
                                            clientHandler.generateSecretKey();
                                            clientHandler.startListenToClient();
                                            clientHandler.sendMessages(0, TYPE_REQUEST.ASYM_CRYPT, "EMPTY");
                                            logger.writeMessage(LOG_LEVEL.INFO, clientSocket.toString());
                                        }
                                    } catch (Exception ex) {
                                        logger.writeMessage(LOG_LEVEL.ERROR, ex.toString());
                                    }
                                }
                            });
                            acceptThread.start();
                        }
                    } catch (Exception ex) {
                        logger.writeMessage(LOG_LEVEL.ERROR, ex.toString());
                    }
                }
            });
            mainThread.start();
        } catch (Exception e) {
            logger.writeMessage(LOG_LEVEL.ERROR, e.toString());
        }
    }

    /**
     * Start server.
     *
     * @throws NullPointerException if start server failed.
     */
    @Override
    public void onServer() {
        try {
            this.asymCrypt = AsymetricCryptography.getInstance();
            this.serverSocket = new ServerSocket(this.PORT);
            this.logger = new LoggerServer();
            this.logger.writeMessage(LOG_LEVEL.INFO, "SERVER IS ONLINE");
            this.serverAlive = true;
            this.waitForConnectClient();
        } catch (IOException ex) {
            throw new NullPointerException("Failed start server");
        }
    }

    /**
     * Restart server. Off. Start.
     */
    @Override
    public void restartServer() {
        this.logger.writeMessage(LOG_LEVEL.INFO, "SERVER IS RESTART");
        this.offServer();
        this.onServer();
    }

    /**
     * Stop server. Clear singleton class.
     *
     * @throws NullPointerException if close socket failed.
     */
    @Override
    public void offServer() {
        this.logger.writeMessage(LOG_LEVEL.INFO, "SERVER IS OFFLINE");
        this.serverAlive = false;
        this.manazerClientHandlers.removeAll();
        this.asymCrypt.destroyIAsymetricCryptographySingleton();
        this.asymCrypt = null;
        if (serverSocket != null) {
            try {
                this.serverSocket.close();
                // the port is free only once the thread waiting in accept() has left it
                this.mainThread.join();
            } catch (IOException | InterruptedException ex) {
                throw new NullPointerException("Close socket failed.");
            }
        }
        // the thread waiting in accept() logs the closed socket, so the logger goes only now
        this.logger = null;
    }

    /**
     * Get status Alive server.
     *
     * @return type boolean. True or false.
     *
     */
    @Override
    public boolean isAliveServer() {
        if (this.serverSocket.isClosed()) {
            return false;
        } else {
            return true;
        }
    }
}
