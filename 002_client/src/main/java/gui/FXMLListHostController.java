/*
 * Controller for the contact-list window shown after login. It shows the online and offline users
 * kept by an ObserverListHost, lets the user change their own status, and opens chat tabs. The
 * IWrapperServerHandler given to the constructor sends messages and status changes and notifies
 * two observers, both of which hand their work to the FX thread: ManazerTextArea for chat messages
 * and listsOnFxThread for list updates. A click on an online user, or a message from a user with
 * no open tab, adds a tab to the single conversation window. Each tab's TextFlow is also kept in
 * listTextArea so that incoming text can be routed by user ID. Logout removes both observers and
 * loads the login view into the same stage.
 */
package gui;

import client.IWrapperServerHandler;
import client.STATUS_USER;
import client.User;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FXMLListHostController implements Initializable
{

    /**
     * Scene coordinates of the last mouse press on the main container. The drag handler subtracts
     * them from the screen position, so the pressed point stays under the cursor.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * The same handler object is passed on to the login controller at logout. It holds the current
     * user, the server calls and the observer registrations.
     */
    private IWrapperServerHandler handler;
    /**
     * Holds the observable online and offline lists that the two ListViews show directly, so
     * changes to those lists appear without setting the items again.
     */
    private ObserverListHost lists;
    // The server's updates arrive on the thread that listens to it; the list views take them on
    // the FX thread.
    private Observer listsOnFxThread = (o, arg) -> Platform.runLater(() -> lists.update(o, arg));
    /**
     * Open conversation windows. A new window is made only when this list is empty, both on a
     * click and on an incoming message, so the list holds at most one window and get(0) is where
     * new tabs go.
     */
    private ArrayList<NewConversition> listConversation;
    /**
     * One TextFlow per open chat tab, in any window. Each carries its tab's User as user data.
     * ManazerTextArea scans this list by user ID, and the tab close handler removes entries from
     * it.
     */
    private ArrayList<TextFlow> listTextArea;
    private ManazerTextArea manazerTextArea;

    @FXML
    private VBox mainContainerLogin;
    @FXML
    private Label usernameLabel;
    @FXML
    private ComboBox statusUserCombobox;
    @FXML
    private TitledPane onlineHostPane;
    @FXML
    private TitledPane offlineHostPane;
    @FXML
    private ListView<User> onlineHostListView;
    @FXML
    private ListView<User> offlineHostListView;
    @FXML
    private Accordion listAccordion;
    @FXML
    private Circle circle;

    /**
     * Logout is sent while the connection is still open. waitForCloseConnection then blocks until
     * closing finishes, before the chat windows close and the FX application exits. When not
     * connected, only the windows are closed before exiting.
     */
    @FXML
    private void handleButtonActionClose()
    {
        if (handler.isConnectedServer())
        {
            handler.logout();
            handler.closeConnection();
            handler.waitForCloseConnection();
        }
        closeAllNewConversation();
        Platform.exit();

    }

    /**
     * Runs before FXML injection, so only non-UI state is built here. The message observer is
     * registered at once, while the list observer is registered later by fillList, called from
     * initialize.
     */
    public FXMLListHostController(IWrapperServerHandler handler)
    {
        this.handler = handler;
        lists = new ObserverListHost(handler.getOnlineHost(), handler.getOfflineHost());
        listConversation = new ArrayList<>();
        this.listTextArea = new ArrayList<>();
        manazerTextArea = new ManazerTextArea();
        handler.addObserver(manazerTextArea);
    }

    /**
     * Closes the stage of each conversation window.
     */
    private void closeAllNewConversation()
    {
        for (NewConversition conv : listConversation)
            conv.close();
    }

    /**
     * Logs out only when connected, but always detaches this controller's observers, closes the
     * chat windows and puts the login view into the same stage. If the FXML load throws
     * IOException, the current scene stays as it is.
     */
    @FXML
    private void handleButtonActionLogout()
    {
        if (handler.isConnectedServer())
            handler.logout();
        // The next login builds a new controller with observers of its own.
        handler.deleteObserver(manazerTextArea);
        // listsOnFxThread is one stored object, so this removes exactly the instance that fillList
        // added.
        handler.deleteObserver(listsOnFxThread);
        Stage stage = (Stage) mainContainerLogin.getScene().getWindow();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("FXMLLogin.fxml"));
        // The login controller gets the same handler, so the connection object outlives this
        // window.
        fxmlLoader.setController(new FXMLLogintController(handler));
        closeAllNewConversation();
        try
        {
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add("theme/DarkTheme.css");
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            stage.show();
        }
        catch (IOException e)
        {
        }
    }

    private void fillListOnline()
    {
        onlineHostListView.setItems(lists.getListHostOnline());
    }

    private void fillListOffline()
    {
        offlineHostListView.setItems(lists.getListHostOffline());
    }

    /**
     * Binds both list views and subscribes to list updates. When the user's own status is OFFLINE,
     * the subscription is dropped again at once and the lists switch to offline mode, so an
     * offline user gets no live updates. Called from initialize, and again when the status leaves
     * OFFLINE.
     */
    private void fillList()
    {
        fillListOnline();
        fillListOffline();
        handler.addObserver(listsOnFxThread);
        if (this.handler.getUser().getStatus() == STATUS_USER.OFFLINE)
        {
            handler.deleteObserver(listsOnFxThread);
            lists.offlineMode();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        statusUserCombobox.setItems(FXCollections.observableArrayList(STATUS_USER.values()));
        statusUserCombobox.setValue(handler.getUser().getStatus());
        // Each real change is sent to the server. Going to OFFLINE detaches list updates and puts
        // the lists in offline mode; leaving OFFLINE calls fillList to bind and subscribe again.
        // For example, ONLINE to AWAY only sends the status, AWAY to OFFLINE also takes the
        // offline branch, and OFFLINE to ONLINE also takes the refill branch.
        statusUserCombobox.valueProperty().addListener(new ChangeListener<STATUS_USER>()
        {
            @Override
            public void changed(ObservableValue<? extends STATUS_USER> observable, STATUS_USER oldValue, STATUS_USER newValue)
            {
                if (newValue == oldValue)
                    return;
                handler.updateMyStatus(newValue);
                if (newValue == STATUS_USER.OFFLINE)
                {
                    handler.deleteObserver(listsOnFxThread);
                    lists.offlineMode();
                }
                if (oldValue == STATUS_USER.OFFLINE)
                    FXMLListHostController.this.fillList();
            }
        });
        usernameLabel.setText(handler.getUser().toString());
        // The avatar is shown by filling the circle with the image as a pattern.
        Image img = new Image("img/user.png");
        ImagePattern pattern = new ImagePattern(img);
        circle.setFill(pattern);

        fillList();
        // The cell classes below draw online users with a green or yellow dot and offline users
        // with a grey one.
        onlineHostListView.setCellFactory((ListView<User> listView) -> new ColorCircleCellOnline());
        offlineHostListView.setCellFactory((ListView<User> listView) -> new ColorCircleCellOffline());
        listAccordion.setExpandedPane(onlineHostPane);
        // Each click with a selected user adds a tab for that user to the existing conversation
        // window. If no window exists, one is opened first and recorded, so later clicks reuse it.
        onlineHostListView.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent click)
            {
                // a click on the empty part of the list selects no user
                if (onlineHostListView.getSelectionModel().getSelectedItem() == null)
                    return;
                if (listConversation.size() > 0)
                    listConversation.get(0).addTab(onlineHostListView.getSelectionModel().getSelectedItem());
                else
                {
                    User user = onlineHostListView.getSelectionModel().getSelectedItem();
                    NewConversition conv = new NewConversition();
                    conv.addTab(user);
                    listConversation.add(conv);
                }
            }
        });
        // The press and drag handlers move this borderless window by dragging its main container.
        mainContainerLogin.setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        mainContainerLogin.setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Example: a press at scene (30, 12) and a drag to screen (500, 300) put the
                // window's top-left corner at (470, 288).
                mainContainerLogin.getScene().getWindow().setX(event.getScreenX() - xOffset);
                mainContainerLogin.getScene().getWindow().setY(event.getScreenY() - yOffset);
            }
        });
    }

    /**
     * A separate borderless window holding a TabPane, with one chat tab per addTab call. The stage
     * is created and shown as soon as the object is constructed. It closes when its last tab is
     * closed, or through close().
     */
    private class NewConversition
    {

        /**
         * Press offsets for dragging this window, used the same way as the outer controller's.
         */
        private double xOffset = 0;
        private double yOffset = 0;
        private TabPane tabPane;
        private ArrayList<Tab> arrayTabs;
        private Stage stage;

        public NewConversition()
        {
            this.arrayTabs = new ArrayList<Tab>();
            init();
        }

        public void close()
        {
            // Reaches the window through the TabPane's scene; this is the stage that init created.
            Stage stage = (Stage) tabPane.getScene().getWindow();
            stage.close();
        }

        private void init()
        {
            this.tabPane = new TabPane();
            tabPane.setOnMousePressed(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event)
                {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            tabPane.setOnMouseDragged(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event)
                {
                    tabPane.getScene().getWindow().setX(event.getScreenX() - xOffset);
                    tabPane.getScene().getWindow().setY(event.getScreenY() - yOffset);
                }
            });
            tabPane.getStyleClass().add("main-bg");
            this.stage = new Stage();
            // A 400 by 300 scene with a transparent fill, so only the styled TabPane is visible.
            Scene scene = new Scene(tabPane, 400, 300);
            scene.getStylesheets().add("theme/DarkTheme.css");
            scene.setFill(Color.TRANSPARENT);
            // initStyle is called twice before show. The later TRANSPARENT call is the one that
            // applies, and a TRANSPARENT stage has no decorations either.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.setScene(scene);
            stage.show();
        }

        /**
         * Adds a chat tab for user and returns its TextFlow so a caller can append a first
         * message. The tab and the TextFlow both carry the same User as user data; the close
         * handler finds the TextFlow as the first child of the tab's content.
         */
        public TextFlow addTab(User user)
        {
            Tab tab = new Tab();
            tab.getStyleClass().add("main-bg");
            tab.getStyleClass().add("text");
            tab.setUserData(user);
            tab.setText(user.toString());
            tabPane.getTabs().add(tab);
            arrayTabs.add(tab);
            // Runs when the user closes the tab. It forgets the tab and its TextFlow. When this
            // was the last tab, it also closes the window and removes it from listConversation, so
            // the next click or message opens a new window.
            tab.setOnCloseRequest(new EventHandler<Event>()
            {
                @Override
                public void handle(Event event)
                {
                    arrayTabs.remove(tab);
                    // The TextFlow of this tab (the first child of its content) is removed. The
                    // break also stops the iteration right after the list is modified.
                    for (TextFlow area : listTextArea)
                    {
                        if (area.getParent() == tab.getContent())
                        {
                            listTextArea.remove(area);
                            break;
                        }
                    }
                    if (arrayTabs.size() == 0)
                    {
                        stage.close();
                        listConversation.remove(NewConversition.this);
                    }
                }
            });
            // Tab content is a VBox: the TextFlow history above an HBox with the input area and
            // the send button. The close handler relies on the TextFlow's parent being this VBox.
            VBox vbox = new VBox();
            vbox.setPadding(new Insets(15));

            TextFlow textAreaConversation = new TextFlow();
            textAreaConversation.setPadding(new Insets(0, 0, 10, 0));
            textAreaConversation.setUserData(user);
            textAreaConversation.getStyleClass().add("textFlowBg");
            textAreaConversation.setPrefHeight(280);
            textAreaConversation.setPrefWidth(200);
            // Registering the TextFlow here lets ManazerTextArea deliver incoming messages for
            // this user into this tab.
            listTextArea.add(textAreaConversation);
            HBox hbox = new HBox();
            hbox.setPadding(new Insets(10, 0, 0, 0));

            hbox.setAlignment(Pos.CENTER);
            hbox.setSpacing(10);
            TextArea msgTextArea = new TextArea();
            Button btnSend = new Button("Odeslat");
            btnSend.getStyleClass().add("btn");
            btnSend.setMinHeight(40);
            btnSend.setMinWidth(100);
            // Empty or blank text (say the line break a previous Enter left) is not sent, as the
            // request trims it away. Otherwise the text goes to user.getID() and is echoed
            // locally with the send time as HH:mm, for example "me (14:05)  : hi" followed by a
            // line separator. The input is then cleared.
            btnSend.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    if (msgTextArea.getText().trim().equals("") || msgTextArea.getText() == null)
                        return;
                    handler.sendMessageHost(user.getID(), msgTextArea.getText());
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Text username = new Text(handler.getUser().toString() + " (" + sdf.format(cal.getTime()) + ") ");
                    username.getStyleClass().add("usernameMeChat");
                    Text text = new Text(" : " + msgTextArea.getText()+ System.lineSeparator());
                    text.getStyleClass().add("msgUser");
                    textAreaConversation.getChildren().addAll(username, text);
                    msgTextArea.clear();
                }
            });
            msgTextArea.setOnKeyPressed(new EventHandler<KeyEvent>()
            {
                @Override
                public void handle(KeyEvent event)
                {
                    // Enter sends the message exactly as the send button does.
                    if (event.getCode() == KeyCode.ENTER)
                    {
                        if (msgTextArea.getText().trim().equals("") || msgTextArea.getText() == null)
                            return;
                        handler.sendMessageHost(user.getID(), msgTextArea.getText());
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        Text username = new Text(handler.getUser().toString() + " (" + sdf.format(cal.getTime()) + ") ");
                        username.getStyleClass().add("usernameMeChat");
                        Text text = new Text(" : " + msgTextArea.getText()+ System.lineSeparator());
                        text.getStyleClass().add("msgUser");
                        textAreaConversation.getChildren().addAll(username, text);
                        msgTextArea.clear();
                    }
                }
            });

            hbox.getChildren().addAll(msgTextArea, btnSend);

            vbox.getChildren().addAll(textAreaConversation, hbox);

            tab.setContent(vbox);
            return textAreaConversation;
        }
    }

    /**
     * The graphic is built later on the FX thread through runLater, unless the cell holds another
     * item by then. Only ONLINE and AWAY are drawn, and any other status throws.
     */
    static class ColorCircleCellOnline extends ListCell<User>
    {

        @Override
        public void updateItem(User item, boolean empty)
        {
            super.updateItem(item, empty);
            if (item != null)
            {
                Platform.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The cell may have been reused for another user before this runs. In that
                        // case the old item is skipped, since the newer updateItem call scheduled
                        // its own graphic.
                        if (getItem() != item)
                            return;
                        HBox hbox = new HBox();
                        HBox hboxCircle = new HBox();
                        // A newly created HBox has height 0, so the circle's centre x is 0. The
                        // HBox positions the circle in its layout anyway.
                        Circle circle = new Circle(hbox.getHeight() / 2, 10, 5);
                        Text text = new Text(20, 20, item.toString());

                        hboxCircle.getChildren().add(circle);
                        hboxCircle.setPadding(new Insets(0, 10, 0, 0));
                        hbox.getChildren().add(hboxCircle);
                        hbox.getChildren().add(text);
                        switch (item.getStatus())
                        {
                            case ONLINE:
                                circle.setFill(Color.GREEN);
                                hbox.setVisible(true);
                                break;
                            case AWAY:
                                circle.setFill(Color.YELLOW);
                                hbox.setVisible(true);
                                break;
                            default:
                                throw new NullPointerException("Status failed.");
                        }

                        hbox.setAlignment(Pos.CENTER_LEFT);
                        hboxCircle.setAlignment(Pos.CENTER_LEFT);
                        text.getStyleClass().add("white-cell-text");
                        setGraphic(hbox);
                    }
                });
            }
            else
                setGraphic(null);
        }
    }

    /**
     * Builds the graphic at once, without runLater, and always with a grey dot, whatever the
     * user's status.
     */
    static class ColorCircleCellOffline extends ListCell<User>
    {

        @Override
        public void updateItem(User item, boolean empty)
        {
            super.updateItem(item, empty);
            if (item != null)
            {
                HBox hbox = new HBox();
                HBox hboxCircle = new HBox();
                Circle circle = new Circle(hbox.getHeight() / 2, 10, 5);
                Text text = new Text(20, 20, item.toString());

                hboxCircle.getChildren().add(circle);
                hboxCircle.setPadding(new Insets(0, 10, 0, 0));
                hbox.getChildren().add(hboxCircle);
                hbox.getChildren().add(text);
                circle.setFill(Color.GREY);

                hbox.setAlignment(Pos.CENTER_LEFT);
                hboxCircle.setAlignment(Pos.CENTER_LEFT);
                text.getStyleClass().add("white-cell-text");
                setGraphic(hbox);
            }
            else
                setGraphic(null);
        }
    }

    /**
     * Observer of the handler for chat traffic. Status notifications (MessageUserStatus) are
     * ignored. Any other argument is cast to MessageUser on the notifying thread, and the UI work
     * is posted to the FX thread.
     */
    private class ManazerTextArea implements Observer
    {

        @Override
        public void update(Observable o, Object arg)
        {
            if (arg instanceof MessageUserStatus)
                return;
            MessageUser msg = (MessageUser) arg;
            Platform.runLater(new Runnable(){
                @Override
                public void run()
                {
                    // Delivers the message to the first open tab whose User has the sender's ID,
                    // then stops.
                    for (TextFlow area : listTextArea)
                    {
                        User usr = (User) area.getUserData();
                        if (usr.getID() == msg.getHostId())
                        {
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Text username = new Text(usr.toString() + " (" + sdf.format(cal.getTime()) + ") ");
                            username.getStyleClass().add("usernameChat");
                            Text text = new Text(" : " + msg.getMsg()+ System.lineSeparator());
                            text.getStyleClass().add("msgUser");
                            area.getChildren().addAll(username, text);
                            return;
                        }
                    }
                    // No tab is open for this sender: as a click does, a tab is added to the first
                    // conversation window, or a new window is opened when there is none.
                    NewConversition conv = listConversation.size() > 0 ? listConversation.get(0) : new NewConversition();
                    // The sender is looked up with findUser(id, true), and with findUser(id,
                    // false) when that returns null.
                    User usr = lists.findUser(msg.getHostId(), true);
                    if (usr == null)
                        usr = lists.findUser(msg.getHostId(), false);
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    TextFlow flow = conv.addTab(usr);
                    // A window created above is not in listConversation yet. Adding it here makes
                    // later clicks and messages reuse it.
                    if (!listConversation.contains(conv))
                        listConversation.add(conv);
                    Text username = new Text(usr.toString() + " (" + sdf.format(cal.getTime()) + ") ");
                    username.getStyleClass().add("usernameChat");
                    Text text = new Text(" : " + msg.getMsg() + System.lineSeparator());
                    text.getStyleClass().add("msgUser");
                    flow.getChildren().addAll(username, text);
                }
            
            });
            
        }

    }
}
