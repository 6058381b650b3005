/*
 * Controller for the login view. It checks that both fields are filled and shows a fading warning
 * if not. Otherwise it loads the loading view, calls handler.login with the entered credentials
 * and puts the loading scene into the same stage. The login button and the Enter key both go
 * through login(), and the view can be dragged by its main container.
 */
package gui;

import client.IWrapperServerHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FXMLLogintController implements Initializable
{

    /**
     * Scene coordinates of the last press on the main container. The drag handler subtracts them
     * from the screen position so the window follows the cursor.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    private IWrapperServerHandler handler;
    /**
     * Fade length in milliseconds, so the warning fades out over 10 seconds.
     */
    private final int DURATION = 10000;

    @FXML
    private VBox mainContainerLogin;
    @FXML
    private Label wrongLogin;
    @FXML
    private TextField usernameTextField;
    @FXML
    private PasswordField passwordField;

    @FXML
    private void handleButtonActionClose()
    {
        Platform.exit();
    }

    public FXMLLogintController(IWrapperServerHandler handler)
    {
        this.handler = handler;
    }

    @FXML
    private void handleButtonActionLogin(ActionEvent e)
    {
        login();
    }

    /**
     * One transition is reused, so a new warning restarts the running fade instead of starting a
     * second one.
     */
    private FadeTransition fadeOut = new FadeTransition(new Duration(DURATION));

    /**
     * Shows the label at full opacity and fades it to 0 over DURATION. When the fade ends the
     * label is hidden, so the next call starts from visible again. The onFinished handler, set
     * after playFromStart, is still in place when the fade ends.
     */
    public void visibleWrongUsernameOrPassword()
    {
        wrongLogin.setVisible(true);
        fadeOut.setNode(wrongLogin);
        fadeOut.setFromValue(1.0);
        fadeOut.setToValue(0.0);
        fadeOut.playFromStart();
        fadeOut.setOnFinished(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                wrongLogin.setVisible(false);
            }
        });
    }

    private void login()
    {
        // An empty username or password shows the warning without calling the handler. Text made
        // only of spaces passes this check.
        if (usernameTextField.getText().isEmpty() || passwordField.getText().isEmpty())
        {
            visibleWrongUsernameOrPassword();
            return;
        }

        // The loading view is loaded before handler.login is called. An IOException from the FXML
        // load therefore skips the login attempt and leaves the login scene showing.
        try
        {
            Stage stage = (Stage) mainContainerLogin.getScene().getWindow();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("FXMLLoading.fxml"));
            // The loading controller receives the same handler.
            fxmlLoader.setController(new FXMLLoudingtController(handler));
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add("theme/DarkTheme.css");
            scene.setFill(Color.TRANSPARENT);
            String username = usernameTextField.getText();
            String password = passwordField.getText();
            handler.login(username, password);
            stage.setScene(scene);
            stage.show();

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Wired from FXML to key presses; only Enter starts a login.
     */
    @FXML
    public void pressedEnter(KeyEvent e)
    {
        if (e.getCode() == KeyCode.ENTER)
        {
            login();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        wrongLogin.setVisible(false);
        // Drag example: a press at scene (40, 20) and a drag to screen (600, 400) put the window's
        // top-left corner at (560, 380).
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
                mainContainerLogin.getScene().getWindow().setX(event.getScreenX() - xOffset);
                mainContainerLogin.getScene().getWindow().setY(event.getScreenY() - yOffset);
            }
        });
    }
}
