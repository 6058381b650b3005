package client;

import client.exception.AuthenticationException;

import java.util.Map;
import java.util.Observer;

public interface IWrapperServerHandler {

    /**
     * Wait for server response when change cipher.
     */
    public void waitForChangeCipher();

    /**
     * Wait for server response when authentication.
     * @throws AuthenticationException
     */
    public void waitForAuthentication() throws AuthenticationException;

    /**
     * Wait for server response when get status online host.
     */
    public void waitForOnlineHost();

    /**
     * Wait for server response when get offline host. However, after offline list, it will be online listen.
     */
    public void waitForOfflineHost();

    public void waitForMyPicture();

    public void waitForHostPicture();

    public void waitForCloseConnection();

    public void sendMessageHost(int idHost, String content);

    public void login(String username, String password);

    public void updateMyStatus(STATUS_USER status);

    public void getPictureHost(int id);

    public void getMyPicture();

    public void logout();

    public User getUser();

    /**
     * Send a close connection message to server.
     */
    public void closeConnection();
    
    public Map<Integer, User> getOnlineHost();

    public Map<Integer, User> getOfflineHost();
    
    public boolean isLogged();
    
    public boolean isConnectedServer();
    
    public void addObserver(Observer obs);
    
    public void deleteObserver(Observer obs);
}
