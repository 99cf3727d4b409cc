/*
 * Hashes a string with SHA-256 and returns the digest as 64 uppercase hex characters.
 */
package elvitec.com.noteandmotion.tools;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Encrypt {
    private static byte[] getHash(String input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // getBytes() uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        return digest.digest(input.getBytes());
    }

    public static String bin2hex(String input) {
        byte[] hash = getHash(input);
        // BigInteger(1, …) reads the bytes as a positive number, and the width is 32×2 = 64
        // zero-padded, so leading zero bytes still show as "00".
        String hex = String.format("%0" + hash.length * 2 + "X", new BigInteger(1, hash));
        return hex;
    }


}
