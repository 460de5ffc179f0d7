/*
 * Holds one chat connection's socket and object streams and drives a Swing Chat window over them.
 * The no-argument constructor, run from main, only opens the window and its first dialog, and
 * conectar later joins a server by sending the nick. The two longer constructors instead connect
 * straight to a peer, sending the request (type 1) or the acceptance (type 7). Every connect path
 * builds both streams, then hands them, the nick and the socket to a new Escuchar. Every send
 * method writes ChatProtocol objects on the shared oo field, so a connect must have succeeded
 * first; matar is set true on each connect and false on disconnect.
 */
package chat;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuperMain {

    public Chat c = null;
    public Socket s = null;
    public ObjectInputStream oi = null;
    public ObjectOutputStream oo = null;
    public boolean matar = true;

    public SuperMain() {
        // The anonymous Runnable cannot use this to mean SuperMain, so the instance is captured in
        // x.
        SuperMain x = this;

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // c is assigned later, on the Swing event thread, so it can still be null just
                // after the constructor returns.
                c = new Chat(x);
                c.setVisible(true);
                c.AbrirDialog1();
            }
        });
    }

    public SuperMain(final String nick_propio, final String nick_destino, int puerto, String ip) {

        SuperMain x = this;
        System.out.println("Supermain2!!");
        // The socket starts unconnected so that conectarPriv can connect it afterwards; s is
        // therefore not null even if that connect throws.
        s = new Socket();

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                c = new Chat(x, nick_propio, nick_destino);
                System.out.println("Priv" + c);
                // The window is shown only if oo was set by the time this queued task runs; if the
                // connect failed, oo stays null and the window stays hidden.
                c.setVisible(oo != null);
            }
        });

        try {
            conectarPriv(nick_destino, nick_propio, ip, puerto);

        } catch (UnknownHostException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The extra int p only selects this overload, which sends the acceptance rather than the
     * request.
     */
    public SuperMain(final String nick_propio, final String nick_destino, int puerto, String ip, int p) {

        SuperMain x = this;
        System.out.println("Supermain3!!");
        s = new Socket();

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                c = new Chat(x, nick_propio, nick_destino);
                c.setVisible(oo != null);
                System.out.println("Privack" + c);
            }
        });

        try {
            conectarPrivack(nick_destino, nick_propio, ip, puerto);

        } catch (UnknownHostException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        new SuperMain();
    }

    public void conectar(String nick, String ip, int puerto) throws UnknownHostException, IOException {
        // This replaces any earlier socket in s without closing it.
        this.s = new Socket(ip, puerto);

        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();

        // The ObjectInputStream constructor blocks until it reads the peer's stream header, so
        // this call waits until the other end has created its output stream.
        oi = new ObjectInputStream(is);
        oo = new ObjectOutputStream(os);

        // The nick messages (types 0 then 4) are written before Escuchar starts, so they are the
        // first objects the server receives.
        this.MandarNick(oo, nick);
        matar = true;
        new Escuchar(this, oi, oo, nick, s);
    }

    // Connects directly to the peer and sends the private chat request (type 1)
    public void conectarPriv(String nick_destino, String nick, String ip, int puerto) throws UnknownHostException, IOException {
        // A failure here throws before either stream is set, leaving oi and oo null.
        s.connect(new InetSocketAddress(ip, puerto));

        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();

        oi = new ObjectInputStream(is);
        oo = new ObjectOutputStream(os);
        
        try {
            oo.writeObject(new ChatProtocol((byte) 1, nick, nick_destino));
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }

        matar = true;
        new Escuchar(this, oi, oo, nick, s);
    }

    // Connects directly to the peer and sends the private chat acceptance (type 7)
    public void conectarPrivack(String nick_destino, String nick, String ip, int puerto) throws UnknownHostException, IOException {
        s.connect(new InetSocketAddress(ip, puerto));

        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();
        oi = new ObjectInputStream(is);
        oo = new ObjectOutputStream(os);
        try {
            oo.writeObject(new ChatProtocol((byte) 7, nick, nick_destino));
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        matar = true;
        new Escuchar(this, oi, oo, nick, s);
    }

    public void desconectar() {
        try {
            // The type 3 message is written before close, because writes on a closed socket fail;
            // matar is then cleared before the socket is closed.
            oo.writeObject(new ChatProtocol((byte) 3));
            matar = false;
            s.close();
            // Reopens the first dialog, as the no-argument constructor does at startup.
            c.AbrirDialog1();

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidMessageException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes to the stream it is given, not the oo field, so it can run before that field is used
     * elsewhere.
     */
    public void MandarNick(ObjectOutputStream oo, String nick) {

        try {
            try {
                oo.writeObject(new ChatProtocol((byte) 0, nick));
                // The second message is sent even though it carries no nick; if the first write
                // throws an IOException, the second is skipped.
                oo.writeObject(new ChatProtocol((byte) 4));
            } catch (InvalidMessageException ex) {
                Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends one text as a type 2 message on the current connection.
     */
    public void MandarTexto(String s) {
        try {
            oo.writeObject(new ChatProtocol((byte) 2, s));
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void IniciarPrivado(String nick, String nick_destino) {

        try {
            // Same type 1 request as conectarPriv, but sent over the already open connection
            // instead of a new socket.
            oo.writeObject(new ChatProtocol((byte) 1, nick, nick_destino));

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidMessageException ex) {
            ex.printStackTrace();
        } 

    }

    public void AceptarPrivado(String nick_propio, String nick_origen) {
        try {
            // Type 7 acceptance, sent over the existing connection with this client's nick first.
            oo.writeObject(new ChatProtocol((byte) 7, nick_propio, nick_origen));

        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void CancelarPrivado(String nick_propio, String nick_origen) {
        try {
            // Type 9 message with the same nick order as the acceptance; failures are only logged.
            oo.writeObject(new ChatProtocol((byte) 9, nick_propio, nick_origen));

        } catch (IOException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMessageException ex) {
            Logger.getLogger(SuperMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
