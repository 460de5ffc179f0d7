/*
 * Integration tests that start ChatServer once on a free port and drive real SuperMain windows
 * through their public Swing fields. Because server replies arrive on other threads, they poll
 * with esperar. They cover room broadcast, disconnect, connection failure, private-chat refusal
 * and acceptance, and type validation. Component actions run through EventQueue.invokeAndWait, so
 * each finishes on the event thread before the next check.
 */
package chat;

import java.awt.*;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import javax.swing.*;
import org.junit.*;
import servidor.ChatServer;

import static org.junit.Assert.*;

public class ChatTest {

    static int puerto;

    static int libre() throws Exception {
        // Port 0 makes the system pick an unused port; closing the socket frees it for the server.
        try (ServerSocket l = new ServerSocket(0)) {
            return l.getLocalPort();
        }
    }

    @BeforeClass
    public static void servidor() throws Exception {
        puerto = libre();
        // Returns after starting the accept thread, so the server keeps running for every test.
        ChatServer.main(new String[]{"" + puerto});
    }

    static void esperar(BooleanSupplier b) throws Exception {
        // Up to 100 checks 50 ms apart, about five seconds, before the final assertion fails.
        for (int i = 0; i < 100 && !b.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(b.getAsBoolean());
    }

    static SuperMain conectar(String nick, int p) throws Exception {
        SuperMain sm = new SuperMain();
        esperar(() -> sm.c != null && sm.c.jDialog1.isShowing());
        // The IP field keeps its "localhost" default.
        EventQueue.invokeAndWait(() -> {
            sm.c.jTextField2.setText(nick);
            sm.c.jTextField4.setText("" + p);
            sm.c.jButton3.doClick();
        });
        return sm;
    }

    static boolean ve(SuperMain sm, String nick) {
        ListModel<String> m = sm.c.jList1.getModel();
        return IntStream.range(0, m.getSize()).anyMatch(i -> m.getElementAt(i).equals(nick));
    }

    static void escribir(JTextField f, String texto) throws Exception {
        EventQueue.invokeAndWait(() -> {
            f.setText(texto);
            f.postActionEvent();
        });
    }

    /**
     * Matches on the accessible name, which for frames and dialogs is the title.
     */
    static Window ventana(String titulo) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && titulo.equals(w.getAccessibleContext().getAccessibleName())) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void sala() throws Exception {
        SuperMain a = conectar("ana", puerto);
        SuperMain b = conectar("beto", puerto);
        esperar(() -> ve(a, "beto") && ve(b, "ana"));

        // The empty line is sent first so the later assertion can check it produced no "ana: "
        // line.
        escribir(a.c.jTextField1, "");
        escribir(a.c.jTextField1, "hola");
        esperar(() -> b.c.jTextArea1.getText().contains("ana: hola"));
        assertFalse(b.c.jTextArea1.getText().contains("ana: \n"));

        EventQueue.invokeAndWait(() -> a.c.jButton2.doClick());
        esperar(() -> !ve(b, "ana") && a.c.jDialog1.isShowing());

        // Nothing listens on a freshly freed port, so the connect must fail, leaving the dialog
        // open with an error text.
        SuperMain sinServidor = conectar("eva", libre());
        assertTrue(sinServidor.c.jDialog1.isShowing());
        assertFalse(sinServidor.c.jLabel1.getText().isEmpty());
    }

    @Test
    public void chatPrivado() throws Exception {
        SuperMain a = conectar("carla", puerto);
        SuperMain b = conectar("dario", puerto);
        esperar(() -> ve(a, "dario"));
        // The first request is refused and the second accepted; the refusal is what puts "dario"
        // into carla's transcript.
        for (int respuesta : new int[]{JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
            EventQueue.invokeAndWait(() -> {
                a.c.jList1.setSelectedValue("dario", false);
                a.c.jButton1.doClick();
            });
            esperar(() -> ventana("Chat privado") != null);
            // The option pane is the first component of the dialog built by showConfirmDialog;
            // setting its value closes the dialog and returns that answer.
            JOptionPane pregunta = (JOptionPane) ((JDialog) ventana("Chat privado")).getContentPane().getComponent(0);
            EventQueue.invokeAndWait(() -> pregunta.setValue(respuesta));
        }
        esperar(() -> a.c.jTextArea1.getText().contains("dario") && ventana("carla - dario") != null && ventana("dario - carla") != null);
        escribir(((Chat) ventana("dario - carla")).jTextField1, "secreto");
        esperar(() -> ((Chat) ventana("carla - dario")).jTextArea1.getText().contains("dario: secreto"));
        // A private message must not reach the main room.
        assertFalse(a.c.jTextArea1.getText().contains("secreto"));

        // A private window toward a port with no server must not stay open.
        new SuperMain("carla", "eva", libre(), "localhost");
        EventQueue.invokeAndWait(() -> assertNull(ventana("carla - eva")));
    }

    @Test(expected = InvalidMessageException.class)
    public void tipoDesconocido() throws Exception {
        new ChatProtocol((byte) 5, "hola");
    }
}
