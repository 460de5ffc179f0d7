/*
 * Background reader for one client socket. The constructor installs ChatProtocol.FILTRO and starts
 * the thread, which reads messages while sm.matar is true and queues each onto the Swing event
 * thread. There atender dispatches by type: 2 appends text, 4 replaces the nick list, 7 opens a
 * private SuperMain, 9 reports a refusal, and any other type asks whether to accept a private
 * chat.
 */
package chat;

import java.awt.EventQueue;
import java.io.*;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

public class Escuchar extends Thread {

    final SuperMain sm;
    final ObjectInputStream oi;
    final String nick;
    final Socket s;

    public Escuchar(SuperMain sm, ObjectInputStream oi, ObjectOutputStream oo, String nick, Socket s) {
        this.sm = sm;
        this.oi = oi;
        // Set before start so no object is read unfiltered.
        oi.setObjectInputFilter(ChatProtocol.FILTRO);
        this.nick = nick;
        this.s = s;
        start();
    }

    @Override
    public void run() {
        try {
            // The flag is checked only between messages; a blocked readObject ends through an
            // exception.
            while (sm.matar) {
                ChatProtocol m = (ChatProtocol) oi.readObject();
                EventQueue.invokeLater(() -> atender(m));
            }
        } catch (IOException | ClassNotFoundException ex) {
            // A closed socket means a deliberate disconnect, so it is not logged.
            if (!s.isClosed()) {
                Logger.getLogger(Escuchar.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void atender(ChatProtocol m) {
        int puerto = s.getPort();
        String ip = s.getInetAddress().getHostAddress();
        if (m.tipo == 2) {
            sm.c.jTextArea1.append(m.campos[0] + "\n");
        } else if (m.tipo == 4) {
            sm.c.jList1.setListData(m.campos);
        } else if (m.tipo == 7) {
            new SuperMain(nick, m.campos[0], puerto, ip);
        } else if (m.tipo == 9) {
            sm.c.jTextArea1.append(m.campos[0] + " ha rechazado el chat privado\n");
        } else if (JOptionPane.showConfirmDialog(sm.c, "¿Aceptar un chat privado con " + m.campos[0] + "?",
                "Chat privado", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            sm.AceptarPrivado(nick, m.campos[0]);
            new SuperMain(nick, m.campos[0], puerto, ip, 0);
        } else {
            sm.CancelarPrivado(nick, m.campos[0]);
        }
    }
}
