package elvitec.com.noteandmotion.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SHA256EncryptTest {

    /** The login sends the password as this upper-case hex form, leading zeros kept. */
    @Test
    public void passwordHashIsUpperCaseHexWithLeadingZeros() {
        // The hash begins with 00, so dropping leading zeros would leave 62 characters and fail.
        assertEquals("00DBA10EE7253EDC99748D5B0435E5516C52B09D263737FEF1733A7F7D61446C",
                SHA256Encrypt.bin2hex("pw142"));
    }
}
