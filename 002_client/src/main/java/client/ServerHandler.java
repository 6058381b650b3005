/*
 * Runs the client side of the chat protocol over one pair of streams, writing framed requests and
 * handling one framed response per waitForResponse call. A frame is a cryptography code line, a
 * request-type line, a <C> line, content lines and a </C> line, with request type and content
 * encrypted under the symmetric cipher. The handshake goes from a plain public-key request to an
 * asymmetrically encrypted secret key, after which all traffic is symmetric. A login reply chains
 * requests for the online and then the offline list. Status pushes and chat messages reach
 * Observable observers.
 */
package client;

import client.exception.AuthenticationException;

import cryptography.AsymetricCryptography;
import cryptography.IAsymetricCryptography;
import cryptography.ISymetricCryptography;
import cryptography.SymetricCryptography;

import gui.MessageUser;
import gui.MessageUserStatus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ServerHandler extends Observable implements IServerHandler {

    /**
     * Tags closing the request-type and content blocks; the reader matches them with contains, so
     * no content line may include this text.
     */
    private final String CONTENT = "<C>";
    private final String END_CONTENT = "</C>";
    /**
     * Codes written as a frame's first line; this class only receives ASYM_CRYPT and never sends
     * it.
     */
    private final int NO_CRYPT = 0;
    private final int ASYM_CRYPT = 1;
    private final int SYM_CRYPT = 2;
    private BufferedReader inputStream;
    private BufferedWriter outputStream;
    private ISymetricCryptography symCrypt;
    private IAsymetricCryptography asymCrypt;
    /**
     * Null before login and after a LOGOUT reply, which is how callers tell whether someone is
     * logged in.
     */
    private User user;
    /**
     * Hosts keyed by user id, filled by list replies and moved between the two maps by status
     * pushes; the getters return these same map objects.
     */
    private Map<Integer, User> onlineHostsList;
    private Map<Integer, User> offlineHostList;

    public ServerHandler(InputStream input, OutputStream output) {
        inputStream = new BufferedReader(new InputStreamReader(input));
        outputStream = new BufferedWriter(new OutputStreamWriter(output));
        // Keys exist from construction, so the public key is ready for the server's first,
        // unencrypted request.
        asymCrypt = AsymetricCryptography.getInstance();
        asymCrypt.generateKeys();
        symCrypt = new SymetricCryptography();
        onlineHostsList = new HashMap<Integer, User>();
        offlineHostList = new HashMap<Integer, User>();
    }

    /**
     * Content is trimmed, so trailing separators added by callers vanish. Only codes 0 and 2 are
     * accepted; ASYM_CRYPT or any other code throws IllegalArgumentException, and write failures
     * surface as NullPointerException.
     */
    public void sendMessages(int type_cryptography, TYPE_REQUEST type_request, String content) {
        String endLine = System.lineSeparator();

        if (type_request == null) {
            throw new NullPointerException("TYPE_REQUEST is null.");
        }
        // Empty content is refused, which is why requests without a payload send the placeholder
        // EMPTY.
        if (content == null || content.equals("")) {
            throw new NullPointerException("Content is null or empty.");
        }
        switch (type_cryptography) {
            case NO_CRYPT:
                try {
                    outputStream.append(NO_CRYPT + endLine);
                    outputStream.append(type_request.toString() + endLine);
                    outputStream.append(CONTENT + endLine);
                    outputStream.append(content.trim() + endLine);
                    outputStream.append(END_CONTENT + endLine);
                    outputStream.flush();
                } catch (IOException ex) {
                    throw new NullPointerException("SendMessage(without cipher) is failed.");
                }
                break;
            case SYM_CRYPT:
                try {
                    outputStream.append(SYM_CRYPT + endLine);
                    // The code line and tags stay plain, so the reader can frame the message
                    // before decrypting.
                    outputStream.append(symCrypt.encryptMessage(type_request.toString()) + endLine);
                    outputStream.append(CONTENT + endLine);
                    outputStream.append(symCrypt.encryptMessage(content.trim()) + endLine);
                    outputStream.append(END_CONTENT + endLine);
                    outputStream.flush();
                } catch (IOException ex) {
                    throw new NullPointerException("SendMessage(with symetric cipher) is failed.");
                }
                break;
            default:
                throw new IllegalArgumentException("Out range cryptography.");
        }
    }

    /**
     * Joins the lines before the first one containing tag. For lines a, b, </C> the builder holds
     * a, separator, b, separator, and the last separator is cut. A single blank line yields an
     * empty string.
     */
    private String readStringFromInputStream(String tag) {
        try {
            StringBuilder contentBuilder = new StringBuilder();
            String breakString;

            while (!(breakString = inputStream.readLine()).contains(tag)) {
                contentBuilder.append(breakString).append(System.lineSeparator());

            }
            contentBuilder.delete(contentBuilder.lastIndexOf(System.lineSeparator()), contentBuilder.length());

            String content = contentBuilder.toString();

            if (content == null || content == "") {
                throw new NullPointerException("Content is null or empty");
            }

            return content;
        } catch (IOException ex) {
            throw new NullPointerException("Failed redLine().");
        }
    }

    private MessageServer readFromServer() {
        try {
            String firstLine = inputStream.readLine();

            if (firstLine == null) {
                throw new NullPointerException("Null pointer exception");
            }

            // Only the first character is range-checked, e.g. "2" gives 2; a non-digit gives -1
            // and is rejected. parseCryptography later parses the whole line.
            int typeCryptography = Character.getNumericValue(firstLine.charAt(0));

            if (typeCryptography < NO_CRYPT || typeCryptography > SYM_CRYPT) {
                throw new NullPointerException("Bad typecryptography.");
            }

            String typeR = readStringFromInputStream(CONTENT);
            String content = readStringFromInputStream(END_CONTENT);

            return new MessageServer(firstLine, typeR, content);
        } catch (IOException ex) {
            throw new NullPointerException("Parser request failed.");
        }
    }

    /**
     * Decrypts request type and content with the cipher named by the code before dispatching; an
     * unknown request name makes TYPE_REQUEST.valueOf throw IllegalArgumentException.
     */
    private void parseCryptography(MessageServer msg) throws AuthenticationException {

        int typeCrypt = Integer.parseInt(msg.getTypeCrypt());
        switch (typeCrypt) {
            case NO_CRYPT:
                parseNoCryptTypeRequest(TYPE_REQUEST.valueOf(msg.getTypeRequest()), msg.getContent());
                break;
            case ASYM_CRYPT:
                TYPE_REQUEST request = TYPE_REQUEST.valueOf(asymCrypt.decryptMessage(msg.getTypeRequest()));
                String content = asymCrypt.decryptMessage(msg.getContent());
                parseAsymCryptTypeRequest(request, content);
                break;
            case SYM_CRYPT:
                request = TYPE_REQUEST.valueOf(symCrypt.decryptMessage(msg.getTypeRequest()));
                content = symCrypt.decryptMessage(msg.getContent());
                parseSymCryptTypeRequest(request, content);
                break;
            default:
                throw new NullPointerException("Wrong typeCryptography.");
        }
    }

    /**
     * The only plain request handled is the server asking for the public key, which is answered in
     * clear.
     */
    private void parseNoCryptTypeRequest(TYPE_REQUEST request, String content) {
        switch (request) {
            case ASYM_CRYPT:
                sendMessages(NO_CRYPT, TYPE_REQUEST.ASYM_CRYPT, asymCrypt.convertPublicKeyToString());
                break;
            default:
                throw new NullPointerException("Wrong request.");
        }
    }

    /**
     * The secret key is installed first, so the OK acknowledgement already goes out under the new
     * cipher, completing the handshake.
     */
    private void parseAsymCryptTypeRequest(TYPE_REQUEST request, String content) {
        switch (request) {
            case SYM_CRYPT:
                symCrypt.setSecretKey(content);
                sendMessages(SYM_CRYPT, TYPE_REQUEST.SYM_CRYPT, "OK");
                break;
            default:
                throw new NullPointerException("Wrong request.");
        }
    }

    /**
     * LOGIN and LIST_ONLINEHOST replies each send the next request, so one login produces three
     * replies to be read in order.
     */
    private void parseSymCryptTypeRequest(TYPE_REQUEST request, String content) throws AuthenticationException {
        switch (request) {
            case LOGIN:
                // Reply lines: an id or FALSE, then username, status name, first name and surname;
                // FALSE leaves user null.
                String[] field = content.split("\\R");
                if (field[0].equals("FALSE")) {
                    throw new AuthenticationException("Wrong login.");
                }
                int id = Integer.parseInt(field[0]);
                String username = field[1];
                STATUS_USER statusUser = STATUS_USER.valueOf(field[2]);
                String firstname = field[3];
                String surname = field[4];

                user = new User(id, username, statusUser, firstname, surname);
                sendMessages(SYM_CRYPT, TYPE_REQUEST.LIST_ONLINEHOST, "EMPTY");
                break;
            case LIST_ONLINEHOST:
                // An empty list arrives as one blank content line, which splits to a single empty
                // field; the offline request is sent either way.
                field = content.split("\\R");
                if (!field[0].equals("")) {
                    loadAllUser(field, true);
                }
                sendMessages(SYM_CRYPT, TYPE_REQUEST.LIST_OFFLINEHOST, "EMPTY");
                break;
            case LIST_OFFLINEHOST:
                field = content.split("\\R");
                if(field[0].equals("")){
                    break;
                }
                loadAllUser(field, false);
                break;
            case LOGOUT:
                user = null;
                onlineHostsList.clear();
                offlineHostList.clear();
                break;
            case UPDATE_HOST_STATUS:
                // Lines are the update kind, the host id and, only for CHANGE_STATUS, the new
                // status name.
                field = content.split("\\R");
                UPDATE_STATUS updateStatus = UPDATE_STATUS.valueOf(field[0]);
                int idHost = Integer.parseInt(field[1]);

                switch (updateStatus) {
                    // a host missing from the expected list (e.g. added to the database after this
                    // login) is left out of the lists
                    case NEW:
                        User usr = offlineHostList.remove(idHost);
                        if (usr != null) {
                            onlineHostsList.put(usr.getID(), usr);
                        }
                        break;
                    case LEAVE:
                        usr = onlineHostsList.remove(idHost);
                        if (usr != null) {
                            offlineHostList.put(usr.getID(), usr);
                        }
                        break;
                    case CHANGE_STATUS:
                        usr = onlineHostsList.get(idHost);
                        if (usr != null) {
                            usr.setStatus(STATUS_USER.valueOf(field[2]));
                        }
                        break;
                    default:
                        throw new NullPointerException("Wrong update status.");
                }

                // Unknown ids are still reported; setChanged must come first or Observable skips
                // the notification.
                MessageUserStatus msg = new MessageUserStatus(idHost, content, updateStatus);
                setChanged();
                notifyObservers(msg);

                break;

            case CLOSE_CONNECTION:

                if (!content.equals("END")) {
                    throw new NullPointerException("Close connection failed.");
                }
                break;
            case MESSAGE:
                field = content.split("\\R", 3);
                idHost = Integer.parseInt(field[0]);
                String date = field[1];
                String message = field[2];

                MessageUser msgUser = new MessageUser(idHost, date, message);
                setChanged();
                notifyObservers(msgUser);
                
                break;
            default:
                throw new NullPointerException("Wrong request.");
        }
    }

    /**
     * Each record is six lines: USER, id, username, status name, first name, surname. Twelve
     * fields give two users at offsets 0 and 6; the count must be a multiple of six, and a
     * repeated id replaces the earlier entry.
     */
    private void loadAllUser(String[] field, boolean online) {
        Map<Integer, User> map = onlineHostsList;
        if(!online){
            map = offlineHostList;
        }
        
        for (int i = 0; i < field.length; i += 6) {
            if (!field[i].equals("USER")) {
                throw new NullPointerException("Parser userHostList failed.");
            }
            int id = Integer.parseInt(field[i + 1]);
            String username = field[i + 2];
            STATUS_USER statusUser = STATUS_USER.valueOf(field[i + 3]);
            String firstname = field[i + 4];
            String surname = field[i + 5];

            User userHost = new User(id, username, statusUser, firstname, surname);


            map.put(id, userHost);
        }
    }

    /**
     * Blocks until one whole frame is read and handled; every response, handshake ones included,
     * passes through here one per call.
     */
    public void waitForResponse() throws AuthenticationException {
        parseCryptography(readFromServer());
    }

    public User getUser() {
        return user;
    }

    public Map<Integer, User> getOnlineHost() {
        return onlineHostsList;
    }

    public Map<Integer, User> getOfflineHost() {
        return offlineHostList;
    }

    /**
     * One frame as read, still encrypted; typeCrypt holds the whole first line.
     */
    private class MessageServer {

        private String typeCrypt;
        private String typeRequest;
        private String content;

        public MessageServer(String typeCrypt, String typeRequest, String content) {
            this.typeCrypt = typeCrypt;
            this.typeRequest = typeRequest;
            this.content = content;
        }

        public String getTypeCrypt() {
            return typeCrypt;
        }

        public String getTypeRequest() {
            return typeRequest;
        }

        public String getContent() {
            return content;
        }
    }
}
