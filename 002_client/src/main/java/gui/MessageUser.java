package gui;

/**
 *
 * Classe qui permet de s'occuper de l'ensemble req/rep qui contiennent un message relatif à un utilisateur.
 *
 */
public class MessageUser {

    /**
     * All fields are set only by the constructor and have no setters.
     */
    private int hostId;
    private String date;
    private String msg;

    public MessageUser(int hostId, String date, String msg) {
        this.hostId = hostId;
        this.msg = msg;
        this.date = date;

    }

    public int getHostId() {
        return hostId;
    }

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }
}
