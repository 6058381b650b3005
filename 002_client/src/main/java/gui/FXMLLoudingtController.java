/*
 * Controller for a loading view. It shows an avatar and a spinning icon. A background thread waits
 * on the handler for authentication, then online hosts, then offline hosts, updating a status
 * label between steps. When all three waits return, it swaps the stage's scene to the host list
 * view; on an authentication failure it swaps back to the login view. The press and drag handlers
 * share the offset fields so that dragging the container moves the window.
 */
package gui;

import client.IWrapperServerHandler;
import client.exception.AuthenticationException;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * FXML Controller class
 * Contrôleur de l'interface de loading.
 */
public class FXMLLoudingtController implements Initializable {

    /**
     * Cursor position inside the scene at mouse press, reused by the drag handler so the window
     * keeps the same grab point. For example, a press at scene x 30 then a drag to screen x 500
     * puts the window at x 470.
     */
    private double xOffset = 0;
    private double yOffset = 0;
    private ParallelTransition pt;

    /**
     * The same handler instance is handed to whichever controller is loaded next, so session state
     * carries across views.
     */
    private IWrapperServerHandler handler;

    @FXML
    private VBox mainContainerLogin;
    @FXML
    private Circle circle;
    @FXML
    private FontAwesomeIcon spinner;
    @FXML
    private Label statusLoading;
    @FXML
    private Label usernameLabel;

    public FXMLLoudingtController(IWrapperServerHandler handler) {
        this.handler = handler;
    }

    /**
     * Mise à jour de la vue de l'interface permettant de montrer à l'utilisateur l'état d'avancement de 
     * chargement/initialisation du lancement du client.
     * @param message 
     */
    private void updateStatusLoading(final String message) {
        // Called from the worker thread, so the label change is posted to the JavaFX thread, where
        // nodes must be modified.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                statusLoading.setText(message);
            }
        });
    }

    /**
     * Permet de changer d'interface.
     * @param fxml 
     */
    private void loadScene(String fxml) {
        // Runs on the worker thread: the FXML load and scene construction happen there, and only
        // setScene and show are posted to the JavaFX thread. Any failure during loading is
        // printed, and the loading view stays shown.
        Stage stage = (Stage) mainContainerLogin.getScene().getWindow();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(fxml));
        // The controller is set before load() so FXML injection fills this instance rather than
        // one named in the FXML file.
        fxmlLoader.setController(new FXMLListHostController(handler));
        try {
            Parent root = fxmlLoader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add("theme/DarkTheme.css");
            // Replaces the scene's default white fill, so areas the root does not paint stay
            // see-through.
            scene.setFill(Color.TRANSPARENT);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    stage.setScene(scene);
                    stage.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialisation de la vue, c'est à dire notamment l'attente totale du chargement de l'utilisateur, des hôtes (online
     * et offline), du changement de position de la fenêtre si déplacée, etc..
     * @param url
     * @param rb 
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        Image img = new Image("img/user.png");
        ImagePattern pattern = new ImagePattern(img);
        circle.setFill(pattern);

        startRotateSpinner();

        usernameLabel.setText("...");

        // The handler waits block, so they run off the JavaFX thread; running them there would
        // freeze the window and stop the spinner.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The order matters: the user is read only after authentication returns, and
                    // offline hosts are awaited only after online hosts.
                    handler.waitForAuthentication();

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // getUser() is evaluated when the posted task runs on the JavaFX
                            // thread, not at the moment it is posted.
                            usernameLabel.setText(handler.getUser().getFirstname());
                        }
                    });

                    updateStatusLoading("loading online host");
                    handler.waitForOnlineHost();
                    updateStatusLoading("loading offline host");
                    handler.waitForOfflineHost();

                    // Reached only if all three waits return without an AuthenticationException.
                    loadScene("FXMLListHost.fxml");

                }
                catch(AuthenticationException ex) {
                    // A failed authentication sends the window back to the login view. If that
                    // view fails to load, the trace is printed and the loading view stays.
                    Stage stage = (Stage) mainContainerLogin.getScene().getWindow();
                    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("FXMLLogin.fxml"));
                    fxmlLoader.setController(new FXMLLogintController(handler));
                    try {
                        Parent root = fxmlLoader.load();
                        Scene scene = new Scene(root);
                        scene.getStylesheets().add("theme/DarkTheme.css");
                        scene.setFill(Color.TRANSPARENT);
                        // Le changement de scène doit se faire sur le thread JavaFX.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                stage.setScene(scene);
                                stage.show();
                            }
                        });
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }

            }
        });

        thread.start();


        mainContainerLogin.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        
        mainContainerLogin.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                mainContainerLogin.getScene().getWindow().setX(event.getScreenX() - xOffset);
                mainContainerLogin.getScene().getWindow().setY(event.getScreenY() - yOffset);
            }
        });

    }

    private void startRotateSpinner() {
        // Turns 1023 degrees every 4 seconds at a constant rate, which is about 256 degrees per
        // second, repeating indefinitely.
        RotateTransition rt = new RotateTransition(Duration.seconds(4));
        rt.setByAngle(1023);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.setCycleCount(Animation.INDEFINITE);
        // The rotate transition has no node of its own, so it animates the spinner given to the
        // parallel transition.
        pt = new ParallelTransition(spinner, rt);
        pt.play();
    }


}
