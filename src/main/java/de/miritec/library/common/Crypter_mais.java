package de.miritec.library.common;

import java.util.Arrays;

public class Crypter_mais {

    private static char[] Map64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();                  //TODO Andere Codierung verwenden???

    //ROT13-Methode kodiert Buchstaben, indem diese um 13 im Alphabet verschoben werden
    // Selbstinvers
    private static void rot13
    ( char[]   buffer ) {
        int  len = buffer.length;

        while (len > 0) {
            int   c = (int)buffer[--len];
            if (('A' <= c && c <= 'M') || ('a' <= c && c <= 'm')) {
                buffer[len] = (char)(c + 13);
            } else if ( ('N' <= c && c <= 'Z') || ('n' <= c && c <= 'z')) {
                buffer[len] = (char)(c - 13);
            }
        }
    }

    /*
     * BASE64-Codierung
     *   die zu codierenden Daten werden Gruppenweise(3 Bytes *8 = 24bit)
     *   codiert(3 -> 4 Datenbytes)
     *   dabei werden je 6bit  von den 24bit in einem Zeichen codiert
     *   es wird kein '=' angehängt
     */
    private static char[] encode_base64
    ( char[] buffer_in    // Solte als char-Array aufgefasst werden
    ) {
        char[]   buffer_out = new char[((buffer_in.length + 2) / 3) * 4];
        int      i_in  = 0;
        int      i_out = 0;
        int      s = 0; // Anzahl der noch nicht ausgegebenen Bits in c
        int      c = 0;

        for (i_in = 0; i_in < buffer_in.length; ++i_in) {
            char ch = buffer_in[i_in];
            if (ch < 0 || ch > 127 && (ch < 160 || ch > 255)) {            //TODO Warum Überprüfung auf >/< 160???
                ch = 0;
            }
            c = c * 256 + ch;
            s += 8;
            while (s >= 6) {
                buffer_out[i_out++] = Map64[c >> s - 6];
                s -= 6;
                switch (s) {
                    case 0:
                        c = 0;
                        break;
                    case 2:
                        c = c & 3;
                        break;
                    case 4:
                        c = c & 15;
                        break;
                    default:
                        c = c & 63;
                        break;
                }
            }
        }
        if (s > 0) {
            buffer_out[i_out++] = Map64[c << 6 - s];
        }
        return Arrays.copyOf(buffer_out, i_out);
    }

    /**
     * BASE64-Decodierung
     *
     */
    private static char[] decode_base64
    ( char[]   buffer_in
    ) {
        char[]   buffer_out = new char[((buffer_in.length + 3) / 4) * 3];
        int    i_in  = 0;
        int    i_out = 0;
        int    s     = 0;
        int    c     = 0;
        int    i     = -1;
        int    v     = 0; // gesammelte Bits

        for (i_in = 0; i_in < buffer_in.length; ++i_in) {
            c = buffer_in[i_in];
            i = -1;
            if (c > '`' && c <= 'z') {
                i = c - 71; // 'a' -> 26 (see Map64)
            } else if (c > '@' && c <= 'Z') {
                i = c - 65;
            } else if (c >= '0' && c <= '9') {
                i = c + 4; // '0' -> 52
            } else if (c == '+') {
                i = 62;
            } else if (c == '/') {
                i = 63;
            }
            if (i < 0)
                continue;
            s += 6;
            v = v * 64 + i;
            if (s < 8)
                continue;
            s -= 8;
            buffer_out[i_out++] = (char)(v >> s);
            switch (s) {
                case 0:
                    v = 0;
                    break;
                case 2:
                    v = v & 3;
                    break;
                default:
                    v = v & 15;
                    break;
            }
        }
        return Arrays.copyOf(buffer_out, i_out);
    }



    /**
     * Method for encrypting a string (ROT13, BASE64, ROT13)
     *
     * @param original plain text
     * @return encrypted text
     */
    public static String crypt
    ( String   original
    ) {
        char[]  temp;

        temp = original.toCharArray();
        rot13(temp);
        temp = encode_base64(temp);
        rot13(temp);

        return new String(temp);
    }



    /**
     * Method for decrypting a string created by crypt
     *
     * @param original encrypted text
     * @return plain text
     */
    public static String decrypt
    ( String original
    ) {
        char[] temp;

        temp = original.toCharArray();
        rot13(temp);
        temp = decode_base64(temp);
        rot13(temp);

        return new String(temp);
    }
}
