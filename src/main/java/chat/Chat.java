/*
 * Builds the Swing window for both chat roles. The three-argument constructor makes a private
 * conversation titled "own - other", where Enter hands the typed line to SuperMain.MandarTexto.
 * The one-argument constructor turns it into the main room by adding buttons, a nick list and a
 * connection dialog. A successful connect renames the window to the nick, and Privado later sends
 * that title as the own nick.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import javax.swing.*;

public class Chat extends JFrame {

    public JTextArea jTextArea1 = new JTextArea(15, 40);
    public JTextField jTextField1 = new JTextField();
    public JList<String> jList1 = new JList<>();
    public JButton jButton1 = new JButton("Privado");
    public JButton jButton2 = new JButton("Desconectar");
    public JDialog jDialog1 = new JDialog(this, "Conectar");
    public JTextField jTextField2 = new JTextField(12);
    public JTextField jTextField3 = new JTextField("localhost");
    public JTextField jTextField4 = new JTextField("5000");
    public JButton jButton3 = new JButton("Conectar");
    public JLabel jLabel1 = new JLabel();

    public Chat(SuperMain x, String nick_propio, String nick_destino) {
        super(nick_propio + " - " + nick_destino);
        jTextArea1.setEditable(false);
        add(new JScrollPane(jTextArea1));
        add(jTextField1, BorderLayout.SOUTH);
        jTextField1.addActionListener(e -> {
            x.MandarTexto(jTextField1.getText());
            jTextField1.setText("");
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    public Chat(SuperMain x) {
        // Chaining gives the title "Chat - ", which setTitle replaces.
        this(x, "Chat", "");
        setTitle("Chat");
        JPanel botones = new JPanel();
        botones.add(jButton1);
        botones.add(jButton2);
        add(botones, BorderLayout.NORTH);
        add(new JScrollPane(jList1), BorderLayout.EAST);
        jButton1.addActionListener(e -> x.IniciarPrivado(getTitle(), jList1.getSelectedValue()));
        jButton2.addActionListener(e -> x.desconectar());
        // Overrides the chained DISPOSE_ON_CLOSE, so closing the main room ends the program while
        // closing a private window only disposes it.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();

        // Zero rows means as many as needed, so components pair up per row and the error label
        // sits left of the button.
        JPanel p = new JPanel(new GridLayout(0, 2));
        for (JComponent k : new JComponent[]{new JLabel("Nick"), jTextField2, new JLabel("IP"), jTextField3,
            new JLabel("Puerto"), jTextField4, jLabel1, jButton3}) {
            p.add(k);
        }
        jDialog1.add(p);
        jDialog1.pack();
        jButton3.addActionListener(e -> {
            try {
                // A non-numeric port makes parseInt throw NumberFormatException, which is an
                // IllegalArgumentException, so its message appears in jLabel1 like a connection
                // error.
                x.conectar(jTextField2.getText(), jTextField3.getText(), Integer.parseInt(jTextField4.getText()));
                setTitle(jTextField2.getText());
                jDialog1.setVisible(false);
            } catch (IOException | IllegalArgumentException ex) {
                jLabel1.setText(ex.getMessage());
                // Repacks so the dialog widens to fit the message.
                jDialog1.pack();
            }
        });
    }

    public void AbrirDialog1() {
        jDialog1.setVisible(true);
    }
}
