/*
 * Dispatches each request type a client can send to the code that handles it, through the
 * per-constant process(content, client) method. ASYM_CRYPT and SYM_CRYPT form a handshake: the
 * client's public key is stored, the handler's secret key is sent back, and the client must
 * confirm with "OK". LOGIN and LOGOUT move the handler between the online and active sets of the
 * shared ManazerClientHandlers singleton and broadcast the change to other handlers. LOGOUT,
 * MESSAGE, LIST_ONLINEHOST and UPDATE_HOST_STATUS read client.getUser().getID(), so they expect a
 * user set by an earlier successful LOGIN.
 */
package server;

import server.database.Databse;

/**
 * This enum contain every type request server.
 *
 *
 * Server response - send information.
 *
 * Server request - request - request user data and info.
 *
 *
 */
enum TYPE_REQUEST {

    /**
     * The content is the client's public key; once it is stored, the secret key is sent back as
     * the next handshake step.
     */
    ASYM_CRYPT {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                client.setPublicKeyHost(content);
                client.sendMessages(1, TYPE_REQUEST.SYM_CRYPT, client.getSecretKey());
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    SYM_CRYPT {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                // Only the exact text "OK" counts as confirmation; any other reply, including "ok"
                // or "OK" with a trailing newline, raises an exception.
                if (!content.equals("OK")) {
                    throw new NullPointerException("Transfer key failed.");
                }
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    LOGIN {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                // Content holds the username on the first line and a numeric password on the
                // second, split on any line break. For example "user1\n1234" gives username
                // "user1" and password 1234. A non-numeric second line makes parseInt throw
                // NumberFormatException.
                String[] field = content.split("\\R");
                String username = field[0];
                int password = Integer.parseInt(field[1]);
                User user = Databse.authencation(username, password);

                // A null result from authencation means no row matched the name and password, so
                // the client receives "FALSE" and stays logged out.
                if (user != null) {
                    client.setUser(user);
                    ManazerClientHandlers.getInstance().switchClientHandlerActiveToOnline(client);
                    client.sendMessages(2, TYPE_REQUEST.LOGIN, user.toString());
                    // The broadcast body is the update type, then the user ID, each on its own
                    // line. For ID 7 it is "NEW" + separator + "7" + separator.
                    StringBuilder builderUpdate = new StringBuilder();
                    builderUpdate.append(UPDATE_STATUS.NEW + System.lineSeparator());
                    builderUpdate.append(client.getUser().getID() + System.lineSeparator());
                    ManazerClientHandlers.getInstance().updateAll(client.getUser().getID(), UPDATE_STATUS.NEW, builderUpdate.toString());
                } else {
                    client.sendMessages(2, TYPE_REQUEST.LOGIN, "FALSE");
                }
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    LOGOUT {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                // The LEAVE broadcast reads the user's ID, so setUser(null) has to come after it.
                ManazerClientHandlers.getInstance().switchClientHandlerOnlineToActive(client);
                StringBuilder builder = new StringBuilder();
                builder.append(UPDATE_STATUS.LEAVE + System.lineSeparator());
                builder.append(client.getUser().getID() + System.lineSeparator());
                ManazerClientHandlers.getInstance().updateAll(client.getUser().getID(), UPDATE_STATUS.LEAVE, builder.toString());

                client.setUser(null);
                client.sendMessages(2, TYPE_REQUEST.LOGOUT, "OK");

            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    MESSAGE {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                if (content != null && !content.equals("")) {
                    // The limit of 2 splits off only the target ID, so line breaks inside the
                    // message text are kept. For "5\nhi\nthere", idHost is 5 and the text is
                    // "hi\nthere".
                    String[] msg = content.split("\\R", 2);
                    int idHost = Integer.parseInt(msg[0]);
                    IClientHandler handlerHost = ManazerClientHandlers.getInstance().getOnlineHostHandler(idHost);// ziskam id handler hosta
                    // writeHistory saves the message and returns the sender ID, timestamp and text
                    // on separate lines; the target host receives that string.
                    String message = Databse.writeHistory(client.getUser().getID(), idHost, msg[1]);// zapisu do db
                    // host se mohl mezitím odhlásit, pak zpráva zůstane jen v historii
                    if (handlerHost != null) {
                        handlerHost.sendMessages(2, TYPE_REQUEST.MESSAGE, message);
                    }
                } else {
                    throw new NullPointerException("Message is null or empty.");
                }
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    CLOSE_CONNECTION {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                // "END" is sent before closeClientHandler so that it still goes out while the
                // handler is open.
                client.sendMessages(2, TYPE_REQUEST.CLOSE_CONNECTION, "END");
                client.closeClientHandler();
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    RECONNECT {
        @Override
        public void process(String content, IClientHandler client) {

            throw new UnsupportedOperationException("Not supported yet.");
        }
    },
    LIST_ONLINEHOST {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                StringBuilder builder = new StringBuilder();
                String online = ManazerClientHandlers.getInstance().getListOnlineHost(client.getUser().getID());
                // Splitting and rejoining makes every entry, including the last, end with a line
                // separator.
                for (String string : online.split(System.lineSeparator())) {
                    builder.append(string);
                    builder.append(System.lineSeparator());
                }
                client.sendMessages(2, TYPE_REQUEST.LIST_ONLINEHOST, builder.toString());
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    LIST_OFFLINEHOST {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                StringBuilder builder = new StringBuilder();
                String offline = ManazerClientHandlers.getInstance().getListOfflineHost();
                // Unlike the online list, the offline list is not filtered by the requesting
                // user's ID.
                for (String string : offline.split(System.lineSeparator())) {
                    builder.append(string);
                    builder.append(System.lineSeparator());
                }
                client.sendMessages(2, TYPE_REQUEST.LIST_OFFLINEHOST, builder.toString());
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    },
    UPDATE_HOST_STATUS {
        @Override
        public void process(String content, IClientHandler client) {
            if (client != null) {
                if (content != null && !content.equals("")) {
                    // The new status is taken from the third line (field[2]), so content needs at
                    // least three lines. The text must match a STATUS_USER constant name exactly,
                    // or valueOf throws IllegalArgumentException.
                    String[] field = content.split("\\R");
                    StringBuilder builder = new StringBuilder();
                    builder.append(UPDATE_STATUS.CHANGE_STATUS + System.lineSeparator());
                    builder.append(client.getUser().getID() + System.lineSeparator());
                    builder.append(field[2] + System.lineSeparator());

                    // Other handlers are notified first, then the in-memory user is updated, then
                    // the database.
                    ManazerClientHandlers.getInstance().updateAll(client.getUser().getID(), UPDATE_STATUS.CHANGE_STATUS, builder.toString());

                    STATUS_USER status = STATUS_USER.valueOf(field[2]);
                    client.getUser().setStatus(status);
                    Databse.userChangeStatus(client.getUser().getID(), status);
                } else {
                    throw new NullPointerException("Content is null or empty");
                }
            } else {
                throw new NullPointerException("Client is null.");
            }
        }
    };

    /**
     * Process request.
     *
     * @param content message
     * @param client client who send content
     */
    public abstract void process(String content, IClientHandler client);
}
