/*
 * Owns the socket and drives a ServerHandler in a fixed call order, since each waitFor method
 * consumes a set number of responses. The order is waitForChangeCipher, login,
 * waitForAuthentication, waitForOnlineHost and waitForOfflineHost, which starts a background
 * thread that reads every further response and feeds observers. While it runs, sendMessageHost and
 * updateMyStatus only write; logout stops and joins it, then closeConnection and
 * waitForCloseConnection end the session.
 */
package client;

import client.exception.AuthenticationException;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.Observer;

public class WrapperServerHandler implements IWrapperServerHandler {

    private final int SYM_CRYPT = 2;
    private IServerHandler handler;
    /**
     * Written by the caller in logout and read by the listening thread, hence volatile.
     */
    private volatile boolean serverHandlerAlive;
    private Socket serverSocket;
    private Thread chatThread;

    /**
     * A null socket or a failure getting its streams is reported as NullPointerException.
     */
    public WrapperServerHandler(Socket serverSocket) {
        serverHandlerAlive = true;

        try {
            if (serverSocket == null) {
                throw new NullPointerException("Server socket is null.");
            }
            this.serverSocket = serverSocket;
            handler = new ServerHandler(serverSocket.getInputStream(), serverSocket.getOutputStream());
        } catch (IOException ex) {
            throw new NullPointerException("Server socket failed");
        }
    }

    /**
     * Two responses: the plain public-key request, then the asymmetric secret key, each answered
     * inside the handler.
     */
    public void waitForChangeCipher() {
        try {
            handler.waitForResponse();
            handler.waitForResponse();
        } catch (AuthenticationException ex) {
            throw new NullPointerException("Wrong status handler");
        }
    }

    /**
     * On success the handler has already sent the online-list request.
     */
    public void waitForAuthentication() throws AuthenticationException {
        handler.waitForResponse();
    }

    public void waitForOnlineHost() {
        try {
            handler.waitForResponse();
        } catch (AuthenticationException ex) {
            throw new NullPointerException("Wrong status handler");
        }
    }

    /**
     * After the offline-list reply, all further reading moves to the listening thread.
     */
    public void waitForOfflineHost() {
        try {
            handler.waitForResponse();
            listenToServer();
        } catch (AuthenticationException ex) {
            throw new NullPointerException("Wrong status handler");
        }
    }

    public void waitForMyPicture() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void waitForHostPicture() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * With idHost 7 and content hi the payload is 7, separator, hi, since sendMessages trims the
     * trailing separator.
     */
    public void sendMessageHost(int idHost, String content) {
        if (idHost < 0 || content == null || content.equals("") || handler.getUser() == null) {
            throw new NullPointerException("Wrong message(id or content or user is wrong).");
        }
        StringBuilder builder = new StringBuilder();
        builder.append(idHost + System.lineSeparator());
        builder.append(content + System.lineSeparator());
        handler.sendMessages(SYM_CRYPT, TYPE_REQUEST.MESSAGE, builder.toString());
    }

    public void login(String username, String password) {
        if (username == null || password == null) {
            throw new NullPointerException("Username or password is null");
        }
            StringBuilder builder = new StringBuilder();
        
        builder.append(username);
        builder.append(System.lineSeparator());
        // The line holds the decimal String.hashCode of the password, not the password text.
        builder.append(password.hashCode());
        builder.append(System.lineSeparator());
        handler.sendMessages(SYM_CRYPT, TYPE_REQUEST.LOGIN, builder.toString());

    }

    public void updateMyStatus(STATUS_USER status) {
        if (status == null || handler.getUser() == null) {
            throw new NullPointerException("Status or user is null");
        }

        // The local user changes before the server hears of it; the lines mirror the push format
        // of kind, id and status name.
        handler.getUser().setStatus(status);
        StringBuilder builder = new StringBuilder();
        builder.append(UPDATE_STATUS.CHANGE_STATUS + System.lineSeparator());
        builder.append(handler.getUser().getID() + System.lineSeparator());
        builder.append(status.name() + System.lineSeparator());
        handler.sendMessages(SYM_CRYPT, TYPE_REQUEST.UPDATE_HOST_STATUS, builder.toString());

    }

    public void getPictureHost(int id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void getMyPicture() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void logout() {
        try {
            if (handler.getUser() == null) {
                throw new NullPointerException("User is not login.");
            }
            // the listening thread goes on until it has read the answer, which logs the user out
            serverHandlerAlive = false;
            handler.sendMessages(SYM_CRYPT, TYPE_REQUEST.LOGOUT, "EMPTY");

            // After the join the LOGOUT reply has been handled, so user and host lists are cleared
            // when logout returns.
            if (chatThread.isAlive()) {
                chatThread.join();
            }

        } catch (InterruptedException ex) {
            throw new NullPointerException("Thread chat is failed.");
        }
    }

    public void closeConnection() {
        // The END reply is read separately by waitForCloseConnection.
        handler.sendMessages(SYM_CRYPT, TYPE_REQUEST.CLOSE_CONNECTION, "END");
    }

    public void waitForCloseConnection() {
        try {
            handler.waitForResponse();
        } catch (AuthenticationException ex) {
            throw new NullPointerException("Wrong status handler");
        }
    }

    /**
     * Resets the flag so a later login listens again; an AuthenticationException ends the thread
     * as a NullPointerException.
     */
    private void listenToServer() {
        serverHandlerAlive = true;
        chatThread = new Thread(new Runnable() {
            public void run() {
                try {

                    // Either condition keeps it reading; both must be false to stop.
                    while (serverHandlerAlive || isLogged()) {
                        handler.waitForResponse();
                    }
                } catch (AuthenticationException ex) {
                    throw new NullPointerException("Wrong status handler.");
                }
            }
        });

        chatThread.start();
    }

    public User getUser() {
        return handler.getUser();
    }

    public boolean isLogged() {
        // True from a successful LOGIN reply until a LOGOUT reply clears the handler's user.
        return handler.getUser() != null;
    }

    public boolean isConnectedServer() {
        return serverSocket.isConnected();
    }
    
    public Map<Integer, User> getOnlineHost() {
        return handler.getOnlineHost();
    }

    public Map<Integer, User> getOfflineHost() {
        return handler.getOfflineHost();
    }
    
    public void addObserver(Observer obs){
        handler.addObserver(obs);
    }
    
    public void deleteObserver(Observer obs){
        handler.deleteObserver(obs);
    }
}
