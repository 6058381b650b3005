package gui;

import client.STATUS_USER;
import client.User;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 *
 * Classe spécifiant l'intermédiaire pour fournir à l'interface IHM la liste des hôtes online et offlines.
 *
 */
public class ObserverListHost implements Observer {

    /**
     * Observable lists, so any view bound to them sees each add, remove and clear.
     */
    private ObservableList<User> listHostOnline = FXCollections.observableArrayList();
    private ObservableList<User> listHostOffline = FXCollections.observableArrayList();

    /**
     * From the online map, INVISIBLE and OFFLINE users go to the offline list. The offline map is
     * copied as is, with no status check.
     */
    public ObserverListHost(Map<Integer, User> hashMapOnline, Map<Integer, User> hashMapOfflines) {
        fillListHost(hashMapOnline, true);
        fillListHost(hashMapOfflines, false);
    }

    /**
     * Retour la liste des hôtes online.
     * @return listHostOnline
     */
    public ObservableList<User> getListHostOnline() {
        return listHostOnline;
    }

    /**
     * Retour la liste des hôtes offlines.
     * @return listHostOffline
     */
    public ObservableList<User> getListHostOffline() {
        return listHostOffline;
    }

    /**
     * Permet de réinitialiser et de le mettre à jour la liste des hôtes online.
     */
    public void offlineMode() {
        // The copy must happen before the clear, or the online users would be lost.
        switchOnlineUserToOffline();
        listHostOnline.clear();
    }

    /**
     * Permet d'ajouter les hôtes online à la liste des hôtes offlines.
     */
    private void switchOnlineUserToOffline() {
        for (User user : listHostOnline) {
            listHostOffline.add(user);
        }
    }

    /**
     * Permet de remplir la liste des hôtes un par un.
     * @param hashMap
     * @param online 
     */
    private void fillListHost(Map<Integer, User> hashMap, boolean online) {

        ObservableList<User> list = listHostOffline;

        if (online) {
            list = listHostOnline;

            for (Map.Entry<Integer, User> entry : hashMap.entrySet()) {
                User value = entry.getValue();

                if (value.getStatus() == STATUS_USER.INVISIBLE || value.getStatus() == STATUS_USER.OFFLINE) {
                    listHostOffline.add(value);
                }
                else {
                    list.add(value);
                }
            }
        } else {
            for (Map.Entry<Integer, User> entry : hashMap.entrySet()) {
                User value = entry.getValue();
                list.add(value);
            }
        }
    }

    /**
     * Permet de chercher un utilisateur.
     * @param idHost
     * @param listHost
     * @return User - utilisateur
     */
    public User findUser(int idHost, boolean listHost) {
        // A true flag searches the online list and false the offline one. Returns the first user
        // with that ID, or null.
        ObservableList<User> list = listHostOffline;

        if (listHost) {
            list = listHostOnline;
        }

        for (User user : list) {
            if (idHost == user.getID()) {
                return user;
            }
        }
        return null;
    }

    /**
     * Permet de mettre à jour la liste des utilisateurs des messages reçus.
     * @param o
     * @param arg 
     */
    @Override
    public void update(Observable o, Object arg) {
        // MessageUser notifications are ignored. A null argument fails at the switch, and any
        // other type fails at the cast.
        if (arg instanceof MessageUser) {
            return;
        }

        MessageUserStatus msg = (MessageUserStatus) arg;

        switch (msg.getStatusUser()) {

            case NEW:

                // NEW searches only the offline list; a host not there changes nothing. The User
                // object must already carry its new status.
                User usr = findUser(msg.getIdHost(), false);

                if (usr != null && (usr.getStatus() == STATUS_USER.AWAY || usr.getStatus() == STATUS_USER.ONLINE)) {
                    listHostOffline.remove(usr);
                    listHostOnline.add(usr);
                }

                break;

            case CHANGE_STATUS:

                // Removing and re-adding within the same list moves the user to the end and fires
                // a change. A host found in neither list is left untouched.
                usr = findUser(msg.getIdHost(), true);

                if (usr != null) {
                    if (usr.getStatus() == STATUS_USER.OFFLINE || usr.getStatus() == STATUS_USER.INVISIBLE) {
                        listHostOnline.remove(usr);
                        listHostOffline.add(usr);
                    }
                    else {
                        listHostOnline.remove(usr);
                        listHostOnline.add(usr);
                    }

                    break;
                }

                usr = findUser(msg.getIdHost(), false);

                if (usr != null) {
                    if (usr.getStatus() == STATUS_USER.ONLINE || usr.getStatus() == STATUS_USER.AWAY) {
                        listHostOffline.remove(usr);
                        listHostOnline.add(usr);
                    }
                    else {
                        listHostOffline.remove(usr);
                        listHostOffline.add(usr);
                    }

                    break;
                }

                break;

            case LEAVE:
                // Only users in the online list move; an unknown ID changes nothing.
                usr = findUser(msg.getIdHost(), true);

                if (usr != null) {
                    listHostOnline.remove(usr);
                    listHostOffline.add(usr);
                }

                break;

            default:
                throw new NullPointerException("Wrong update status user.");
        }
    }

}
