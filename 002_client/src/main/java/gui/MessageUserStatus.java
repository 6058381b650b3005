package gui;

import client.UPDATE_STATUS;

/**
 *
 * Classe qui permet de s'occuper de l'ensemble req/rep relatives à l'état d'un utilisateur.
 */
public class MessageUserStatus {

    /**
     * All fields are set only by the constructor. ObserverListHost.update treats every argument
     * that is not a MessageUser as one of these.
     */
    private int idHost;
    private String content;
    private UPDATE_STATUS statusUser;

    public MessageUserStatus(int idHost, String content, UPDATE_STATUS statusUser) {
        this.idHost = idHost;
        this.content = content;
        this.statusUser = statusUser;
    }

    public int getIdHost() {
        return idHost;
    }

    public String getContent() {
        return content;
    }

    public UPDATE_STATUS getStatusUser() {
        return statusUser;
    }
}
