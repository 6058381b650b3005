/*
 * Contract for a chat-server connection: send framed requests, handle one server response per
 * waitForResponse call, and expose the logged-in user, host lists and observers.
 */
package client;

import client.exception.AuthenticationException;

import java.util.Map;
import java.util.Observer;

public interface IServerHandler {

    public void sendMessages(int type_cryptography, TYPE_REQUEST type_request, String content);

    public void waitForResponse() throws AuthenticationException;

    public User getUser();

    public Map<Integer, User> getOnlineHost();

    public Map<Integer, User> getOfflineHost();
    
    public void addObserver(Observer obs);
    
    public void deleteObserver(Observer obs);
}
