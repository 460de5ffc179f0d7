/*
 * Serializable message of a type byte and non-empty strings, checked at construction; FILTRO
 * admits only this class and String during deserialization.
 */
package chat;

import java.io.*;

public class ChatProtocol implements Serializable {

    public final byte tipo;
    public final String[] campos;
    public static final ObjectInputFilter FILTRO = ObjectInputFilter.Config.createFilter("chat.ChatProtocol;java.lang.String;!*");

    public ChatProtocol(byte tipo, String... campos) throws InvalidMessageException {
        // '0' + tipo is a character code, so tipo 5 looks for '5', finds nothing and throws.
        if ("0123479".indexOf('0' + tipo) < 0) {
            throw new InvalidMessageException("Tipo desconocido: " + tipo);
        }
        for (String campo : campos) {
            if (campo == null || campo.isEmpty()) {
                throw new InvalidMessageException("Campo vacío");
            }
        }
        this.tipo = tipo;
        this.campos = campos;
    }
}
