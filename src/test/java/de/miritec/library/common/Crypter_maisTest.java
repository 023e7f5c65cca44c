package de.miritec.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Crypter_maisTest {
    // UserActivity stores the password crypted and refills its field with the decrypted text.
    @Test
    public void storedPasswordComesBackUnchanged() {
        for (String pw : new String[] {"geheim", "Pass Wort-123!", "äöüß", "ab", ""}) {
            String stored = Crypter_mais.crypt(pw);
            assertEquals(pw, Crypter_mais.decrypt(stored));
            if (!pw.isEmpty()) assertNotEquals(pw, stored);
        }
    }
}
