/*
 * Opens the socket, waits for the key exchange on it and only then builds the login view, whose
 * controller gets that same handler; the stage is shown last, after scene and window style are
 * set.
 */
package gui;

import client.IWrapperServerHandler;
import client.WrapperServerHandler;

import java.net.Socket;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Starts the client: connects to the server (system properties server.host and server.port,
 * default localhost:4848), exchanges the keys and shows the login view.
 */
public class Main extends Application
{

    @Override
    public void start(Stage stage) throws Exception
    {
        // Integer.getInteger falls back to 4848 when server.port is unset or not a valid integer.
        Socket socket = new Socket(System.getProperty("server.host", "localhost"), Integer.getInteger("server.port", 4848));
        IWrapperServerHandler handler = new WrapperServerHandler(socket);
        handler.waitForChangeCipher();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("FXMLLogin.fxml"));
        fxmlLoader.setController(new FXMLLogintController(handler));
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        scene.getStylesheets().add("theme/DarkTheme.css");
        // A transparent fill together with the TRANSPARENT stage style gives an undecorated window
        // where only what the root paints is visible.
        scene.setFill(Color.TRANSPARENT);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args)
    {
        launch(args);
    }
}
