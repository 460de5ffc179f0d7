// Stand-in for the chat server that chat.SuperMain connects to; not this project's code.
package servidor;

import chat.ChatProtocol;
import java.io.*;
import java.net.*;
import java.util.*;

public class ChatServer extends Thread {

    static final Map<String, ChatServer> sala = new LinkedHashMap<>(), esperando = new HashMap<>();
    final ServerSocket ss;
    ObjectOutputStream out;
    ChatServer par;
    String nick;

    ChatServer(ServerSocket ss) {
        this.ss = ss;
    }

    public static void main(String[] args) throws IOException {
        new ChatServer(new ServerSocket(Integer.parseInt(args[0]))).start();
    }

    // serves one connection, and starts the thread for the next
    @Override
    public void run() {
        try {
            try {
                Socket s = ss.accept();
                new ChatServer(ss).start();
                out = new ObjectOutputStream(s.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                in.setObjectInputFilter(ChatProtocol.FILTRO);
                for (ChatProtocol m; (m = (ChatProtocol) in.readObject()).tipo != 3;) {
                    synchronized (sala) {
                        atender(m);
                    }
                }
            } finally {
                synchronized (sala) {
                    sala.remove(nick, this);
                    lista();
                }
            }
        } catch (Exception ex) {
            // the client left
        }
    }

    void atender(ChatProtocol m) throws Exception {
        if (nick == null && (m.tipo == 1 || m.tipo == 7)) {
            nick = m.campos[0];
            par = esperando.remove(m.campos[1] + "\n" + nick);
            if (par == null) {
                esperando.put(nick + "\n" + m.campos[1], this);
            } else {
                par.par = this;
            }
        } else if (m.tipo == 0) {
            nick = m.campos[0];
            sala.put(nick, this);
        } else if (m.tipo == 4) {
            lista();
        } else if (m.tipo == 2) {
            ChatProtocol texto = new ChatProtocol((byte) 2, nick + ": " + m.campos[0]);
            if (sala.get(nick) == this) {
                sala.values().forEach(c -> c.enviar(texto));
            } else {
                enviar(texto);
                if (par != null) {
                    par.enviar(texto);
                }
            }
        } else if (sala.containsKey(m.campos[1])) {
            sala.get(m.campos[1]).enviar(m);
        }
    }

    void lista() throws Exception {
        ChatProtocol m = new ChatProtocol((byte) 4, sala.keySet().toArray(new String[0]));
        sala.values().forEach(c -> c.enviar(m));
    }

    void enviar(ChatProtocol m) {
        try {
            out.writeObject(m);
        } catch (IOException ex) {
            // its own thread drops it
        }
    }
}
